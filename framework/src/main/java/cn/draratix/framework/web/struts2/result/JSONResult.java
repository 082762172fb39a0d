/*
 * Struts2 result that always serializes the action's root object with the custom JSONWriter,
 * escapes markup characters, and writes the output as JSON, with no special path for null or
 * simple values. Like DataResult, it keeps its own root, content type, hierarchy and date
 * settings, and initDefault pushes them into the parent before each write.
 */
package cn.draratix.framework.web.struts2.result;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.DateUtils;
import cn.draratix.framework.web.struts2.result.support.JSONWriter;
import cn.draratix.framework.web.struts2.util.WebUtils;

import com.opensymphony.xwork2.ActionInvocation;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.json.JSONException;

public class JSONResult extends org.apache.struts2.json.JSONResult {
	
	private static final long serialVersionUID = -1490925968934379820L;
	
	protected String root = "result";
	/**
	 * Passed to the parent by initDefault; setContentType changes only this copy until the next
	 * execute.
	 */
	protected String contentType = "text/html";
	protected boolean ignoreHierarchy = false;
	protected String dateFormat = "yyyy-MM-dd HH:mm:ss";
	
	@Override
	protected String createJSONString(HttpServletRequest request,  Object rootObject) throws JSONException {
        // Same order as DataResult: serialize, escape markup, then wrap in any applicable
        // callback.
        return addCallbackIfApplicable(request, escapeMarkupChars(serialize(rootObject, getExcludePropertiesList(), getIncludePropertiesList(), ignoreHierarchy, isEnumAsBean(), isExcludeNullProperties())));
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
		// readRootObject runs after initDefault, so the parent reads the root named result.
		writeToResponse(WebUtils.getResponse(), createJSONString(request, readRootObject(invocation)), enableGzip(request));
	}
	
	public String getContentType() {
		return contentType;
	}
	
	public String getDateFormat() {
		return dateFormat;
	}
	
	public String getRoot() {
		return root;
	}

	protected void initDefault(){
		super.setIgnoreHierarchy(ignoreHierarchy);
		super.setContentType(contentType);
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
		
		// An empty dateFormat skips setFormatter, leaving JSONWriter's own date output.
		if(CheckUtils.isNotEmpty(dateFormat)){
			writer.setFormatter(DateUtils.getFormat(dateFormat));
		}

		return writer.write(object, excludeProperties, includeProperties, excludeNullProperties);

	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	@Override
	public void setIgnoreHierarchy(boolean ignoreHierarchy) {
		this.ignoreHierarchy = ignoreHierarchy;
	}

	@Override
	public void setRoot(String root) {
		this.root = root;
	}
	
}
