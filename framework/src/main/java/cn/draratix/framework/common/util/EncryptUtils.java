/*
 * Hex digests of text via commons-codec.
 */
package cn.draratix.framework.common.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 摘要工具（小写十六进制）
 */
public class EncryptUtils {

	public static String MD5Encode(String text, String charset) {
		try {
			// An unsupported charset name becomes an unchecked RuntimeException; a null text
			// throws from getBytes.
			return DigestUtils.md5Hex(text.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * SHA-1 of the UTF-8 text.
	 */
	public static String SHAEncode(String text) {
		return DigestUtils.sha1Hex(text);
	}
}
