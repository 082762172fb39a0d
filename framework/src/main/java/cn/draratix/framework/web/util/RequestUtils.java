/*
 * Static helpers read facts from a servlet request: the client address from proxy headers, header
 * and parameter maps, the body as text, pieces of the URI, and tests of method, Ajax header and
 * JSON content type. The URI helpers build on each other: getResource strips the context path from
 * the request URI, and the suffix helpers split at the first dot, so getSuffix and noSuffix of the
 * same URL concatenate back to it. No state is kept; each call reads the request again.
 */
package cn.draratix.framework.web.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.IOUtils;
import cn.draratix.framework.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

public class RequestUtils {

    /**
     * 获取客户端真实IP
     *
     * @param request 请求
     * @return IP
     */
    public static String getClientIP(HttpServletRequest request) {
        // Sources are tried in order x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, then
        // the socket address; a header is passed over when empty or "unknown" in any letter case.
        String ip = request.getHeader("x-forwarded-for");
        if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            // WebLogic 代理
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (CheckUtils.isEmpty(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }

        ip = ip.split(",")[0];//存在多个值时取第一个

        return ip.trim();
    }

    /**
     * Keys keep the container's spelling of each header name, and a repeated header keeps only the
     * first value, since getHeader returns the first one.
     */
    public static Map<String, String> getHeader(HttpServletRequest request) {
        Map<String, String> headerMap = new HashMap<String, String>();
        Enumeration<?> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String key = headerNames.nextElement().toString();
            headerMap.put(key, request.getHeader(key));
        }
        return headerMap;
    }

    /**
     * 获取请求参数
     */
    public static Map getParameterMap(ServletRequest request) {
        // 参数Map
        Map properties = request.getParameterMap();
        // 返回值Map
        Map returnMap = new HashMap();
        // Each parameter is flattened to one string: null becomes "", an array is joined with
        // commas, e.g. {"a","b"} gives "a,b", and any other value uses toString.
        Iterator entries = properties.entrySet().iterator();
        Map.Entry entry;
        String name = "";
        String value = null;
        while (entries.hasNext()) {
            entry = (Map.Entry) entries.next();
            name = (String) entry.getKey();
            Object valueObj = entry.getValue();
            if (null == valueObj) {
                value = "";
            } else if (valueObj instanceof String[]) {
                String[] values = (String[]) valueObj;
                value = "";
                for (int i = 0; i < values.length; i++) {
                    value += values[i] + ",";
                }
                // Drops the trailing comma; an empty array leaves "" as is.
                if (value.length() > 0) {
                    value = value.substring(0, value.length() - 1);
                }
            } else {
                value = valueObj.toString();
            }
            returnMap.put(name, value);
        }

        return returnMap;
    }

    /**
     * With context "/app" and URI "/app/user/list.do" the result is "/user/list.do".
     */
    public static String getResource(HttpServletRequest request) {
        return StringUtils.removeStart(getUrl(request), getRoot(request));
    }

    public static String getResourceNoSuffix(HttpServletRequest request) {
        return noSuffix(getResource(request));
    }

    public static String getRoot(HttpServletRequest request) {
        return request.getContextPath();
    }

    /**
     * Reads the whole body as text and closes the reader in finally, so the body cannot be read
     * again from this request; an IOException is rethrown unchecked.
     */
    public static String getString(ServletRequest request) {
        BufferedReader reader = null;
        try {
            reader = request.getReader();
            return IOUtils.toString(reader);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.close(reader);
        }
    }

    public static String getSuffix(HttpServletRequest request) {
        return getSuffix(getUrl(request));
    }

    /**
     * The suffix starts at the first dot, e.g. "/a/b.c.do" gives ".c.do", and a dot in a directory
     * counts too, e.g. "/v1.2/x" gives ".2/x"; no dot gives "".
     */
    public static String getSuffix(String url) {
        return hasSuffix(url) ? url.substring(url.indexOf("."))
                : "";
    }

    public static String getUrl(HttpServletRequest request) {
        return request.getRequestURI();
    }

    public static boolean hasSuffix(HttpServletRequest request) {
        return hasSuffix(request.getRequestURI());
    }

    public static boolean hasSuffix(String url) {
        return url.indexOf(".") != -1;
    }

    /**
     * 是否是Ajax请求
     */
    public static boolean isAjax(HttpServletRequest request) {
        return StringUtils.equals(request.getHeader("X-Requested-With"),
                "XMLHttpRequest");
    }

    public static boolean isGet(HttpServletRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod());
    }

    /**
     * Matching is by substring ignoring case, so a header such as "application/json;
     * charset=UTF-8" counts as JSON.
     */
    public static boolean isJson(HttpServletRequest request) {
        String header = request.getHeader("content-type");
        return CheckUtils.isNotEmpty(header)
                && (StringUtils.containsIgnoreCase(header,
                "application/json")
                || StringUtils.containsIgnoreCase(header,
                "application/json-rpc"));
    }

    public static boolean isPost(HttpServletRequest request) {
        return "POST".equalsIgnoreCase(request.getMethod());
    }

    public static String noSuffix(HttpServletRequest request) {
        return noSuffix(getUrl(request));
    }

    /**
     * e.g. "/user/list.do" gives "/user/list"; a URL without a dot is returned unchanged.
     */
    public static String noSuffix(String url) {
        return hasSuffix(url) ? url.substring(0, url.indexOf(".")) : url;
    }
}
