/*
 * Holds the caller's input for creating a charge. PaymentUtils.checkNotNull rejects it when any
 * @NotNull field is empty by PaymentUtils.isEmpty. PaymentUtils.parse turns it into the SDK
 * request map and fills the app id and currency defaults when those are empty.
 */
package cn.draratix.framework.payment.pingpp.param;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;

public class ChargeParam implements Serializable {
	
	private static final long serialVersionUID = -4696273894964636646L;
	
	/**
	 * 支付金额（单位：元）
	 */
	@NotNull("支付金额")
	protected BigDecimal amount;
	/**
	 * 支付应用ID
	 */
	protected String appId;
	/**
	 * 支付渠道
	 */
	@NotNull("支付渠道")
	protected String channel;
	/**
	 * 发起支付请求终端的IP地址
	 */
	@NotNull("发起支付请求终端的IP地址")
	protected String clientIp;
	/**
	 * 货币代码
	 */
	protected String currency;
	/**
	 * 描述信息
	 */
	@NotNull("描述信息")
	protected String description;
	protected Map<String, Object> extra;
	/**
	 * 订单号
	 */
	@NotNull("订单号")
	protected String orderNo;
	/**
	 * 标题
	 */
	@NotNull("标题")
	protected String title;
	
	public BigDecimal getAmount() {
		return amount;
	}

	public String getAppId() {
		return appId;
	}

	public String getChannel() {
		return channel;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, Object> getExtra() {
		return extra;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The amount is in yuan; PaymentUtils.parse overwrites it with the value times 100, so after a
	 * pay call this object holds the scaled amount, e.g. 12.34 becomes 1234.00.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Optional: when it is empty, parse fills in the configured default app id before building the
	 * request.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	/**
	 * Optional: when it is empty, parse sets PaymentConstant.DEFAULT_CURRENCY.
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(Map<String, Object> extra) {
		this.extra = extra;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
