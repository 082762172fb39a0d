/*
 * Base Struts2 interceptor that only logs the concrete class on init and destroy, leaving
 * intercept to subclasses.
 */
package cn.draratix.framework.web.struts2.interceptor;

import cn.draratix.framework.common.util.LogUtils;

import com.opensymphony.xwork2.interceptor.Interceptor;

public abstract class AbstractInterceptor implements Interceptor {
	
	private static final long serialVersionUID = -5332202802625132918L;

	public void destroy() {
		LogUtils.info("Destroy Struts2 Interceptor: " + this.getClass());
	}

	public void init() {
		LogUtils.info("init Struts2 Interceptor: " + this.getClass());
	}

}
