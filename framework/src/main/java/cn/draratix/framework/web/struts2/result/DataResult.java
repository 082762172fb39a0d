/*
 * Struts2 result that writes the action's root object to the response. Simple values go out as
 * plain text. Anything else is serialized with the custom JSONWriter, escaped, and sent as JSON.
 * Its own root, content type and hierarchy fields shadow the parent's, and initDefault copies them
 * into the parent on every execute. A null root object writes nothing at all.
 */
package cn.draratix.framework.web.struts2.result;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.DateUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.web.struts2.result.support.JSONWriter;
import cn.draratix.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.json.JSONException;

public class DataResult extends org.apache.struts2.json.JSONResult {
	
	private static final long serialVersionUID = -1490925968934379820L;
	
	/**
	 * Only stored and returned by getRoot; initDefault sets the parent's root to the literal
	 * result whatever this holds.
	 */
	protected String root = "result";
	/**
	 * Handed to the parent as its content type by initDefault, so it applies only to the JSON
	 * branch.
	 */
	protected String jsonContentType = "text/html";
	protected String textContentType = "text/html;charset=UTF-8";
	protected boolean ignoreHierarchy = false;
	/**
	 * Pattern passed to DateUtils.getFormat in serialize; an empty value leaves the writer's own
	 * date handling.
	 */
	protected String dateFormat = "yyyy-MM-dd HH:mm:ss";
	
	@Override
	protected String createJSONString(HttpServletRequest request,  Object rootObject) throws JSONException {
        // Order matters: serialize, then escape markup, then wrap in a callback when the parent
        // finds one applicable, so the callback text itself is not escaped.
        String json = addCallbackIfApplicable(request, escapeMarkupChars(serialize(rootObject, getExcludePropertiesList(), getIncludePropertiesList(), ignoreHierarchy, isEnumAsBean(), isExcludeNullProperties())));
        LogUtils.info(json);
        return json;
    }
	
	private static String escapeMarkupChars(String json) {
		if (json == null) {
			return null;
		}
		return json.replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026");
	}
	
	@Override
	public void execute(ActionInvocation invocation) throws Exception {
		//初始化参数
		initDefault();
		
		HttpServletRequest request = WebUtils.getRequest();
		Object rootObject = readRootObject(invocation);
		if(rootObject != null){
			// Base types bypass JSON: their toString is written with textContentType and UTF-8 and
			// flushed immediately.
			if(ReflectUtils.isBaseType(rootObject)){
				//直接写进response
				LogUtils.info(rootObject);
				HttpServletResponse response = ServletActionContext.getResponse();
				response.setContentType(textContentType);
		        response.setCharacterEncoding("UTF-8");
				response.getWriter().print(rootObject != null ? rootObject.toString() : "");
				response.flushBuffer();
			}else{
				writeToResponse(WebUtils.getResponse(), createJSONString(request, rootObject), enableGzip(request));
			}
		}
	}
	
	public String getDateFormat() {
		return dateFormat;
	}

	public String getJsonContentType() {
		return jsonContentType;
	}

	public String getRoot() {
		return root;
	}

	public String getTextContentType() {
		return textContentType;
	}
	
	protected void initDefault(){
		// Must run before readRootObject and writeToResponse, because those parent methods read
		// the parent's own fields, not the shadowed ones here.
		super.setIgnoreHierarchy(ignoreHierarchy);
		super.setContentType(jsonContentType);
		super.setRoot("result");
	}

	public boolean isIgnoreHierarchy(){
		return ignoreHierarchy;
	}

	protected String serialize(Object object,
			Collection<Pattern> excludeProperties,
			Collection<Pattern> includeProperties,
			boolean ignoreHierarchy, boolean enumAsBean, boolean excludeNullProperties)
			throws JSONException {

		JSONWriter writer = new JSONWriter();
		writer.setIgnoreHierarchy(ignoreHierarchy);
		writer.setEnumAsBean(enumAsBean);
		
		if(CheckUtils.isNotEmpty(dateFormat)){
			writer.setFormatter(DateUtils.getFormat(dateFormat));
		}

		return writer.write(object, excludeProperties, includeProperties, excludeNullProperties);

	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * The setter overrides only record values locally; the parent receives them when initDefault
	 * runs at execute time.
	 */
	@Override
	public void setIgnoreHierarchy(boolean ignoreHierarchy) {
		this.ignoreHierarchy = ignoreHierarchy;
	}

	public void setJsonContentType(String jsonContentType) {
		this.jsonContentType = jsonContentType;
	}

	@Override
	public void setRoot(String root) {
		this.root = root;
	}

	public void setTextContentType(String textContentType) {
		this.textContentType = textContentType;
	}
	
}
