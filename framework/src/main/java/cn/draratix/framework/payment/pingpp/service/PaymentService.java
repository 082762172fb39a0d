/*
 * Declares charge creation, charge and refund lookup, and refund creation. Each operation has a
 * form without a key, which the implementation routes to the configured default key, and a form
 * that takes an apiKey argument.
 */
package cn.draratix.framework.payment.pingpp.service;

import cn.draratix.framework.payment.pingpp.param.ChargeParam;
import cn.draratix.framework.payment.pingpp.param.RefundParam;

import com.pingplusplus.model.Charge;
import com.pingplusplus.model.Refund;

public interface PaymentService {

	public Charge pay(ChargeParam chargeParam)throws Exception;
	
	public Charge pay(ChargeParam chargeParam, String apiKey)throws Exception;
	
	public Charge queryCharge(String chargeId)throws Exception;
	
	public Charge queryCharge(String chargeId, String apiKey)throws Exception;
	
	/**
	 * Refunds are looked up under their charge, so both ids are needed.
	 */
	public Refund queryRefund(String chargeId, String refundId)throws Exception;
	
	public Refund queryRefund(String chargeId, String refundId, String apiKey)throws Exception;
	
	public Refund refund(RefundParam refundParam)throws Exception;
	
	public Refund refund(RefundParam refundParam, String apiKey)throws Exception;

}
