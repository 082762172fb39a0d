/*
 * Runs a two-page login and device-binding flow against a remote server: a login page (currentView
 * 1) and an SMS verification page (currentView 2). Each request is nested JSON under a
 * LogonContext key, Base64-encoded and sent through HttpRequestAsyncTask. Every reply comes back
 * to didFinishHttpRequest, which branches on the task tag. A new device goes through bind check,
 * SMS key request and bind with the typed code, then opens MainActivity. A -6011 error offers a
 * rebind that rejoins at the SMS step, and SPApplication holds the shared state, including the
 * current page across onPause and onCreate.
 */
package com.syvaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DES;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.HttpRequestAct;
import com.syvaren.apputil.HttpRequestAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Old_LoginActivity extends Activity implements HttpRequestAct {
    /**
     * Which layout is showing: 1 for the login page, 2 for the SMS code page. Most failure paths
     * check it so they only rebuild the login page when it is not already shown.
     */
    private int currentView;
    /**
     * Set in onCreate when stored user info exists and the logon status is NO; the login button
     * then checks the password locally instead of calling the server.
     */
    private boolean hasBind = false;
    
    /**
     * Each request gets one of these tags, and didFinishHttpRequest uses it to decide how to read
     * the shared reply format.
     */
    private static final int TaskTag_AppLoginBindCheck = 100;
    private static final int TaskTag_AppBind = 101;
    private static final int TaskTag_KeySMS = 102;
    private static final int TaskTag_Logon = 103;
    private static final int TaskTag_AppRebind = 105;
    
    //登陆操作
    private Button goBtn;
    private EditText loginName;
    private EditText password;
    
    //验证码操作
    private EditText verifyCode;
    private ImageButton resendSmsBtn;
    private Button submitVCode;
    private ImageButton goBackBtn;
    
    //显示倒计时
    private TextView tv_secondpass;
    private Handler handler = new Handler();
    /**
     * Once-a-second countdown for the resend button. It reads tv_secondpass as an integer and
     * lowers it by one; at 0 it re-enables resending. For example, a resend sets 90, and 90 ticks
     * later the button becomes clickable again.
     */
    private Runnable runnable = new Runnable() {
		public void run() {
			if(tv_secondpass != null){
				String cs = tv_secondpass.getText().toString();
				// The view text must hold a plain integer, which this class's own setText calls
				// keep true.
				int c = Integer.parseInt(cs);
				if(c <= 0){
					resendSmsBtn.setImageResource(R.drawable.sms_resend_yes2);
		    		resendSmsBtn.setClickable(true);
				}else{
					tv_secondpass.setText(""+ (c -1));
				}
			}
			// Reposts itself even after reaching 0, so the chain only stops through
			// removeCallbacks in the resend handler.
			handler.postDelayed(this, 1000);
		}    	
    };
    
    @Override
	protected void onCreate(Bundle bundle) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		SPApplication app = (SPApplication)getApplication();

		// Restores the page saved by onPause, so a recreated activity reopens on the SMS page if
		// that was showing.
		currentView = app.loginCurrentPage;

		if(currentView == 2){
			gotoVerifyCodePage();			
		}else{
			setContentView(R.layout.activity_login);
			currentView=1;
			goBtn = (Button)findViewById(R.id.btn_logon);
			loginName = (EditText)findViewById(R.id.txt_loginname);
			password = (EditText)findViewById(R.id.txt_password);
            // Prefills and locks the login name only when the user is already bound but not logged
            // on, which routes the button to loginApp.
            if(app.getUserInfo() != null && app.getHasLogon() != null && app.getHasLogon().equals(AppConst.HasLogonStatus.NO.getId()))
            {
            	loginName.setText(app.getUserInfo().optString(DataModel.UserInfoModel.LoginName.getId()));
            	loginName.setEnabled(false);
            	hasBind = true;
            }
			
			goBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The handler is created on the main thread, so the work in handleMessage runs
					// there with access to the views.
					new Handler(){
						public void handleMessage(Message message){
							if(hasBind)
							{
								loginApp();	
							}
							else 
							{
								appLoginBindService();
							}
							
						}
					}.sendEmptyMessageAtTime(0, 1500);
				}
			});
		}
	}

    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onPause() {
    	super.onPause();
		SPApplication app = (SPApplication)getApplication();
    	// Saves the current page into the application object so the next onCreate can restore it.
    	app.loginCurrentPage = currentView;
    }
    
	/**
	 * Callback for every request in this class. A null reply, a failed Base64 decode, an error
	 * reply, a JSON failure or an unknown tag shows a message and usually returns to the login
	 * page. A successful reply is handled by tag: a serial number leads to keySms, and an
	 * encrypted user string is either stored or decrypted to finish binding.
	 */
	public void didFinishHttpRequest(int taskTag, String responseStr) {
		if(responseStr != null){
			// Replies are Base64 text, the same encoding the requests use; the result is checked
			// for null and empty below.
			responseStr = AppHelper.base64Decode(responseStr);
			SPApplication app = (SPApplication)getApplication();
			if(responseStr != null && !responseStr.equals("")){
				try {
					JSONObject datamap = new JSONObject(responseStr);
					String responseType = datamap.getString(AppConst.RemoteDataMapKeys.ResponseType.getId());
					//检查是否是错误
					if(responseType.trim().equals(AppConst.ResponseType.error.getId())){
						
						final String errorCode = datamap.getString(AppConst.RemoteDataMapKeys.ErrCode.getId());
						
						final String errorMsg = datamap.getString(AppConst.RemoteDataMapKeys.ErrMsg.getId());

						// This server code carries the old serial number, so the dialog can offer
						// a rebind with it; every other error code just shows the server message
						// or a generic one.
						if(errorCode.trim().equals("-6011"))
						{
							final String oldappsn = datamap.getString(AppConst.RemoteDataMapKeys.OldAppSn.getId());
							
							AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.alerttitle_warn)
									          .setMessage(R.string.msg_hasbind).setIcon(android.R.drawable.ic_dialog_info)
									          .setPositiveButton("重新绑定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Sends the rebind request; its reply arrives under
											// TaskTag_AppRebind and continues like a fresh bind
											// check.
											reBindApp(oldappsn);
											
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cancelling takes the user back to the login page
											// unless it is already showing.
											if(Old_LoginActivity.this.currentView != 1){
												Old_LoginActivity.this.gotoLoginPage();
											}
											
										}
									}).create();
							alert.show();
							
							
							
						}
						else
						{
							if(errorMsg != null && !errorMsg.equals("")){
								AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.alerttitle_error)
								          .setMessage(errorMsg).setIcon(android.R.drawable.ic_dialog_info)
								          .setPositiveButton("确定", null).create();
								alert.show();
								
							}else{
								AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.alerttitle_error)
								          .setMessage(R.string.error_unknowerror).setIcon(android.R.drawable.ic_dialog_info)
								          .setPositiveButton("确定", null).create();
								alert.show();
							}
						}						
						
					}else if(responseType.trim().equals(AppConst.ResponseType.object.getId())){
						//成功返回的对象
						JSONObject logonContext = datamap.getJSONObject(AppConst.RemoteDataMapKeys.LogonContext.getId());
							if(logonContext != null){
								// Bind check and rebind are handled the same way: store the
								// returned serial number and go on to request the SMS code.
								if(taskTag == TaskTag_AppLoginBindCheck){
									String appSn = logonContext.getString("appserialnumber");
									Log.i("appsn", appSn);
									if(appSn != null && !appSn.equals("")){
										app.setAppSerialNumber(appSn);
										//获取用户手机获取的验证码
										keySms();
									}else{
										AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noappserialnumber);
									}
								}else if (taskTag == TaskTag_AppRebind){
									String appSn = logonContext.getString("appserialnumber");
									Log.i("appsn", appSn);
									if(appSn != null && !appSn.equals("")){
										app.setAppSerialNumber(appSn);
										//获取用户手机获取的验证码
										keySms();
									}else{
										AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noappserialnumber);
									}									
								}else if(taskTag == TaskTag_KeySMS){
									//保存返回的加密用户信息
									String userInfo = logonContext.getString("userInfo");
									// The encrypted user string is only stored here; the code from
									// the SMS is later used as the key to decrypt it in
									// checkPrivateKey and again after binding.
									if(userInfo != null && !userInfo.equals("")){
										app.setEncryptUserString(userInfo);
									}else{
										AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_userinfoisnull);
										if(currentView != 1)
										{
											gotoLoginPage();
										}
									}
								}else if(taskTag == TaskTag_AppBind){
									//绑定成功后登陆
									String encUser = logonContext.getString("userInfo");
									if(encUser != null){
										Log.i("LoginActivity", "appBind userInfo received");
										app.setEncryptUserString(encUser);
										String user = null;
										try{
											// Uses the same key scheme as checkPrivateKey: the app
											// key, which appBindService set to the typed code,
											// with "00" appended.
											user = AppHelper.decryptData(encUser, app.getAppKey()+"00");
										}catch(Exception e){
											//解密失败重新登陆，重新绑定设备
											e.printStackTrace();
											AppHelper.showMessage(this, "错误","解密验证失败，请偿试重新登录！");
											if(currentView != 1)
											{
												gotoLoginPage();
											}
											// Leaves without marking the user as logged on, so
											// nothing from this reply is persisted.
											return;
										}
										app.setUserInfo(new JSONObject(user));
										app.setHasLogon(AppConst.HasLogonStatus.YES.getId());
										//保存上次登陆的用户信息
										SharedPreferences sp = getSharedPreferences("logonContext", MODE_PRIVATE);
										// Only runs after the user info was decrypted and parsed
										// and the status was set to YES, so the saved context
										// reflects a completed bind.
										AppHelper.saveLogonContext(app.getLogonContext(), sp, this);

										// getString throws if the Message key is missing, and the
										// outer catch then shows the JSON error; an empty message
										// falls back to the built-in bind-success text.
										String msg = datamap.getString(AppConst.RemoteDataMapKeys.Message.getId());
										if(msg.equals("")){
											AppHelper.showMessage(this, R.string.alerttitle_info, R.string.msg_bindsucess);
										}else{
											AppHelper.showMessage(this, "消息", msg);
										}
										
										//登陆成功后进入应用
										currentView = 1;
										// Resets currentView to 1 first, so a later onPause saves
										// the login page and not the SMS page.
										Intent intent = new Intent(this, MainActivity.class);
										intent.setAction(getResources().getString(R.string.action_loginactivity));
										startActivity(intent);
									}else{
										AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_nologoncontext);
										if(currentView != 1)
										{
											gotoLoginPage();
										}
									}									  
								}else {
									AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_unknowerror);
									if(currentView != 1)
									{
										gotoLoginPage();
									}

								}
							}else{
								AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_nologoncontext);
								if(currentView != 1)
								{
									gotoLoginPage();
								}
							}
					}else{
						// A responseType that is neither error nor object gets no message; it only
						// returns to the login page.
						if(currentView != 1)
						{
							gotoLoginPage();
						}
					}
		    		
				} catch (JSONException e) {
					// Covers any missing key or malformed JSON in the reply, including the
					// getString and getJSONObject calls above.
					e.printStackTrace();
					AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_jsonerror);
					if(currentView != 1)
					{
						gotoLoginPage();
					}
				}
				}else{
					AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_b64decodewrong);
					if(currentView != 1)
					{
						gotoLoginPage();
					}
				}
			}else{
				//显示错误消息
				AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noresponse);
				if(currentView != 1)
				{
					gotoLoginPage();					
				}
			}
		}
	
    /*
     *已绑定设备时校验本地密码后登陆
     */
	private void loginApp(){
		// Offline login for an already bound device: the typed password is encoded with
		// passwordEncode and compared with the stored encoded password.
		String _password = password.getText().toString();//输入密码
    	if(_password != null && !_password.equals("")){
    		SPApplication app = (SPApplication)getApplication();
    		_password = AppHelper.passwordEncode(_password);
    		if(_password.equals(app.getPassword())){
				try {
					// Writes the encoded password into the shared user info before MainActivity
					// starts.
					app.getUserInfo().putOpt(DataModel.UserInfoModel.Password.getId(), _password);
					Intent intent = new Intent(this, MainActivity.class);
					intent.setAction(getResources().getString(R.string.action_loginactivity));
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
					AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_jsonerror);
				}    			
    		}else{
    			AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_inputwrongpwd);
    		}
    		
    	}else{
    		//密码没有输入
    		AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noinputpassword);
    	}		
	}
	
	/*
	 *用户登陆绑定应用服务 
	 */
    public void appLoginBindService(){
    	// Both fields must be non-empty. The name is checked first, so with both empty only the
    	// missing-name message appears.
    	String _loginName = loginName.getText().toString();
    	String _password = password.getText().toString();
    	if(_loginName != null && !_loginName.equals("")){
    		//检查密码
    		if(_password != null && !_password.equals("")){
    			
    			_password = AppHelper.passwordEncode(_password);
    			
    			// Builds {LogonContext: {userInfo: {LoginName, Password}}} with the password
    			// already encoded, then Base64-encodes the whole object.
    			Map<String,Object> user=new HashMap<String, Object>();
	    		user.put(DataModel.UserInfoModel.LoginName.getId(), _loginName);
	    		user.put(DataModel.UserInfoModel.Password.getId(), _password);
	    		JSONObject jsonUser = new JSONObject(user);
	    		
	    		Map<String, Object> logonContext1 = new HashMap<String, Object>();
	    		logonContext1.put("userInfo", jsonUser);
	    		JSONObject jsonObj1 = new JSONObject(logonContext1);
	    		
	    		Map<String, Object> datamap1 = new HashMap<String, Object>();
	    		datamap1.put(AppConst.RemoteDataMapKeys.LogonContext.getId(), jsonObj1);
	    		JSONObject jsonObj = new JSONObject(datamap1);
	    		
	    		Log.i("loginActivity", "appLoginBindService request");
	    		
	    		String b64Str = AppHelper.base64Encode(jsonObj.toString());
	    		String[] msg = {getResources().getString(R.string.connect_loginbegin), getResources().getString(R.string.connect_loginsuccess)};
	    		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this, msg);
	    		task.setTaskTag(TaskTag_AppLoginBindCheck);
	    		//保存用户信息
	    		SPApplication app = (SPApplication)getApplication();
	    		// Stored before the request so that keySms and reBindApp can reuse this user info
	    		// later.
	    		app.setUserInfo(jsonUser);
	    		
	    		//向服务器发送请求app给用户绑定
	    		task.execute(new String[]{AppConst.RemoteCommands.APPLOGINBINDCHECK.getId(), b64Str});
    		}else{
    			//密码没有输入
    			AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noinputpassword);
    		}
    	}else{
    		//显示窗口提示用户没有输入用户名
    		AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_noinputlogonname);
    	}	
    }
    
    
    public void reBindApp(String oldappsn)
    {
    	SPApplication app = (SPApplication)getApplication();
		
		Map<String, Object> logonContext1 = new HashMap<String, Object>();
		// Reuses the user info stored by appLoginBindService and adds the old serial number from
		// the -6011 reply; the number is also kept on the application object.
		logonContext1.put("userInfo", app.getUserInfo());
		logonContext1.put(AppConst.RemoteDataMapKeys.OldAppSn.getId(), oldappsn);
		app.setOldappsn(oldappsn);
		JSONObject jsonObj1 = new JSONObject(logonContext1);
		
		Map<String, Object> datamap1 = new HashMap<String, Object>();
		datamap1.put(AppConst.RemoteDataMapKeys.LogonContext.getId(), jsonObj1);
		JSONObject jsonObj = new JSONObject(datamap1);
		
		Log.i("loginActivity", "reBindApp request");
		
		String b64Str = AppHelper.base64Encode(jsonObj.toString());			
		
		
		String[] msg = {getResources().getString(R.string.connect_loginbegin), getResources().getString(R.string.connect_loginsuccess)};
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this, msg);
		//正在重新绑定应用
		task.setTaskTag(TaskTag_AppRebind);
		task.execute(new String[]{AppConst.RemoteCommands.REBINDAPP.getId(), b64Str});
	
    }

    /*
     *app的绑定服务
     */
    public void appBindService(String vcode){
    	SPApplication app = (SPApplication)getApplication();
    	//检查是否可以获取用户信息
    	if(checkPrivateKey(vcode)){
	    	try {
				// Stored as the app key before the request, because the TaskTag_AppBind reply is
				// decrypted with it.
				app.setAppKey(vcode);
				Map<String, Object> logonContext = new HashMap<String, Object>();
				logonContext.put("userInfo", app.getEncryptUserString());//用户信息
				logonContext.put("appserialnumber", app.getAppSerialNumber());//应用序列号
				//generate utoken
				String utoken = AppHelper.makeUToken(vcode, app.getLoginName(), app.getPassword());
				logonContext.put("utoken", utoken);
	    		JSONObject jsonLogonContext = new JSONObject(logonContext);
	    		Map<String, Object> datamap = new HashMap<String, Object>();
	    		datamap.put(AppConst.RemoteDataMapKeys.LogonContext.getId(), jsonLogonContext);
	    		
	    		JSONObject jsonObj = new JSONObject(datamap);
	    		String b64Str = AppHelper.base64Encode(jsonObj.toString());
	    		
	    		String[] msg =  {getResources().getString(R.string.connect_request), getResources().getString(R.string.connect_getresponse)};
	    		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this, msg);
	    		//正在绑定应用
	    		task.setTaskTag(TaskTag_AppBind);
	    		task.execute(new String[]{AppConst.RemoteCommands.APPBIND.getId(), b64Str});
			} catch (Exception e) {
				e.printStackTrace();
				AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_encryptwrong);
			}	    		
    	}else{
    		//密钥交换后，解密信息验证错误
    		AppHelper.showMessage(this, R.string.alerttitle_error, R.string.error_checkEncryptWrong);
    		//跳转到登陆页面
    		gotoLoginPage();   		    		
    	}
    	
    }
    
    /*
     * 验证密钥是否正确
     * 
     */
    private boolean checkPrivateKey(String key){
    	// Returns true only when the stored hex string DES-decrypts with key plus "00" to JSON
    	// whose login name matches the app's login name. For example, code "1234" gives key
    	// "123400". Any exception, or an empty stored string, gives false.
    	boolean isValid = false;
    	SPApplication app = (SPApplication)getApplication();
    	//获取用户信息
    	String encUserStr = app.getEncryptUserString();
    	//获取用户解密的密钥
    	key = key + "00";
    	if(encUserStr != null && !encUserStr.equals("")){
    		try {
    			//使用密钥解密用户信息，验证密钥是否正确
    			Log.i("LoginAct.checkPrivateKey", "decrypting userInfo");
    			Log.i("LoginAct.checkPrivateKey", "解密前字符串长度为：" + encUserStr.length());
				// The stored string is hex text; it is turned into bytes with hex2byte before DES
				// decryption.
				String userStr = new String(DES.decryptDES(DES.hex2byte(encUserStr.getBytes()), key));
				JSONObject jsonUser = new JSONObject(userStr);
				String getLoginName = jsonUser.optString(DataModel.UserInfoModel.LoginName.getId());
				Log.i("LoginAct.checkPrivateKey", "userInfo decrypted");
				if(getLoginName != null && getLoginName.equals(app.getLoginName())){
					isValid = true;
				}
			} catch (Exception e) {
				//出现异常
				e.printStackTrace();
			}
    	}else{
    		Log.i("LoginAct.checkPrivateKey", "应用环里内未能取到加密的用户信息");
    	}
    	
    	return isValid;
    }
    
    /*
     * 获取手机发送的验证码
     */
    public void keySms(){
    	// Requests the SMS code with the stored user info and serial number; the reply under
    	// TaskTag_KeySMS carries the encrypted user string.
    	SPApplication app = (SPApplication)getApplication();
		JSONObject jsonUser = app.getUserInfo();
		//请求验证码
		Map<String, Object> logonContext = new HashMap<String, Object>();
		logonContext.put("userInfo", jsonUser);
		logonContext.put("appserialnumber", app.getAppSerialNumber());//应用序列号		
		JSONObject jsonLogonContext = new JSONObject(logonContext);
		Map<String, Object> datamap = new HashMap<String, Object>();
		datamap.put(AppConst.RemoteDataMapKeys.LogonContext.getId(), jsonLogonContext);
		
		JSONObject jsonObj = new JSONObject(datamap);
		String b64Str = AppHelper.base64Encode(jsonObj.toString());
		String[] msg = {getResources().getString(R.string.connect_getkeysms), getResources().getString(R.string.connect_getkeysmssuccess)};
		HttpRequestAsyncTask task = new HttpRequestAsyncTask(this, msg);			
		//正在获取验证码
		task.setTaskTag(TaskTag_KeySMS);
		// Switches to the code page only from the login page; a resend from the code page stays
		// where it is.
		task.execute(new String[]{AppConst.RemoteCommands.KEYSMS.getId(), b64Str});
		//如果是用户首次登陆进入到验证码输入页面
		if(currentView == 1){
			gotoVerifyCodePage();			
		}
    }
    
    /*
     * 登陆页面处理
     */
    private void gotoLoginPage(){
    	// Rebuilds the login layout and its views. Unlike onCreate, this button always starts a
    	// server bind check and never the local password check.
    	setContentView(R.layout.activity_login);
    	currentView=1;
    	goBtn = (Button)findViewById(R.id.btn_logon);
		getResources();
		loginName = (EditText)findViewById(R.id.txt_loginname);
		password = (EditText)findViewById(R.id.txt_password);
		
		goBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new Handler(){
					public void handleMessage(Message message){
						appLoginBindService();
					}
				}.sendEmptyMessageAtTime(0, 2000);
			}
		});
    }
    
    /*
     * 跳转到输入验证码界面
     */
    private void gotoVerifyCodePage(){
    	
    	// Builds the SMS page and wires submit, back and resend. The countdown runnable is posted
    	// at the end of this method.
    	setContentView(R.layout.activity_login_sms);
		//显示填写验证码的区域		
		currentView = 2;
		//重新发送验证码按钮
		resendSmsBtn = (ImageButton)findViewById(R.id.btn_resendverifycode);
		//提交验证码按钮
		submitVCode = (Button)findViewById(R.id.btn_submitvcode1);
		//返回登陆界面按钮
		goBackBtn = (ImageButton)findViewById(R.id.btn_goback);
		getResources();
		//显示秒的控件
		tv_secondpass = (TextView)findViewById(R.id.tv_s);
		//获取用户输入的验证码
		verifyCode = (EditText)findViewById(R.id.txt_verifycode);
		submitVCode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//获取验证码
				String vcode = verifyCode.getText().toString();
				// An empty code shows a message and sends nothing.
				if(vcode != null && !vcode.equals("")){
					//执行登陆绑定
					appBindService(vcode);
				}else{
					//提示没有输入验证码
					AppHelper.showMessage(getApplicationContext(), R.string.alerttitle_error, R.string.error_noinputverifycode);
					
				}
			}					
		});
		//返回按钮设置
		goBackBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				gotoLoginPage();	
			}
		});
		//再次获取验证码
		resendSmsBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				//删除之前的执行
				handler.removeCallbacks(runnable);
				// Callbacks were removed first, so only one countdown chain runs after this
				// repost.
				keySms();
				if(tv_secondpass != null){
					resendSmsBtn.setClickable(false);
					//推后1分半后重新发送验证码才可用
					resendSmsBtn.setImageResource(R.drawable.sms_resend_no2);
					// Starts the resend lockout at 90 seconds; the runnable counts it down.
					tv_secondpass.setText("90");
					handler.postDelayed(runnable, 1000);
				}
			}
		});
    	handler.postDelayed(runnable, 1000);
    }
    
    

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SPApplication app = (SPApplication)getApplication();
		// Returns false only for the Back key while logged-on status is NO; every other key
		// returns true without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK && app.getHasLogon() != null && app.getHasLogon().equals(AppConst.HasLogonStatus.NO.getId())) {
			//已绑定但未登陆时屏蔽返回键
			return false;
		}
		return true;
	    }	
	
	public boolean onTouchEvent(MotionEvent event){
		// Unless the touch device's name equals "EditText", asks for the soft keyboard to be
		// shown, then passes the event on to the default handling.
		if(!event.getDevice().getName().equals("EditText")){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	    return super.onTouchEvent(event);
	    }

}
