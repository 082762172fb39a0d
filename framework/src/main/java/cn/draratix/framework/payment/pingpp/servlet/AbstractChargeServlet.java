/*
 * Base for webhook servlets that handle charge.succeeded events. getType makes doPost accept only
 * that type, and doProcess pulls the Charge out of the event data and passes it, with the event,
 * to the subclass.
 */
package cn.draratix.framework.payment.pingpp.servlet;

import cn.draratix.framework.payment.pingpp.util.PaymentConstant;
import cn.draratix.framework.payment.pingpp.util.PaymentUtils;

import com.pingplusplus.model.Charge;
import com.pingplusplus.model.Event;

public abstract class AbstractChargeServlet extends AbstractWebhooksServlet {

	private static final long serialVersionUID = 956620174167146169L;
	
	@Override
	protected void doProcess(Event event) throws Exception {
		doProcess(PaymentUtils.getCharge(event), event);
	}
	
	protected abstract void doProcess(Charge charge, Event event) throws Exception;
	
	@Override
	protected String getType() {
		return PaymentConstant.EventType.CHARGE.getId();
	}

}
