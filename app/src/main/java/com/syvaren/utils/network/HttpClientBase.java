/*
 * Wraps the app's calls to one server endpoint, the domain plus "deal.do", in an envelope holding
 * token, numeric command, a data map, app type and version, and hands the reply's flag, message,
 * sysdate and result to a ResultCallback. Before each request, a blank token makes the code
 * restore the saved login from the "logonContext" preferences into the application object, and the
 * token actually sent is read back from there. A failed reply whose message is "001" shows a
 * dialog that leads back to a login screen; other failed replies show the message as a toast.
 * downloadFile stands apart: it fetches a PNG or JPEG image and saves it as JPEG at a given path.
 */
package com.syvaren.utils.network;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.okhttp.Request;
import com.syvaren.LoginActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.probation.LoginProbationActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientBase
{
    private static final String URL = GlobalConstant.DOMAIN + "deal.do";

    /**
     * 异步的Post请求
     */
    public static void postAsyn(final Context context, String token, int command,
                                final ResultCallback callback) {
        // Delegates with a null data map, so the envelope's "datamap" entry is null.
        postAsyn(context, token, command, null, callback);
    }


    /**
     * Builds the JSON envelope and posts it through HttpClient; context must be an Activity
     * whenever the token is blank (initLogonContext casts it) or the server answers "001" (the
     * isFinishing check casts it).
     */
    public static void postAsyn(final Context context, String token, int command, Map<String, Object> params, final ResultCallback callback) {
        // A blank token only triggers restoring the stored login; the argument itself is then
        // replaced below.
        if (StringUtil.isBlank(token)) {

            //如果没有登录未完成
            initLogonContext(context);

        }
        // Whatever was passed in, the token sent comes from the application object, so a non-blank
        // argument is overwritten too.
        token = AppContext.getContext().getToken();
        Map<String, Object> paraMap = new HashMap<String, Object>();
        paraMap.put("token", token);
        paraMap.put("command", String.valueOf(command));
        paraMap.put("datamap", params);
        paraMap.put("apptype", "0");//apptype
        paraMap.put("appversion", GlobalConstant.VERSION);

        // The device id is attached only on API levels below 23; from 23 up the "appid" key is
        // absent from the envelope.
        if (DeviceUtils.getDeviceSDK() < 23) {
            String appid = DeviceUtils.getIMEI(context);
            paraMap.put("appid", appid);
        }
        String json = JSON.toJSONString(paraMap);
        // Logs the endpoint with the command appended at error level, e.g. command 12 logs the
        // domain followed by "deal.do:12".
        Log.e("url", GlobalConstant.DOMAIN + "deal.do:" + command);

        HttpClient.postAsyn(GlobalConstant.DOMAIN + "deal.do", json, new HttpClient.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                AppToast.show("网络或服务端连接失败，请重试或联系客服");
                callback.doFail(request.toString());
                System.out.println(e);
            }

            @Override
            public void onResponse(String data) {
                // A null or empty body is handled by the else branch below as a failure, with
                // doFail receiving that same null or empty value.
                if (data != null && !data.equals("")) {
                    try {
                        // All four keys must be present; a missing one makes getBoolean or
                        // getString throw JSONException, which sends control to the catch and
                        // doFail with the raw body.
                        JSONObject jsonObject = new JSONObject(data);
                        boolean flag = jsonObject.getBoolean("flag");
                        String message = jsonObject.getString("message");
                        String sysdate = jsonObject.getString("sysdate");
                        String result = jsonObject.getString("result");
                        // message and sysdate are stored before doSuccess or doFail runs, so the
                        // callback can read them through its getters inside either method.
                        callback.setMessage(message);
                        callback.setSysdate(sysdate);
                        if (flag) {
                            callback.doSuccess(result);

                        } else {
                            callback.doFail(message);
                            // "001" is the only failure message that gets a dialog instead of a
                            // toast; doFail has already been called by this point.
                            if (message.equals("001")) {

                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("提示")
                                        .setMessage("网络出现异常，请重新登录后再使用！")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // On OK nothing happens if the probation login
                                                // screen is on top; if LoginActivity is on top its
                                                // bindings and fields are cleared in place;
                                                // otherwise every activity in
                                                // BaseActivity.activityList is finished and logout
                                                // runs.
                                                if (!isForeground(LoginProbationActivity.instaince, "com.syvaren.activity.probation.LoginProbationActivity")) {


                                                    if (isForeground(LoginActivity.instaince, "com.syvaren.LoginActivity")) {
                                                        LoginActivity.instaince.clearBindApp(1);
                                                        LoginActivity.instaince.clearText();
                                                        if (LoginActivity.instaince.hasBind) {
                                                            LoginActivity.instaince.unbindToken();
                                                        }
                                                    } else {
                                                        //如果程序当前界面不在 if 判断内的两个页面中，需要finish掉所有 activity
                                                        for (Activity activity : BaseActivity.activityList) {
                                                            activity.finish();
                                                        }

                                                        logout(context);
                                                    }

                                                }

                                            }
                                        }).create();
                                // The dialog is skipped when the calling activity is already
                                // finishing, so a reply arriving after that screen closed shows
                                // nothing.
                                if (!((Activity) context).isFinishing()) {
                                    alert.show();
                                }
                            } else {
                                AppToast.show(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.doFail(data);

                        AppToast.show("网络或服务端连接失败，请重试或联系客服");
                    }
                } else {
                    AppToast.show("返回数据为空或数据解析错误");
                    callback.doFail(data);
                }
            }
        });
    }

    /**
     * 异步的Post请求，附带文件
     */
    public static void postFileAsyn(final Context context, String token, int command, Map<String, Object>
            paramMap, String key, File file, final ResultCallback callback) {
        // Multipart counterpart of postAsyn with the file added under the caller's key; it always
        // includes "appid" whatever the API level, and its "001" dialog goes straight to
        // LoginActivity.
        if (StringUtil.isBlank(token)) {
            //如果没有登录未完成
            initLogonContext(context);

        }
        token = AppContext.getContext().getToken();
        // Because a File is added, loopj sends these fields as multipart form data rather than the
        // single JSON string postAsyn sends.
        RequestParams params = new RequestParams();
        try {
            params.put("token", token);
            params.put("command", String.valueOf(command));
            params.put("datamap", paramMap);
            params.put("apptype", "0");//apptype
            params.put("appversion", GlobalConstant.VERSION);
            params.put(key, file);
            params.put("appid", DeviceUtils.getIMEI(context));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The false argument keeps SSL certificate checks, and 80 and 443 are the HTTP and HTTPS
        // ports.
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.post(context, GlobalConstant.DOMAIN + "deal.do", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null && !responseString.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        boolean flag = jsonObject.getBoolean("flag");
                        String message = jsonObject.getString("message");
                        String sysdate = jsonObject.getString("sysdate");
                        String result = jsonObject.getString("result");
                        callback.setMessage(message);
                        callback.setSysdate(sysdate);
                        if (flag) {
                            callback.doSuccess(result);

                        } else {
                            callback.doFail(message);
                            // Same "001" rule as postAsyn, but OK clears the application's login
                            // context and replaces the current activity with LoginActivity.
                            if (message.equals("001")) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                alert.setTitle("提示")
                                        .setMessage("您的账号在别的手机登录了，请重新登录后再使用！")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                //跳转到登录界面
                                                Activity activity = (Activity) context;
                                                SPApplication app = (SPApplication) activity.getApplication();
                                                app.clearContext();
                                                Intent intent = new Intent(context, LoginActivity.class);
                                                activity.startActivity(intent);
                                                activity.finish();
                                            }
                                        }).create();
                                if (!((Activity) context).isFinishing()) {
                                    alert.show();
                                }
                            } else {
                                AppToast.show(message);
                            }
                        }
                    } catch (JSONException e) {
                        // Here a parse failure shows no toast; only doFail runs, with the raw
                        // text.
                        e.printStackTrace();
                        callback.doFail(responseString);
                    }
                } else {
                    AppToast.show("返回数据为空或数据解析错误");
                    callback.doFail(responseString);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                AppToast.show("网络或服务端连接失败，请重试或联系客服");
                callback.doFail(throwable.getMessage());
            }
        });
    }

    /**
     * Returns as soon as the request is queued, before anything is written; the caller gets no
     * signal of completion, and failures end in the empty onFailure.
     */
    public static void downloadFile(String url, final String filePath) throws Exception {
        AsyncHttpClient client = new AsyncHttpClient();
        // Responses whose content type is neither of these go to onFailure, so no file is written
        // for them.
        String[] allowedContentTypes = new String[]{"image/png", "image/jpeg"};
        client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // Decoding to a Bitmap means a PNG is re-encoded too, since the output format
                // below is always JPEG at quality 100.
                Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                File file = new File(filePath);
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                int quality = 100;
                OutputStream stream = null;
                try {
                    // Deleting and recreating the file makes sure the new image does not land on
                    // top of old content at that path.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                    bmp.compress(format, quality, stream);
                    stream.close();

                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
                super.onRetry(retryNo);
            }
        });
    }

    /**
     * Receiver a caller supplies per request; this class calls setMessage and setSysdate before
     * doSuccess or doFail on a parsed reply, but on transport or parse failure they are not set
     * and keep earlier values, null on a fresh instance.
     */
    public static abstract class ResultCallback {

        private String message;
        private String sysdate;

        public abstract void doSuccess(String result);

        public abstract void doFail(String fail);

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getSysdate() {
            return sysdate;
        }

        public void setSysdate(String sysdate) {
            this.sysdate = sysdate;
        }
    }

    /**
     * Copies hasLogon, isTry, userInfo and token from the "logonContext" preferences into the
     * SPApplication and requires an Activity context; hasLogon is set only when present, and if
     * userInfo is not valid JSON the exception stops before the token is set, leaving the old
     * token.
     */
    private static void initLogonContext(Context context) {
        Map<String, String> logonContext = AppHelper.getLogonContextFromShare(context.getSharedPreferences("logonContext", Activity.MODE_PRIVATE));

        if (logonContext != null) {
            try {
                SPApplication app = (SPApplication) ((Activity) context).getApplication();
                String hasLogon = logonContext.get("hasLogon");
                if (hasLogon != null) {
                    app.setHasLogon(hasLogon);
                }
                app.setIsTry(logonContext.get("isTry"));
                app.setUserInfo(new JSONObject(logonContext.get("userInfo")));
                app.setToken(logonContext.get("token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the top activity of the most recent task has exactly className; a null
     * context, as when an instaince field is unset, or an empty name gives false.
     */
    public static boolean isForeground(Context context, String className) {

        boolean isForeground = false;
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    /**
     * 执行登出方法
     */
    private static void logout(Context context) {
        // Marks the user logged out and saves that, then a trial user (isTry equal to the YES id)
        // gets a token unbind, a cleared context and LoginProbationActivity, while anyone else
        // goes to LoginActivity.
        SharedPreferences sp = context.getSharedPreferences("logonContext", Activity.MODE_PRIVATE);
        SPApplication app = AppContext.getContext();
        app.setHasLogon(AppConst.HasLogonStatus.NO.getId());
        AppHelper.saveLogonContext(app.getLogonContext(), sp, context);
        if (!StringUtil.isBlank(app.getIsTry()) && app.getIsTry().equals(AppConst.HasLogonStatus.YES.getId())) {

            // The unbind must come before clearContext: postAsyn reads the token synchronously
            // when building the envelope, so the request still carries it after the context is
            // cleared.
            unbindToken(context);
            app.clearContext();
            Intent intent = new Intent();
            // The activity is started from the application context, which is not an Activity, and
            // Android then needs FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, LoginProbationActivity.class);
            AppContext.getContext().startActivity(intent);
        } else {
            gotoLoginPage(context);
        }
    }

    private static void unbindToken(final Context context) {
        String token = AppContext.getContext().getToken();
        // Both callback methods are empty, yet postAsyn itself still toasts on errors and can show
        // the "001" dialog for this request.
        postAsyn(context, token, BeauticianCommand.UNBIND_TOKEN, new ResultCallback() {
            @Override
            public void doSuccess(String result) {


            }

            @Override
            public void doFail(String fail) {
            }
        });
    }

    /**
     * 跳转是登陆界面
     */
    private static void gotoLoginPage(Context context) {
        Intent intent = new Intent();
        // The action_account string is passed to LoginActivity as the "action" extra; NEW_TASK is
        // set because the start again goes through the application context.
        String actionStr = AppContext.getContext().getResources().getString(R.string
                .action_account);
        intent.putExtra("action", actionStr);
        intent.setClass(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

}
