package cn.draratix.framework.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具（小写十六进制）
 */
public class EncryptUtils {

	private static String digest(String algorithm, String text, String charset) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes)
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String MD5Encode(String text, String charset) {
		return digest("MD5", text, charset);
	}

	/**
	 * SHA-1 of the UTF-8 text.
	 */
	public static String SHAEncode(String text) {
		return digest("SHA-1", text, "UTF-8");
	}
}
