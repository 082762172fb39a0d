/*
 * Static helpers with no state of their own. Login data goes to and from a SharedPreferences the
 * caller passes in. The encoders build on MessageDigest, Base64 and DES, and the rest wrap dialogs
 * and formatting. makeUToken extends the key it is given, while decryptData uses its key as
 * passed.
 */
package com.syvaren.apputil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Login state kept in preferences, password and token encoding, and small text helpers.
 */
public class AppHelper {

	/**
	 * The password as sent to the server and kept in SP "loginPass": lower-case hex MD5 of its UTF-8
	 * bytes.
	 */
	public static String passwordEncode(String password) {
		// Every failure, including a null password through its NullPointerException, comes out as
		// IllegalStateException, so callers need no try block.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(password.getBytes("UTF-8"));
			// byte2hex writes upper case, so it is lowered. The 16-byte digest becomes 32
			// characters.
			return DES.byte2hex(digest).toLowerCase(Locale.US);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes every key of the logon context (token, isTry, hasLogon, userInfo) as a string. A null
	 * context (no user yet) writes nothing. Other keys in the file stay.
	 */
	public static void saveLogonContext(JSONObject logonContext, SharedPreferences sp, Context context) {
		if (logonContext == null) {
			return;
		}
		SharedPreferences.Editor editor = sp.edit();
		Iterator<String> keys = logonContext.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns numbers, booleans and nested objects into text, so userInfo is
			// stored as its JSON string and must be parsed again on reading.
			editor.putString(key, logonContext.optString(key));
		}
		// commit writes synchronously, so the values are stored before the method returns.
		editor.commit();
	}

	/**
	 * The saved logon context. It is never null: with nothing saved, hasLogon reads "NO" and
	 * userInfo "{}", so callers can read both straight away; token and isTry are null then.
	 */
	public static Map<String, String> getLogonContextFromShare(SharedPreferences sp) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(AppConst.kLogonContextForHasLogon,
				sp.getString(AppConst.kLogonContextForHasLogon, AppConst.HasLogonStatus.NO.getId()));
		map.put(AppConst.kLogonContextForIsTry, sp.getString(AppConst.kLogonContextForIsTry, null));
		map.put(AppConst.kLogonContextForUserInfo, sp.getString(AppConst.kLogonContextForUserInfo, "{}"));
		map.put("token", sp.getString("token", null));
		return map;
	}

	public static void showMessage(Context context, int title, int message) {
		// Resolves both string resources, then uses the text version.
		showMessage(context, context.getString(title), context.getString(message));
	}

	public static void showMessage(Context context, String title, String message) {
		// The OK button only closes the dialog. Showing it needs an Activity context.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * 金额保留两位小数，如 12.5 为 "12.50"
	 */
	public static String doubleToString(double value) {
		// DecimalFormat rounds half-even, so 0.125 gives "0.12", and 3 gives "3.00".
		return new DecimalFormat("0.00").format(value);
	}

	/**
	 * The token for web pages and device binding: the JSON {loginname, password, time} (keys of
	 * AppConst.urlToken) DES-encrypted with key + "00" and written in hex.
	 */
	public static String makeUToken(String key, String loginName, String password) throws Exception {
		JSONObject token = new JSONObject();
		token.put(AppConst.urlToken.loginname.getId(), loginName);
		token.put(AppConst.urlToken.password.getId(), password);
		// Current local time to the second, so the token changes from one second to the next.
		token.put(AppConst.urlToken.time.getId(), formatDateTime(System.currentTimeMillis()));
		// The JSON text is encrypted as UTF-8 bytes and the cipher text is returned as upper-case
		// hex.
		return DES.byte2hex(DES.encryptDES(token.toString().getBytes("UTF-8"), key + "00"));
	}

	/**
	 * Decrypts hex DES cipher text with the given key.
	 */
	public static String decryptData(String data, String key) throws Exception {
		// data must be hex of even length, as hex2byte requires, and the plain bytes are read as
		// UTF-8.
		return new String(DES.decryptDES(DES.hex2byte(data.getBytes("UTF-8")), key), "UTF-8");
	}

	/**
	 * Splits on the separator taken literally, not as a regular expression.
	 */
	public static String[] split(String text, String separator) {
		// String.split drops trailing empty parts, so "a,b,," split on "," gives two items, while
		// a leading separator gives a leading empty string.
		return text.split(Pattern.quote(separator));
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTime(long millis) {
		return DateUtil.formatDate(new Date(millis), "yyyy-MM-dd HH:mm:ss");
	}

	public static String base64Encode(String text) {
		try {
			// NO_WRAP keeps the result on one line with no trailing newline.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String base64Decode(String text) {
		try {
			// Malformed input, which Base64.decode refuses with IllegalArgumentException, comes
			// out as IllegalStateException.
			return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Remembers whether the boss guide has been shown (prefs "bossGuide", "hadBossFirst").
	 */
	public static void saveHadBossGuide(Context context, boolean hadFirst) {
		// commit writes synchronously.
		context.getSharedPreferences(AppConst.kBossGuideContextFileName, Context.MODE_PRIVATE).edit()
				.putBoolean(AppConst.kBossGuideContextForHadFirst, hadFirst).commit();
	}
}
