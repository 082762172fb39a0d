/*
 * Base for webhook servlets that handle refund.succeeded events. getType makes doPost accept only
 * that type, and doProcess pulls the Refund out of the event data and passes it, with the event,
 * to the subclass.
 */
package cn.draratix.framework.payment.pingpp.servlet;

import cn.draratix.framework.payment.pingpp.util.PaymentConstant;
import cn.draratix.framework.payment.pingpp.util.PaymentUtils;

import com.pingplusplus.model.Event;
import com.pingplusplus.model.Refund;

public abstract class AbstractRefundServlet extends AbstractWebhooksServlet {

	private static final long serialVersionUID = 956620174167146169L;
	
	@Override
	protected void doProcess(Event event) throws Exception {
		doProcess(PaymentUtils.getRefund(event), event);
	}
	
	protected abstract void doProcess(Refund refund, Event event) throws Exception;
	
	@Override
	protected String getType() {
		return PaymentConstant.EventType.REFUND.getId();
	}

}
