package cn.draratix.framework.weixin.payment.util;

public class WxPaymentConstant {
    // the system property "weixin.pay.url" points the unified order elsewhere (e.g. a test stand-in)
    public static final String PAY_URL = System.getProperty("weixin.pay.url", "https://api.mch.weixin.qq.com/pay/unifiedorder");

    /**
     * Each constant carries the trade_type value sent to the API in its id field.
     */
    public enum TradeType {

        GZH("JSAPI"),  //公众号支付
        YS("NATIVE"),  //原生支付
        APP("APP"),  //app支付
        WAP("WAP"),  //WAP支付
        SK("MICROPAY");  //刷卡支付

        TradeType(String id) {
            this.id = id;
        }
        public final String id;
    }
}
