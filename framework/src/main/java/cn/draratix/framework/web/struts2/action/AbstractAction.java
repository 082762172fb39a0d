/*
 * Base for actions: setResult stores the response payload and returns the DATA result name, while
 * the @Model page is filled from the request.
 */
package cn.draratix.framework.web.struts2.action;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.web.struts2.annotation.Model;

public abstract class AbstractAction {

	public static final String DATA = "data";

	// 自动对应参数请求和JSON请求
	@Model
	protected Page page;

	protected Object result;

	public Object getResult() {
		return result;
	}

	public String setResult(Object result) {
		this.result = result;
		return DATA;
	}

}
