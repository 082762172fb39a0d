package cn.draratix.framework.payment.pingpp.util;

public class PaymentConstant {
	
	/**
	 * Used when ChargeParam.currency is empty.
	 */
	public final static String DEFAULT_CURRENCY = "cny";
	
	/**
	 * Ids are the channel strings sent in the charge request's "channel" field.
	 */
	public static enum Channel {
		/**
		 * 支付宝 App 支付
		 */
		alipay("alipay"),
		/**
		 * 支付宝 WAP 支付
		 */
		alipay_wap("alipay_wap"),
		/**
		 * 支付宝 扫码支付
		 */
		alipay_qr("alipay_qr"),
		/**
		 * Apple Pay 支付
		 */
		apple_pay("apple_pay"),
		/**
		 * 百付宝 App 支付
		 */
		bfb("bfb"),
		/**
		 * 百付宝 WAP 支付
		 */
		bfb_wap("bfb_wap"),
		/**
		 * 银联 App 支付
		 */
		upacp("upacp"),
		/**
		 * 银联 WAP 支付
		 */
		upacp_wap("upacp_wap"),
		/**
		 * 银联 App 支付
		 */
		upmp("upmp"),
		/**
		 * 银联 WAP 支付
		 */
		upmp_wap("upmp_wap"),
		/**
		 * 微信 App 支付
		 */
		wx("wx"),
		/**
		 * 微信公众号支付
		 */
		wx_pub("wx_pub"),
		/**
		 * 微信扫码支付
		 */
		wx_pub_qr("wx_pub_qr");
		
		private String id;
		
		private Channel(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
	}
	
	/**
	 * Ids match Event.getType() values and select which webhook servlet processes an event.
	 */
	public static enum EventType {
		/**
		 * Charge请求成功
		 */
		CHARGE("charge.succeeded"),
		/**
		 * Refund请求成功
		 */
		REFUND("refund.succeeded");
		
		private String id;
		
		private EventType(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
		
	}

}
