/*
 * Properties whose "cs."-prefixed keys map codes to table suffixes; used to build ids that embed a
 * code and to read the suffix back.
 */
package cn.draratix.framework.jdbc.hibernate3.share.strategy.support;

import cn.draratix.framework.common.util.DateUtils;
import cn.draratix.framework.common.util.StringUtils;

import java.io.Serializable;
import java.util.Properties;
import java.util.Set;

public class AreaShareMapping extends Properties {

	private static final long serialVersionUID = -4073568804012224935L;
	public static final String PROP_PREFIX = "cs.";

	/**
	 * Finds the key whose value is "_" plus name; e.g. "cs.07=_x" makes getCode("x") return "07",
	 * and no match returns null.
	 */
	public String getCode(String name) {
		name = "_" + name;

		Set<Object> keySet = keySet();
		for (Object key : keySet) {
			Object data = this.get(key);
			if (name.equals(data)) {
				return StringUtils.replace((String) key, PROP_PREFIX, "");
			}
		}
		return null;
	}

	public Long getId(String code) {
		// A 12-character yyMMddHHmmss timestamp, then the code, then 5 random characters; an
		// unmatched code adds the text "null", so parseLong throws.
		String strValue = DateUtils.getDate(DateUtils.getCurrentDate(), "yyMMddHHmmss") + getCode(code) + StringUtils.getRandom(5);
		return Long.parseLong(strValue);
	}

	public String getSuffix(Serializable id) {
		// Characters 12 and 13 are the code that getId put right after the timestamp, so an id
		// built with "07" yields "_x"; ids shorter than 14 characters throw.
		String key = String.valueOf(id).substring(12, 14);
		return getProperty(PROP_PREFIX + key);
	}
}
