/*
 * Extends commons-lang StringUtils, so all its static methods are reachable through this class.
 */
package cn.draratix.framework.common.util;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 字符串工具
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	/**
	 * True when str does not contain searchStr as a substring (a null str contains nothing).
	 */
	public static boolean containsNone(String str, String searchStr) {
		// Hides the inherited character-set version: containsNone("abc", "ca") is true here, since
		// "ca" is not a substring.
		return !contains(str, searchStr);
	}

	/**
	 * n random digits.
	 */
	public static String getRandom(int n) {
		return RandomStringUtils.randomNumeric(n);
	}
}
