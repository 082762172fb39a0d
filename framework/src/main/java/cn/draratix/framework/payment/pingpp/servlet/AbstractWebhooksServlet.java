/*
 * Receives webhook POSTs. The body is read, its signature is checked and it is parsed into an
 * Event. Events whose type matches getType go to the subclass's doProcess, and the response status
 * reports whether handling succeeded. Subclasses reach the Spring web application context,
 * captured once in init, through getApplicationContext.
 */
package cn.draratix.framework.payment.pingpp.servlet;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.payment.pingpp.util.PaymentUtils;

import com.pingplusplus.model.Event;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public abstract class AbstractWebhooksServlet extends HttpServlet {
	
	private static final long serialVersionUID = 3711523589924495881L;
	
	protected ApplicationContext context;
	
	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		boolean isSuccess = false;
		// This is set before PaymentUtils.getEvent reads the body, so the reader decodes it as
		// UTF-8, matching the UTF-8 bytes the signature is checked against.
		request.setCharacterEncoding("UTF-8");
		Event event = null;
		try {
			event = PaymentUtils.getEvent(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.error(e);
		}
		// A failed signature check or parse leaves event null; that case and an event of another
		// type both end in a 500 response.
		if (event != null && getType().equals(event.getType())) {
			try {
				doProcess(event);
				isSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.error(e);
			}
		}
		// The status is 200 only when doProcess returned without throwing.
		if (isSuccess) {
			response.setStatus(200);
		} else {
			response.setStatus(500);
		}
	}
	
	protected abstract void doProcess(Event event) throws Exception;
	
	protected ApplicationContext getApplicationContext() {
		return context;
	}
	
	protected abstract String getType();
	
	@Override
	public void init() throws ServletException {
		super.init();
		context = WebApplicationContextUtils.getWebApplicationContext(getServletContext());
	}
	
}
