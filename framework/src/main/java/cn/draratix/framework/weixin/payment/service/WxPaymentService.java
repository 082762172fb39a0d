/*
 * Places a payment order and returns the result signed for the client page.
 */
package cn.draratix.framework.weixin.payment.service;

import cn.draratix.framework.weixin.payment.protocol.PayParam;
import cn.draratix.framework.weixin.payment.protocol.PayResult;

public interface WxPaymentService {

    PayResult pay(PayParam param) throws Exception;
}
