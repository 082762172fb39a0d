/*
 * Holds input for refunding an existing charge. chargeId selects the charge to refund under and is
 * not sent in the request body. description is always sent, and amount, which checkNotNull skips,
 * is sent only when set.
 */
package cn.draratix.framework.payment.pingpp.param;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefundParam implements Serializable {
	
	private static final long serialVersionUID = -4885780918972219940L;

	/**
	 * 退款金额（单位：元）
	 */
	protected BigDecimal amount;
	/**
	 * 支付ID
	 */
	@NotNull("支付ID")
	protected String chargeId;
	/**
	 * 退款描述
	 */
	@NotNull("退款描述")
	protected String description;

	public BigDecimal getAmount() {
		return amount;
	}

	public String getChargeId() {
		return chargeId;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The amount is in yuan; parse multiplies it by 100 in place when it is present.
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
