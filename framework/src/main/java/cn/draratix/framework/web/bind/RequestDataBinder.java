/*
 * Turns a servlet request into an object of the requested class. JSON bodies are deserialized
 * whole. Form and query parameters either go straight into a Map or are copied by Spring's data
 * binder onto a fresh instance. getParameter reads one named value from the body or from the
 * parameters, depending on the content type.
 */
package cn.draratix.framework.web.bind;

import cn.draratix.framework.common.util.JSONUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.common.util.StringUtils;
import cn.draratix.framework.web.util.RequestUtils;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.ServletRequestDataBinder;

public class RequestDataBinder {

	public static <T> T bind(ServletRequest request, Class<T> clazz) {
		// The request must be an HttpServletRequest, because it is cast before the JSON check.
		if(RequestUtils.isJson((HttpServletRequest) request)){
			return bindFromJson(request, clazz);
		}else{
			return bindFromParam(request, clazz);
		}
	}
	
	/**
	 * JSON提交
	 * @param request
	 * @param clazz
	 * @return
	 */
	public static <T> T bindFromJson(ServletRequest request, Class<T> clazz){
		String json = RequestUtils.getString(request);
		return JSONUtils.toObject(json, clazz);
	}
	
	/**
	 * 一般提交
	 * @param request
	 * @param clazz
	 * @return
	 */
	public static <T> T bindFromParam(ServletRequest request, Class<T> clazz){
		Object t = null;
		// A Map target receives the request's parameter map itself, cast to the requested type,
		// instead of a new instance.
		if(ReflectUtils.isParent(clazz, Map.class)){
			t = clazz.cast(RequestUtils.getParameterMap(request));
		}else{
			try {
				// Needs an accessible no-argument constructor; any failure to create the instance
				// is rethrown as an unchecked exception.
				t = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ServletRequestDataBinder binder = new ServletRequestDataBinder(t);
			// Fields that don't match or can't be converted are skipped instead of raising binding
			// errors.
			binder.setIgnoreInvalidFields(true);
			binder.setIgnoreUnknownFields(true);
			binder.bind(request);
		}
		return (T) t;
	}
	
	public static String getParameter(ServletRequest request, String name) {
		String contentType = request.getContentType();
		String value = null;
		if (contentType != null && !StringUtils.containsNone(contentType.toLowerCase(), "application/json")) {
			try {
				// When the content-type check passes, the named field is read from the parsed
				// body; any parsing failure leaves the value null.
				value = JSONUtils.toJsonNode(RequestUtils.getString(request), name).asText();
			} catch (Exception e) {
			}
		} else {
			value = request.getParameter(name);
		}
		return value;
	}
	
}
