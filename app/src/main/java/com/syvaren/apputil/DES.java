/*
 * Both directions go through one doFinal, which derives a DES key from the key text's UTF-8 bytes
 * on every call. The hex helpers turn cipher bytes into text and back, two characters per byte.
 */
package com.syvaren.apputil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a key of at least 8 bytes, and the hex form the server sends the
 * cipher text in.
 */
public class DES {

	private static final String ALGORITHM = "DES";

	public static byte[] encryptDES(byte[] data, String key) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decryptDES(byte[] data, String key) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] doFinal(int mode, byte[] data, String key) throws Exception {
		SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM)
				.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// ECB uses no IV, so the same data and key always give the same cipher text.
		cipher.init(mode, secretKey, new SecureRandom());
		return cipher.doFinal(data);
	}

	/**
	 * Hex characters (as bytes) to the bytes they spell; an odd length is refused.
	 */
	public static byte[] hex2byte(byte[] b) {
		if ((b.length % 2) != 0) {
			throw new IllegalArgumentException("hex length is odd");
		}
		byte[] b2 = new byte[b.length / 2];
		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Pairs are read in order: "0AFF" gives 10 and -1, the signed byte for 255. A non-hex
			// pair throws NumberFormatException.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	/**
	 * Bytes to upper-case hex.
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder();
		for (byte value : b) {
			// The mask reads the byte as 0 to 255, so -1 gives "ff" and not "ffffffff". Single
			// digits get a leading zero, e.g. 10 gives "0a".
			String stmp = Integer.toHexString(value & 0xFF);
			if (stmp.length() == 1) {
				hs.append('0');
			}
			hs.append(stmp);
		}
		return hs.toString().toUpperCase();
	}
}
