/*
 * Static helpers reach the current Struts2 request through ServletActionContext: the request,
 * response, session, ActionContext, action invocation and value stack. Helpers built on the
 * ActionContext, invocation or stack return null or do nothing when none is bound to the thread,
 * while session helpers call straight through. bind and getParameter choose between the JSON body
 * and form parameters by the request's content type. getJSON reads the body once and caches it in
 * the ActionContext under REQ_STR_KEY, so later calls in the same request reuse it. Operator and
 * suffix are plain ActionContext entries written and read by paired methods.
 */
package cn.draratix.framework.web.struts2.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.JSONUtils;
import cn.draratix.framework.web.bind.RequestDataBinder;
import cn.draratix.framework.web.util.RequestUtils;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.util.ValueStack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts2.ServletActionContext;

public class WebUtils {

    /**
     * 请求JSON键
     */
    public static final String REQ_STR_KEY = "_req_str";
    /**
     * ActionContext keys behind getOperator/setOperator and getSuffix/setSuffix.
     */
    public static final String OPERATOR_KEY = "_operator";
    public static final String SUFFIX_KEY = "_suffix";

    /**
     * A JSON content type deserializes the cached body into clazz; any other request is bound from
     * its parameters by RequestDataBinder.
     */
    public static <T> T bind(Class<T> clazz) {
        HttpServletRequest request = getRequest();
        if (RequestUtils.isJson(request)) {
            return JSONUtils.toObject(getJSON(), clazz);
        } else {
            return RequestDataBinder.bindFromParam(request, clazz);
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public static <T> T get(String key) {
        ActionContext ac = getActionContext();
        return ac == null ? null : (T) ac.get(key);
    }

    public static <T> T getAction() {
        ActionInvocation ai = getActionInvocation();
        return ai == null ? null : (T) ai.getAction();
    }

    public static ActionContext getActionContext() {
        return ServletActionContext.getContext();
    }

    public static ActionInvocation getActionInvocation() {
        ActionContext ac = getActionContext();
        return ac == null ? null : ac.getActionInvocation();
    }

    /**
     * getSession() creates a session when none exists, so even a read can start one.
     */
    public static <T> T getAttribute(String name) {
        return (T) getSession().getAttribute(name);
    }

    public static String getClientIP() {
        return RequestUtils.getClientIP(getRequest());
    }

    /**
     * The request reader can be consumed only once, so the body is kept under REQ_STR_KEY; an
     * empty cached value makes it read again.
     */
    public static String getJSON() {
        String req_str = (String) get(REQ_STR_KEY);
        if (CheckUtils.isEmpty(req_str)) {
            req_str = RequestUtils.getString(getRequest());
            put(REQ_STR_KEY, req_str);
        }
        return req_str;
    }

    public static String getOperator() {
        return (String) get(OPERATOR_KEY);
    }

    /**
     * For JSON bodies the key is looked up in the parsed body and turned into text; otherwise the
     * servlet parameter is returned, which is null when absent.
     */
    public static String getParameter(String key) {
        HttpServletRequest request = getRequest();
        if (RequestUtils.isJson(request)) {
            return JSONUtils.toJsonNode(getJSON(), key).asText();
        } else {
            return request.getParameter(key);
        }
    }

    public static HttpServletRequest getRequest() {
        return ServletActionContext.getRequest();
    }

    public static HttpServletResponse getResponse() {
        return ServletActionContext.getResponse();
    }

    public static HttpSession getSession() {
        return getRequest().getSession();
    }

    /**
     * Null when there is no invocation, which makes getValue, push and setValue skip their work.
     */
    public static ValueStack getStack() {
        ActionInvocation ai = getActionInvocation();
        return ai == null ? null : ai.getStack();
    }

    public static String getSuffix() {
        return (String) get(SUFFIX_KEY);
    }

    /**
     * findValue evaluates key as an OGNL expression against the stack, searching from the top
     * object down.
     */
    public static <T> T getValue(String key) {
        ValueStack vs = getStack();
        return vs == null ? null : (T) vs.findValue(key);
    }

    /**
     * The pushed object becomes the top of the stack, so its properties shadow the action's in
     * later findValue lookups.
     */
    public static void push(Object obj) {
        if (getStack() != null) {
            getStack().push(obj);
        }
    }

    public static void put(String key, Object val) {
        ActionContext ac = getActionContext();
        if (ac != null) {
            ac.put(key, val);
        }
    }

    /**
     * Like getAttribute, this creates the session if it does not exist yet.
     */
    public static void setAttribute(String name, Object object) {
        getSession().setAttribute(name, object);
    }

    public static void setOperator(String operator) {
        put(OPERATOR_KEY, operator);
    }

    public static void setSuffix(String suffix) {
        put(SUFFIX_KEY, suffix);
    }

    public static void setValue(String key, Object val) {
        ValueStack vs = getStack();
        if (vs != null) {
            vs.setValue(key, val);
        }
    }
}
