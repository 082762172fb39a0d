/*
 * Lenient text-to-number parsing.
 */
package cn.draratix.framework.common.util;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 数字工具
 */
public class MathUtils {

	/**
	 * The number in the text, 0 when it holds none.
	 */
	public static double getDouble(String text) {
		// " 3.5 " gives 3.5 after trimming; "abc" and null give 0.0.
		return NumberUtils.toDouble(StringUtils.trim(text));
	}
}
