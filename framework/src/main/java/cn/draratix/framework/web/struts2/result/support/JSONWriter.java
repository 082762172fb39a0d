/*
 * Overrides only the date hook of the Struts2 writer; all other values go through the parent
 * unchanged.
 */
package cn.draratix.framework.web.struts2.result.support;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

import org.apache.struts2.json.annotations.JSON;

/**
 * The Struts2 JSON writer with a date format that can be set as a DateFormat. A @JSON(format) on
 * the getter still wins.
 */
public class JSONWriter extends org.apache.struts2.json.JSONWriter {

	private DateFormat formatter;

	@Override
	protected void date(Date date, Method method) {
		JSON json = method == null ? null : method.getAnnotation(JSON.class);
		// A null method, with no getter to inspect, still uses the formatter; an empty @JSON
		// format does not count as set.
		if (formatter == null || (json != null && json.format().length() > 0)) {
			super.date(date, method);
		} else {
			string(formatter.format(date));
		}
	}

	public void setFormatter(DateFormat formatter) {
		this.formatter = formatter;
	}
}
