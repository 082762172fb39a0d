/*
 * Keeps the app-wide state for one process: the logged-in user's JSON record, token and flags,
 * static lists that screens share, and the push, chat-hub and local-database entry points.
 * onCreate starts each service in a set order: context holders, crash reporting, storage and
 * camera permission, screen scaling, the image loader, the default URL preferences, activity
 * tracking and finally push registration. Login code fills the instance fields through the
 * setters. getUserVO, getLoginName, getUserType, getPassword and getLogonContext read from
 * userInfo, and clearContext empties most of that state again.
 */
package com.syvaren;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.squareup.picasso.Picasso;
import com.tencent.bugly.Bugly;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.help.Constants;
import com.syvaren.apputil.SPUtiles;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.MyLifecycleHandler;
import com.syvaren.utils.OkHttp3Downloader;
import com.syvaren.vo.bill.GoodsListDetail;
import com.syvaren.vo.job.ConSutionVo;
import com.syvaren.vo.price.PriceInfoVO;
import com.syvaren.vo.usecard.CommitStaffInfoVO;
import com.zhy.autolayout.config.AutoLayoutConifg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONObject;

public class SPApplication extends MultiDexApplication {
	public int loginCurrentPage = 1;// 用于记录当前登录的界面
	/**
	 * Static and null until updateInit is called; each call replaces it with a new connection
	 * built for the given token.
	 */
	public static HubConnection hubConnection;
	/**
	 * Set first thing in onCreate; getDatabase and the rationale dialog use it when no activity
	 * context is at hand.
	 */
	private static Context mContext;
	private String oldappsn;
	private String appSerialNumber;
	private String appKey;
	private String encryptUserString;
	/**
	 * The login record that getUserVO, getLoginName, getUserType, getPassword and getLogonContext
	 * read; while it is null they return an empty object, "" or null.
	 */
	private JSONObject userInfo;
	private String headImage;

	private String token;
	private String isTry;
	/**阿里云推送*/
	public static CloudPushService pushService;
	/**
	 * 用户是否已经登录端-MG是否已经登录，在MG登陆时需要进行MG登陆信息的匹配
	 * <ol>
	 * <li>AppConst.HasLogonStatus.NO 没有登录</li>
	 * <li>AppConst.HasLogonStatus.YES 已经登录</li>
	 * </ol>
	 */
	private String hasLogon;
	public static int inPay = 1;// 支付方式
	public static boolean isSuccess = false;
	/**
	 * These static lists live as long as the process and are shared by every screen; nothing in
	 * this class clears them, so callers own their contents.
	 */
	public static List<GoodsListDetail> mList = new ArrayList<GoodsListDetail>();
	public static List<PriceInfoVO> priceInfoVOs = new ArrayList<PriceInfoVO>();
	/**表单提交时间*/
	public static String sendtime = null;
	public static List<String> dataString = new ArrayList<String>();
	public static List<ConSutionVo> reFundVos = new ArrayList<ConSutionVo>();
	public static List<String> integers = new ArrayList<String>();
	public static List<String> receptsString;//会诊记录
	public static List<String> sixsString;  //六项安全核查单
	public static List<String> beatysString;//美耀日志
	public static List<String> professionalString;//专业记录
	public static List<String> cookiesKey = new ArrayList<>();
	public static List<CommitStaffInfoVO> commitStaffInfoVOS = new ArrayList<>();
	public static List<String> itemList;//项目操作
	public static WindowManager wm;
	public static AlertDialog alertDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before anything else so that code run later in this method, and static helpers,
		// can reach an application-wide context.
		mContext = getApplicationContext();

		Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// getAppVersionName reads its context from AppContext, so it only works after this line
		// has run.
		AppContext.setContext(this);
		// Request code 100 has no callback here; the result is not awaited, and startup continues
		// whether or not the user grants storage and camera.
		AndPermission.with(this)
				.requestCode(100)

