/*
 * Reads device facts: the Android API level and, through TelephonyManager, the phone's device id.
 */
package com.syvaren.apputil;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceUtils {

	/**
	 * 系统 SDK 版本号
	 */
	public static int getDeviceSDK() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The device id, or "" when it cannot be read (no phone, or READ_PHONE_STATE not granted).
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A null manager (no telephony service) is treated the same as a missing id.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
