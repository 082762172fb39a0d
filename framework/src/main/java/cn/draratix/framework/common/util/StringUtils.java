package cn.draratix.framework.common.util;

import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

	private static final Random RANDOM = new Random();

	/**
	 * True when str does not contain searchStr as a substring (a null str contains nothing).
	 */
	public static boolean containsNone(String str, String searchStr) {
		return !contains(str, searchStr);
	}

	/**
	 * n random digits.
	 */
	public static String getRandom(int n) {
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++)
			sb.append(RANDOM.nextInt(10));
		return sb.toString();
	}
}
