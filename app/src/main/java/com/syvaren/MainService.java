/*
 * Keeps a 300-by-300-pixel overlay window holding one image button above other apps while the
 * service is alive. Dragging the button moves the window. A tap, unless a login screen is in
 * front, finishes the open activities, clears login state and cookies, and opens a login page.
 * String events "close" and "open" posted through EventBus remove and re-add the overlay. The
 * service registers for these events in onCreate and unregisters in onDestroy, and onBind returns
 * no binder.
 */
package com.syvaren;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageButton;

import com.alibaba.sdk.android.push.CommonCallback;
import com.syvaren.activity.probation.LoginProbationActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainService extends Service {

	private static final String TAG = "MainService";
	ConstraintLayout toucherLayout;
	ImageButton imageButton1;
	WindowManager windowManager;
	/**
	 * Shared by createToucher, the drag handler, onEventMainThread and onDestroy. The drag handler
	 * changes x and y in place and reapplies them.
	 */
	WindowManager.LayoutParams params;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "MainService Created");
		EventBus.getDefault().register(this);// 注册EventBus
		createToucher();
	}

	/**
	 * Stays -1 when the status_bar_height dimen is not found. The drag formula then adds one pixel
	 * instead of subtracting a bar height.
	 */
	int statusBarHeight = -1;

	private void createToucher() {
		params = new WindowManager.LayoutParams();
		windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		// 设置window type
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		; // 这里把window的类型改成2003，系统顶端弹出。需要添加权限声明。
		// <uses-permission android:name="android.permission.SYSTEM_ALERT_WINDOW"/>
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;
		// 设置悬浮窗口长宽数据
		// 注意，这里的width和height均使用px而非dp。
		// 如果你想完全对应布局设置，需要先获取到机器的dpi
		// px与dp的换算为px = dp * (dpi / 160)。
		//
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 不能获取到焦点

		params.gravity = Gravity.TOP | Gravity.LEFT;

		// With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner, so
		// the window starts in that corner.
		params.x = 0;
		params.y = 0;
		params.width = 300;
		params.height = 300;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取悬浮窗内部的布局
		toucherLayout = (ConstraintLayout) inflater.inflate(R.layout.toucherlayout, null);

		// The Handler is bound to the thread running onCreate, so addView runs on a later pass of
		// its message loop, after the rest of this method has measured the layout and set its
		// listeners. An exception from addView is caught and ignored, and the service keeps
		// running without the overlay.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					windowManager.addView(toucherLayout, params);
				} catch (Exception e) {

				}

			}
		});

		toucherLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		Log.i(TAG, "状态栏高度为:" + statusBarHeight);

		imageButton1 = (ImageButton) toucherLayout.findViewById(R.id.imageButton1);

		imageButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset runs only when neither login screen is the top activity. A null
				// instaince makes isForeground return false for that screen.
				if (!isForeground(LoginProbationActivity.instaince,
						"com.syvaren.activity.probation.LoginProbationActivity")
						&& !isForeground(LoginActivity.instaince, "com.syvaren.LoginActivity")) {

					// 关闭所有已打开的界面
					Log.e("daseda", "asdad");
					// Every activity in BaseActivity.activityList is finished before the login
					// flag and cookies are reset.
					for (Activity activity : BaseActivity.activityList) {
						activity.finish();
					}

					// 设置登录标示
					SPUtiles.setBoolean(AppContext.getContext(), "isLogin", false);

					// 清空cookie
					if (Build.VERSION.SDK_INT < 21) {
						// Below API 21 the synchronous legacy calls are used. The else branch uses
						// the API 21 asynchronous calls, with callbacks that ignore the result.
						CookieManager.getInstance().removeSessionCookie();
						CookieManager.getInstance().removeAllCookie();
					} else {
						CookieManager.getInstance().removeSessionCookies(new ValueCallback<Boolean>() {
							@Override
							public void onReceiveValue(Boolean value) {
							}
						});
						CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
							@Override
							public void onReceiveValue(Boolean value) {
							}
						});
					}
					logout();
				}
			}
		});

		imageButton1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// 150 is half the 300-pixel window, so the window centres on the finger.
					// Vertically it is also shifted up by the status bar height. For example, a
					// touch at raw (400, 600) with a 60-pixel bar puts the window at (250, 390).
					params.x = (int) event.getRawX() - 150;
					params.y = (int) event.getRawY() - 150 - statusBarHeight;
					windowManager.updateViewLayout(toucherLayout, params);
				} catch (Exception e) {

				}

				return false; // 此处必须返回false，否则OnClickListener获取不到监听
			}

		});

	}

	/*
	 * 判断某个Activity 界面是否在前台
	 */
	private boolean isForeground(Context context, String className) {
		// A null context or an empty class name gives false without querying the system.
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is compared, by its full class name.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// 收到字符串事件时调用："close" 移除悬浮窗，"open" 添加悬浮窗
	public void onEventMainThread(String info) {
		// Strings other than "close" and "open" are ignored. An addView or removeView that the
		// window manager rejects is caught and ignored.
		if (info.equals("close")) {
			if (imageButton1 != null) {
				try {
					windowManager.removeView(toucherLayout);
				} catch (Exception e) {

				}

			}
		} else if (info.equals("open")) {
			try {
				windowManager.addView(toucherLayout, params);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// imageButton1 is set only after createToucher has inflated toucherLayout, so a non-null
		// value means there is a layout to remove.
		if (imageButton1 != null) {
			try {
				windowManager.removeView(toucherLayout);
			} catch (Exception e) {

			}

		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 注销清空系统信息
	 */
	private void logout() {
		// 阿里云推送解绑账号
		SPApplication.pushService.unbindAccount(new CommonCallback() {
			@Override
			public void onSuccess(String s) {
				Log.e("onSuccess", "解绑成功" + s);
			}

			@Override
			public void onFailed(String s, String s1) {
				Log.e("onFailed", "解绑失败" + s);
			}
		});
		// The push unbind above is asynchronous and only logs its outcome. The logged-off status
		// is saved into the "logonContext" preferences before a login page is chosen.
		SharedPreferences sp = getSharedPreferences("logonContext", Context.MODE_PRIVATE);
		SPApplication app = (SPApplication) getApplication();
		app.setHasLogon(AppConst.HasLogonStatus.NO.getId());
		AppHelper.saveLogonContext(app.getLogonContext(), sp, this);
		// A blank or non-YES isTry value sends the user to LoginActivity. Only a YES value takes
		// the trial path, where unbindToken reads the token before clearContext runs, and
		// LoginProbationActivity is then opened.
		if (StringUtil.isBlank(app.getIsTry()) || !app.getIsTry().equals(AppConst.HasLogonStatus.YES.getId())) {
			gotoLoginPage();
		} else {
			unbindToken();
			app.clearContext();
			Intent toIntent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
			// non-activity context.
			toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			toIntent.setClass(this, LoginProbationActivity.class);
			AppContext.getContext().startActivity(toIntent);
		}
	}

	/**
	 * 注销时，通知服务器取消token绑定。
	 */
	private void unbindToken() {
		// The token is posted asynchronously and both callbacks are empty, so the server's reply
		// is not acted on.
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.UNBIND_TOKEN,
				new HttpClientBase.ResultCallback () {
					@Override
					public void doSuccess(String requestResult) {
					}
					
					@Override
					public void doFail(String requestResult) {
					}
				});
	}

	/**
	 * 跳转到登录页
	 */
	private void gotoLoginPage() {
		Intent intent = new Intent();
		String actionStr = getResources().getString(R.string.action_account);
		intent.putExtra("action", actionStr);
		intent.setClass(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 通过putExtra传值到指定Activity
		AppContext.getContext().startActivity(intent);
	}

}
