/*
 * Copies the incoming parameter Map into a new HashMap, leaving the caller's map untouched, adds a
 * 'suffix' entry from WebUtils when CheckUtils.has does not find one, then logs the suffix and
 * returns the copy.
 */
package cn.draratix.framework.jdbc.mybatis3.filter;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.jdbc.common.filter.Filter;
import cn.draratix.framework.web.struts2.util.WebUtils;

import java.util.HashMap;
import java.util.Map;

public class ParameterFilter implements Filter {
    public Object doFilter(Object param) {
        Map params = new HashMap();
        if(param != null) {
            params.putAll((Map)param);
        }
        if (!CheckUtils.has(params, "suffix")) {
            try {
                // Any exception from the lookup is dropped, so 'suffix' stays absent and the log
                // line prints null.
                params.put("suffix", WebUtils.getSuffix());
            } catch(Exception e) {}
        }
        LogUtils.info("doFilter: ParameterFilter, suffix=" + params.get("suffix"));
        return params;
    }
}
