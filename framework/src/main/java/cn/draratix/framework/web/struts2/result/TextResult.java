/*
 * Writes the value-stack expression "result" as the whole response body, using a content type that
 * can be replaced through the setter, then commits the response.
 */
package cn.draratix.framework.web.struts2.result;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.Result;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;

public class TextResult implements Result{
	
	private static final long serialVersionUID = -7635372691100989231L;
	
	/**
	 * Default content type; a Struts result parameter named contenType replaces it through the
	 * setter.
	 */
	protected String contenType = "text/html;charset=UTF-8";

	@Override
	public void execute(ActionInvocation invocation) throws Exception {
		// The "result" expression on the value stack is read as a string; null becomes an empty
		// body.
		String result = invocation.getStack().findString("result");
		HttpServletResponse response = ServletActionContext.getResponse();
		response.setContentType(contenType);
        // Must run before getWriter to take effect; it also overrides any charset in a custom
        // content type, so the body is always UTF-8.
        response.setCharacterEncoding("UTF-8");
		response.getWriter().print(result != null ? result.toString() : "");
		response.flushBuffer();
	}

	public String getContenType() {
		return contenType;
	}

	public void setContenType(String contenType) {
		this.contenType = contenType;
	}
	
}
