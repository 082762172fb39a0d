/*
 * Acts as the launch screen: it restores the saved logon state into SPApplication, decides where
 * to go, and after a 3000 ms delay lets mHandler open the matching screen. When a saved password
 * exists for a non-trial login, goLogin posts an auto-login first. A success stores the server's
 * login data in preferences and SPApplication. A failure sets inflag, which makes the handler send
 * the user to LoginActivity instead. Helper methods fetch an advertisement image, keep its id in
 * the "adContext" preferences, store it on external storage and fade it into the splash ImageView.
 */
package com.syvaren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.register.InitInfoActivity;
import com.syvaren.activity.register.JoinOrCreateActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.Constants;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.utils.push.BaiduPushUtils;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Codes handled by mHandler: 1000 routes a restored login, 1001 opens LoginActivity and 1002
	 * fades in the ad image; 1003 has no case and falls to default.
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_LOGINACTIVITY = 1001;
	private static final int SWITCH_SHOW_ADVERTISEMENT = 1002;
	private static final int SWITCH_LACTIVITY = 1003;
	/**
	 * The ad image path is the external storage root plus AD_FILE_DISK plus AD_FILE_NAME, built
	 * the same way in saveADImage, checkAdExists and setADAnimation.
	 */
	private static final String AD_FILE_DISK = "/MR";
	private static final String AD_FILE_NAME = "/mr_ad.jpg";
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// "isFirst" becomes "Yes" only when nothing is stored yet (empty string), so an existing
		// value is left as it is.
		if(SPUtiles.getString(SplashActivity.this, "isFirst").equals("")){
			SPUtiles.setString(SplashActivity.this, "isFirst", "Yes");
		}
		// The handler reads inflag 3000 ms later, so a goLogin failure reported before then still
		// reroutes a "main" decision to the login screen.
		if (initLogonContext()) {
			Log.i("onCreate", "to main begin...");
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 3000);
		} else {
			Log.i("onCreate", "to login begin...");
			mHandler.sendEmptyMessageDelayed(SWITCH_LOGINACTIVITY, 3000);
		}
	}
	
	
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				Intent mIntent = new Intent();
				// inflag 0 means no auto-login failure has been reported; goLogin's doFail sets it
				// to 1.
				if (inflag == 0) {
					UserInfoVO vo = AppContext.getContext().getUserVO();
					// Routing order: a blank beautid goes to InitInfoActivity, orgid "0" goes to
					// JoinOrCreateActivity, and anything else goes to BeauticianMainActivity; for
					// example beautid "12" with orgid "0" opens JoinOrCreateActivity.
					if (StringUtil.isBlank(vo.beautid)) {
						mIntent.setClass(SplashActivity.this, InitInfoActivity.class);
					} else {
						if (vo.orgid.equals("0")) {
							mIntent.setClass(SplashActivity.this, JoinOrCreateActivity.class);
						} else {
							mIntent.setClass(SplashActivity.this, BeauticianMainActivity.class);
						}
					}
					startActivity(mIntent);
					finish();
				} else {

					// inflag is reset before rerouting, so a later SWITCH_MAINACTIVITY starts from
					// the success path again.
					inflag=0;
					// The auto-login failed, so the login screen opens, unless the re-login dialog
					// has already closed this screen.
					if (!isFinishing()) {
						mHandler.sendEmptyMessage(SWITCH_LOGINACTIVITY);
					}
				}
				break;
			case SWITCH_LOGINACTIVITY:
				mIntent = new Intent();
				mIntent.setClass(SplashActivity.this, LoginActivity.class);
				startActivity(mIntent);
				// finish() removes the splash from the back stack, so Back does not return here.
				finish();
				break;
			case SWITCH_SHOW_ADVERTISEMENT:
				setADAnimation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns false for a null context or an empty className; otherwise it returns true unless
	 * "guide_activity" holds "false" in any letter case, and a missing key reads as "" and gives
	 * true.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null || "".equalsIgnoreCase(className))
			return false;
		String mResultStr = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE)
				.getString(KEY_GUIDE_ACTIVITY, "");
		return !mResultStr.equalsIgnoreCase("false");
	}

	/**
	 * Shared between goLogin's failure callback, which writes 1, and the SWITCH_MAINACTIVITY case,
	 * which reads it and resets it to 0.
	 */
	private int inflag = 0;

	/**
	 * 用户登入初始化
	 * 
	 */
	private boolean initLogonContext() {
		SharedPreferences mSPRead = getSharedPreferences("logonContext", Context.MODE_PRIVATE);
		// A null map means no stored logon context, and the method returns false so the login
		// screen follows.
		Map<String, String> mContext = AppHelper.getLogonContextFromShare(mSPRead);
		boolean lflag = false;
		if (mContext != null) {
			Log.i("SplashAct Loading", "Get LogonContext is loaded");
			try {
				SPApplication app = ((SPApplication) getApplication());
				String hasLogon = mContext.get("hasLogon");
				if (hasLogon != null)
					app.setHasLogon(hasLogon);
				app.setIsTry(mContext.get("isTry"));
				app.setUserInfo(new JSONObject(mContext.get("userInfo")));
				app.setToken(mContext.get("token"));

				// A missing hasLogon, or one equal to the NO status id, counts as logged out.
				if (app.getHasLogon() == null || app.getHasLogon().equals(AppConst.HasLogonStatus.NO.getId())) {
					lflag = false;
				} else {
					String isTry = mContext.get("isTry");
					// Auto-login runs only when isTry is exactly "NO" and a non-empty "loginPass"
					// is stored; afterwards a blank beautid in the current user VO gives false.
					if (isTry.equals("NO") && !SPUtiles.getString(SplashActivity.this, "loginPass").equals("")) {
						goLogin();
						UserInfoVO userInfo = AppContext.getContext().getUserVO();
						if (StringUtil.isBlank(userInfo.beautid)) {
							lflag = false;
						} else {
							lflag = true;
						}

					} else {
						// Trial logins, and logins without a stored password, go to the main route
						// without a network call.
						lflag = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				lflag = false;
			}
		} else {
			Log.i("SplashAct Loading", "Get LogonContext is NULL!");
			lflag = false;
		}
		return lflag;
	}

	// 自动登录
	private Boolean goLogin() {
		SPApplication appcontext = (SPApplication) getApplication();
		String _loginName = appcontext.getLoginName();
		String _password = SPUtiles.getString(SplashActivity.this, "loginPass");
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put(DataModel.UserInfoModel.LoginName.getId(), _loginName);
		parms.put(DataModel.UserInfoModel.Password.getId(), _password);
		parms.put("command", "getUserInfo");
		String token = appcontext.getToken();

		parms.put("apptype", "0");
		parms.put("appseq", BaiduPushUtils.getChannelIdInfo());
		parms.put("first", "Y");

		parms.put("token", token);

		HttpClientBase.postAsyn(SplashActivity.this, token, BeauticianCommand.GO_LOGIN, parms,
				new HttpClientBase.ResultCallback() {
					public void doSuccess(String request) {
						try {
							final JSONObject jsonObject = new JSONObject(request);
							// extDate -100001 or any value at or below 0 shows a toast and returns
							// without saving. Values from 1 to 30 show a warning and then save, so
							// extDate 12 reports 12 days remaining; values above 30 save silently.
							final int extDate = jsonObject.getInt("extDate");
							if (extDate == -100001) {
								AppToast.show("未设许可期限，无法登录！");
								return;
							} else if (extDate <= 0) {
								AppToast.show("尊敬的客户您好：您使用的美软店务系统已经到期，请续费后再登录!");
								return;
							} else if (extDate <= 30) {
								AppToast.show("尊敬的客户您好：您使用的美软店务系统即将到期，剩余" + extDate + "天，为保证正常使用，请及时续费!");
							}

						} catch (Exception e) {

						}
						// Also reached when the response cannot be parsed, because the exception
						// above is swallowed.
						saveLoginInfo(request);
					}

					@Override
					public void doFail(String request) {
						inflag = 1;

					}
				});
		return true;

	}

	/**
	 * Keeps the raw response under "LoginResult", then refills SPApplication.integers from
	 * "organPermissionList", casting each element to String. A JSONException stops the remaining
	 * writes but leaves the earlier ones in place.
	 */
	private void saveLoginInfo(String request) {
		SPUtiles.setString(this, "LoginResult", request);
		try {
			SPApplication.integers.clear();
			for (int i = 0; i < new JSONObject(request).getJSONArray("organPermissionList").length(); i++) {
				SPApplication.integers
						.add((String) new JSONObject(request).getJSONArray("organPermissionList").get(i));
			}
			SPUtiles.setString(this, "intoken", new JSONObject(request).getString("token"));
			SPUtiles.setString(this, "appId", new JSONObject(request).getString("appId"));
			SPUtiles.setString(this, "mchId", new JSONObject(request).getString("mchId"));
			SPUtiles.setString(this, "wxAppId", new JSONObject(request).getString("wxAppId"));

			// With org.json, a JSON null reads as "null", so only a real, non-empty mchId becomes
			// the subdomain stored in Constants.PROLISTURL and the "PROURL" preference.
			String cacheSubdoMain = "" + new JSONObject(request).getString("mchId");

			if (cacheSubdoMain.equals("") || cacheSubdoMain == null || cacheSubdoMain.equals("null")) {

			} else {
				Constants.PROLISTURL = "http://" + cacheSubdoMain + ".shop.mallhost.example/";

				SPUtiles.setString(this, "PROURL", Constants.PROLISTURL);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getADTask() {
		String token = "";
		// Sent with an empty token; the response is parsed into ImageURLInfoVO through Gson using
		// a TypeToken.
		HttpClientBase.postAsyn(SplashActivity.this, token, BeauticianCommand.GET_AD,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String request) {
						final TypeToken<ImageURLInfoVO> typeToken = new TypeToken<ImageURLInfoVO>() {
						};
						// json-->object
						final ImageURLInfoVO vo = new Gson().fromJson(request, typeToken.getType());
						getLocalAdID();

					}

					@Override
					public void doFail(String request) {

					}
				});
	}

	private void saveADId(String id) {
		SharedPreferences sp = getSharedPreferences("adContext", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("adID", id);
		// commit() writes the id synchronously before returning.
		edit.commit();
	}

	private void saveADImage(ImageURLInfoVO vo) {
		// Does nothing unless external storage is mounted; mkdir creates only the last directory
		// level.
		if (hasSdcard()) {
			try {
				String filePath = Environment.getExternalStorageDirectory().getPath() + AD_FILE_DISK;
				File df = new File(filePath);
				if (!df.exists()) {
					df.mkdir();
				}
				// delete
				if (StringUtil.isBlank(vo.url)) {
					File f = new File(filePath + AD_FILE_NAME);
					if (f.exists()) {
						f.delete();
					}
				} else {
					HttpClientBase.downloadFile(vo.url, filePath + AD_FILE_NAME);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private String getLocalAdID() {
		SharedPreferences sh = getSharedPreferences("adContext", Context.MODE_PRIVATE);
		// Returns null when no ad id has been saved.
		return sh.getString("adID", null);
	}

	private void checkAdExists() {
		String filePath = Environment.getExternalStorageDirectory().getPath() + AD_FILE_DISK + AD_FILE_NAME;
		File f = new File(filePath);
		// The ad is scheduled 1000 ms later only when the image file is already present.
		if (f.exists()) {
			// 广告图片已经下载
			mHandler.sendEmptyMessageDelayed(SWITCH_SHOW_ADVERTISEMENT, 1000);
		}
	}

	private void setADAnimation() {
		String filePath = Environment.getExternalStorageDirectory().getPath() + AD_FILE_DISK + AD_FILE_NAME;
		ImageView imageView = (ImageView) this.findViewById(R.id.img_splash);

		// Fades the view from transparent to opaque over 2000 ms.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(2000);// 动画时间
		imageView.setAnimation(aa);
		Bitmap bmpDefaultPic;
		// decodeFile returns null for a missing or undecodable file, which leaves the ImageView
		// without a bitmap.
		bmpDefaultPic = BitmapFactory.decodeFile(filePath, null);
		imageView.setImageBitmap(bmpDefaultPic);
	}

}