				.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA) // 存储权限、相机权限。
				.start();
		{
			AutoLayoutConifg.getInstance().useDeviceSize();
		}
		// Builds an OkHttp client limited to HTTP/1.1 and installs a Picasso instance that uses it
		// as the process-wide singleton; Picasso.with callers get this instance from now on.
		if (new OkHttpClient.Builder()
				.protocols(Collections.singletonList(Protocol.HTTP_1_1))!=null){
				OkHttpClient client= new OkHttpClient.Builder()
						.protocols(Collections.singletonList(Protocol.HTTP_1_1))
						.build();
				Picasso picasso = new Picasso.Builder(this)
						.downloader(new OkHttp3Downloader(client))
						.build();
				Picasso.setSingletonInstance(picasso);
			}


		// Stores Constants.PROLISTURL under PROURL and Constants.SHOPURL under shopApi, so that
		// later SPUtiles readers of these keys get the built-in addresses.
		if (SPUtiles.getString(this, "PROURL")!=null||!SPUtiles.getString(this, "PROURL").equals("")){
			SPUtiles.setString(this, "PROURL", Constants.PROLISTURL);
		}
		if (SPUtiles.getString(this, "shopApi")!=null||!SPUtiles.getString(this, "shopApi").equals("")){
			SPUtiles.setString(this, "shopApi", Constants.SHOPURL);
		}
		// MyLifecycleHandler receives the lifecycle events of every activity in the app from now
		// on.
		registerActivityLifecycleCallbacks(new MyLifecycleHandler());
		// Push registration runs last, after the context holders above are set.
		initCloudChannel(this);
	}
	public static void updateInit(String token) {
		// The hub address comes from the system property syvaren.chathub, with a built-in default,
		// and the token is appended as the access_token query parameter; the new connection is
		// stopped right after it is built.
		hubConnection = HubConnectionBuilder.create( System.getProperty("syvaren.chathub", "https://chat.example/hubs/chat")+"?access_token="+token)
				.build();
		hubConnection.stop();
	}

	/**
	 * 初始化云推送通道
	 * @param applicationContext
	 */
	private void initCloudChannel(Context applicationContext) {
		// PushServiceFactory must be initialised before getCloudPushService returns a usable
		// service.
		PushServiceFactory.init(applicationContext);
		pushService = PushServiceFactory.getCloudPushService();
		// Registration is asynchronous; both callbacks only log, so a failed registration leaves
		// pushService set but unregistered.
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.d("TAG", "init cloudchannel success");
			}
			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.d("", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
			}
		});
	}


	public UserInfoVO getUserVO() {
		// Starts from an empty UserInfoVO, so callers get a non-null object even with no login;
		// otherwise Gson maps the JSON text of userInfo onto the fields.
		UserInfoVO vo = new UserInfoVO();
		if (userInfo != null) {
			TypeToken<UserInfoVO> typeToken = new TypeToken<UserInfoVO>() {
			};
			Gson gson = new Gson();
			vo = gson.fromJson(this.userInfo.toString(), typeToken.getType());
		}

		return vo;
	}
	public  void funObject(File file){
		Intent intent=new Intent(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT>=24) {
			//第二个参数是authority值
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// 由于没有在Activity环境下启动Activity,设置下面这个属性
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri contentUri =
					FileProvider.getUriForFile(this, "com.syvaren.fileProvider", file);
			//第一个参数为content URI,第二个参数为文件MIME TYPE
			intent.setDataAndType(  contentUri,"application/vnd.android.package-archive");
		}else{
			// Below API 24 a plain file URI is allowed; NEW_TASK is still needed because the
			// intent starts from the application, not from an activity.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
	}
	public JSONObject getUserInfo() {

		return userInfo;

	}

	public void setUserInfo(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	public String getOldappsn() {
		return oldappsn;
	}

	public void setOldappsn(String oldappsn) {
		this.oldappsn = oldappsn;
	}

	public String getAppSerialNumber() {
		return appSerialNumber;
	}

	public void setAppSerialNumber(String appSerialNumber) {
		this.appSerialNumber = appSerialNumber;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getEncryptUserString() {

		return encryptUserString;
	}

	public void setEncryptUserString(String encryptUserString) {
		this.encryptUserString = encryptUserString;
	}

	public String getHasLogon() {
		return hasLogon;
	}

	public void setHasLogon(String hasLogon) {
		this.hasLogon = hasLogon;
	}

	/**
	 * optString yields "" for a missing key, so an absent field and a missing login both give "".
	 */
	public String getLoginName() {
		String loginName = "";

		if (userInfo != null) {

			loginName = userInfo.optString(DataModel.UserInfoModel.LoginName.getId());
			if (loginName == null)
				loginName = "";
		}

		return loginName;
	}

	public String getUserType() {
		String userType = "";

		if (userInfo != null) {

			userType = userInfo.optString(DataModel.UserInfoModel.UserType.getId());
			if (userType == null)
				userType = "";
		}

		return userType;
	}

	public String getPassword() {

		String userPassword = "";

		if (userInfo != null) {

			userPassword = userInfo.optString(DataModel.UserInfoModel.Password.getId());
			if (userPassword == null)
				userPassword = "";
		}

		return userPassword;
	}

	/***
	 * 清除全局上下文
	 */
	public void clearContext() {
		// Clears the login fields and the logonContext preferences. commit writes synchronously,
		// so the file is empty when this returns. token, isTry and headImage keep their values.
		appKey = null;
		appSerialNumber = null;
		userInfo = null;
		encryptUserString = null;
		oldappsn = null;
		hasLogon = AppConst.HasLogonStatus.NO.getId();
		SharedPreferences sp = getSharedPreferences("logonContext", MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit().clear();
		ed.commit();
	}

	/**
	 * 获取当前登录的一些信息
	 * 
	 * @return
	 */
	public JSONObject getLogonContext() {

		// Gives null whenever userInfo is null, even if a token is set. With userInfo present,
		// hasLogon is always included, as "" when unset, and userInfo is nested as an object,
		// giving for example {"token":…,"hasLogon":"",…,"userInfo":{…}}.
		JSONObject jObjLogonContext = null;
		Map<String, Object> map = new HashMap<String, Object>();
		if (token != null)
			map.put("token", token);
		if(isTry!=null)
			map.put("isTry", isTry);

		if (hasLogon != null)
			map.put("hasLogon", hasLogon);
		else
			map.put("hasLogon", "");
		if (userInfo != null) {

			map.put("userInfo", userInfo);
			jObjLogonContext = new JSONObject(map);
		}

		return jObjLogonContext;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	public String getIsTry() {
		return isTry;
	}

	public void setIsTry(String isTry) {
		this.isTry = isTry;
	}

	/**
	 * 获取当前版本号
	 * @return
	 */
	public static String getAppVersionName() {
		// Returns "" when the package info cannot be found.
		String versionName = "";
		// 获取packagemanager的实例
		try {
			String pkName = AppContext.getContext().getPackageName();
			PackageManager packageManager = AppContext.getContext().getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(pkName, 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	/**
	 * Set only by getDatabase; it stays null until that method or its permission callback runs.
	 */
	private DbUtils.DaoConfig config;

	/**
	 * onUpgrade is empty, so a change of version number alone alters no tables.
	 */
	private DbUtils.DbUpgradeListener upgradeListener=new DbUtils.DbUpgradeListener() {
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

		}
	};
	/**
	 * 获取本地数据库
	 * @return
	 */
	public DbUtils getDatabase() {
		// From API 23 storage access is granted at run time. config is only set inside onSucceed,
		// so this call returns a database only if config already exists when the return line runs,
		// from this callback or an earlier call. Otherwise it returns null.
		if(Build.VERSION.SDK_INT>=23) {
			AndPermission.with(this)
					.requestCode(200)
					.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.rationale(rationaleListener)
					.callback(new PermissionListener() {
						@Override
						public void onSucceed(int requestCode, List<String> grantPermissions) {
							if (requestCode == 200) {
								config = new DbUtils.DaoConfig(mContext);
								// The database file sits on external storage, which is why
								// WRITE_EXTERNAL_STORAGE is asked for first; for example the path
								// becomes the storage root + "/美软/mr.db".
								config.setDbDir(Environment.getExternalStorageDirectory().getPath() + "/美软/");
								config.setDbName("mr.db");
								config.setDbVersion(1);
								config.setDbUpgradeListener(upgradeListener);
							}
						}

						@Override
						public void onFailed(int requestCode, List<String> deniedPermissions) {

						}

					})
					.start();
		}else{
			config=new DbUtils.DaoConfig(mContext);
			config.setDbDir(Environment.getExternalStorageDirectory().getPath() + "/美软/");
			config.setDbName("mr.db");
			config.setDbVersion(1);
			config.setDbUpgradeListener(upgradeListener);
		}

		// Returns null rather than opening a database while no configuration exists yet.
		return config == null || config.getDbName() == null ? null : DbUtils.create(config);
	}

	/**
	 * AndPermission calls this when storage was refused before; resume asks again and cancel ends
	 * the request, which then reports onFailed.
	 */
	private RationaleListener rationaleListener = new RationaleListener() {
		@Override
		public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
			// The static dialog is still set only while its buttons have not been pressed, so the
			// same dialog is shown again rather than a second one.
			if(alertDialog !=null){
				alertDialog.show();
			}else{
				// A dialog needs an activity's window: the screen that asked for the database. Each
				// answer clears it, so the next request builds its own on the screen of that time.
				List<Activity> screens = BaseActivity.activityList;
				alertDialog= AlertDialog.newBuilder(screens.isEmpty() ? mContext : screens.get(screens.size() - 1))
						.setTitle("友好提醒")
						.setMessage("你已拒绝过存储权限，没有存储权限无法为你存储消息")
						.setPositiveButton("开启权限", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 如果用户同意去设置：
								alertDialog = null;
								rationale.resume();
							}
						})
						.setNegativeButton("关闭权限", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 如果用户不同意去设置：
								alertDialog = null;
								rationale.cancel();
							}
						}).show();
			}

		}
	};

}
