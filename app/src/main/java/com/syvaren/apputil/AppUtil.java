/*
 * Reads the current user from the application through AppContext, so every role and id answer
 * reflects whoever is logged in at call time, and a user must be loaded first. The image helpers
 * only build address strings and fetch nothing.
 */
package com.syvaren.apputil;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syvaren.SPApplication;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.GlobalConstant;

/**
 * The logged-in user's role and ids, the server's image addresses, and the app's version.
 * Images are served under DOMAIN + "images/": beauty/, custom/, performance/ and stats/, each as
 * <id>.jpg.
 */
public class AppUtil {

	/** 老板 */
	public static boolean isMaster() {
		return isUserType(AppConst.UserType.Master);
	}

	/** 店长 */
	public static boolean isManager() {
		return isUserType(AppConst.UserType.Manager);
	}

	/** 美容师 */
	public static boolean isBeauty() {
		return isUserType(AppConst.UserType.Beautician);
	}

	/** 导购员 */
	public static boolean isConsultant() {
		return isUserType(AppConst.UserType.Consultant);
	}

	/** 服务员 */
	public static boolean isReception() {
		return isUserType(AppConst.UserType.Reception);
	}

	private static boolean isUserType(AppConst.UserType type) {
		// Calling equals on the constant's code means a null user type gives false instead of
		// throwing.
		return type.getId().equals(AppContext.getContext().getUserType());
	}

	public static String getBeautyId() {
		// No null check, so the user info must be present.
		return AppContext.getContext().getUserVO().beautid;
	}

	public static String getStoreId() {
		return AppContext.getContext().getUserVO().storeid;
	}

	/** 美容师头像 */
	public static String getBeautyHeadImgUrl(String beautid) {
		return imageUrl("beauty", beautid);
	}

	/** 客户头像 */
	public static String getCustomHeadImgUrl(String custid) {
		return imageUrl("custom", custid);
	}

	/** 今日业绩分类图标 */
	public static String getTodayPerformanceImgUrl(String id) {
		return imageUrl("performance", id);
	}

	/** 统计项图标 */
	public static String getStatsImgUrl(String id) {
		return imageUrl("stats", id);
	}

	private static String imageUrl(String folder, String id) {
		// Plain joining with no escaping: folder "beauty" and id 42 give DOMAIN +
		// "images/beauty/42.jpg", and a null id gives "null.jpg".
		return GlobalConstant.DOMAIN + "images/" + folder + "/" + id + ".jpg";
	}

	public static String getAppVersionName() {
		return SPApplication.getAppVersionName();
	}

	/**
	 * 0 when the package cannot be read.
	 */
	public static int getAppVersionCode() {
		try {
			SPApplication app = AppContext.getContext();
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			// The manifest's integer version number, unlike the display name above.
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
