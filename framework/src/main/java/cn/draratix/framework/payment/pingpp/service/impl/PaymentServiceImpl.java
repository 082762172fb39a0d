/*
 * Implements the payment operations on the Ping++ Java SDK. Charge and refund requests follow the
 * same sequence: checkNotNull validates the param, PaymentUtils.parse builds the request map, the
 * map is logged, and the SDK call runs with the key from PaymentUtils.getApiKey. Refund lookup and
 * refund creation first retrieve the charge and then act on its refund collection. Each keyless
 * overload delegates with a null key.
 */
package cn.draratix.framework.payment.pingpp.service.impl;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.payment.pingpp.param.ChargeParam;
import cn.draratix.framework.payment.pingpp.param.RefundParam;
import cn.draratix.framework.payment.pingpp.service.PaymentService;
import cn.draratix.framework.payment.pingpp.util.PaymentUtils;

import com.pingplusplus.model.Charge;
import com.pingplusplus.model.Refund;

import java.util.Map;

public class PaymentServiceImpl implements PaymentService {
	
	@Override
	public Charge pay(ChargeParam chargeParam) throws Exception {
		return pay(chargeParam, null);
	}

	@Override
	public Charge pay(ChargeParam chargeParam, String apiKey) throws Exception {
		// This throws on the first empty @NotNull field, before parse scales the amount.
		PaymentUtils.checkNotNull(chargeParam);
		Map<String, Object> chargeParams = PaymentUtils.parse(chargeParam);
		if (PaymentUtils.isEmpty(chargeParams)) {
			LogUtils.error("支付参数解析失败！");
			throw new Exception("支付参数解析失败！");
		}
		LogUtils.info("chargeParams : " + chargeParams);
		// The map carries the amount already scaled to hundredths, e.g. 12.34 is sent as 1234.
		return Charge.create(chargeParams, PaymentUtils.getApiKey(apiKey));
	}

	@Override
	public Charge queryCharge(String chargeId) throws Exception {
		return queryCharge(chargeId, null);
	}

	@Override
	public Charge queryCharge(String chargeId, String apiKey) throws Exception {
		return Charge.retrieve(chargeId, null, PaymentUtils.getApiKey(apiKey));
	}

	@Override
	public Refund queryRefund(String chargeId, String refundId)throws Exception {
		return queryRefund(chargeId, refundId, null);
	}

	@Override
	public Refund queryRefund(String chargeId, String refundId, String apiKey)
			throws Exception {
		// This makes two remote calls: the charge is fetched to reach its refund list, then the
		// refund is retrieved from that list by id, using the same key both times.
		return queryCharge(chargeId, apiKey).getRefunds().retrieve(refundId, PaymentUtils.getApiKey(apiKey));
	}

	@Override
	public Refund refund(RefundParam refundParam) throws Exception {
		return refund(refundParam, null);
	}

	@Override
	public Refund refund(RefundParam refundParam, String apiKey) throws Exception {
		PaymentUtils.checkNotNull(refundParam);
		Map<String, Object> refundMap = PaymentUtils.parse(refundParam);
		if (PaymentUtils.isEmpty(refundMap)) {
			LogUtils.error("退款参数解析失败！");
			throw new Exception("退款参数解析失败！");
		}
		LogUtils.info("refundMap : " + refundMap);
		// The charge id is used only to fetch the charge; the refund is created in that charge's
		// refund collection with the description and, if set, the scaled amount.
		return queryCharge(refundParam.getChargeId(), apiKey).getRefunds().create(refundMap
				, PaymentUtils.getApiKey(apiKey));
	}

}
