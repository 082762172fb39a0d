/*
 * Uploads a portrait image file under the field name "file" to the deal.do endpoint, sending the
 * session token, the command number, app type "0" and the app version as extra parameters. One
 * wait dialog is created on the first upload and reused; the upload callback shows it in onBefore
 * and dismisses it in onAfter. The JSON reply is read for flag and message: a true flag calls the
 * listener's onSuccess, otherwise the message is shown as a toast, with code "001" replaced by a
 * re-login prompt.
 */
package com.syvaren.apputil;

import android.app.Activity;
import android.util.Log;

import com.squareup.okhttp.Request;
import com.syvaren.SPApplication;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.utils.network.HttpClient;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHeadImgReader {
    private static final String UPLOAD_URL = GlobalConstant.DOMAIN + "deal.do";

    private UploadSuccessListen successListen;

    public UploadHeadImgReader(UploadSuccessListen listen) {
        this.successListen = listen;
    }


    /**
     * Kept between calls so later uploads reuse the same dialog instead of building a new one.
     */
    public WaitDialog loading = null;

    public void uploadNewPhoto(final Activity activity, File protraitFile, final int command) throws Exception {
        SPApplication app = AppContext.getContext();
        HttpClient.Param[] param = new HttpClient.Param[]{
                new HttpClient.Param("token", app.getToken()),
                new HttpClient.Param("command", String.valueOf(command)),
                new HttpClient.Param("apptype", "0"),
                new HttpClient.Param("appversion", GlobalConstant.VERSION)};
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(activity, loading, "正在上传头像...");
            loading.setCanceledOnTouchOutside(false);
        }
        HttpClient.getUploadDelegate().postAsyn(UPLOAD_URL, "file", protraitFile, param, new HttpClient.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // Network failures only show a toast; the success listener is not called.
                AppToast.show("上传图片失败, 网络错误");
            }

            @Override
            public void onResponse(String response) {
                // A null or empty reply is treated as an error and shown as a toast.
                if (response != null && !response.equals("")) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // All four keys must be present: a missing one throws JSONException, which
                        // is only logged below, so neither a toast nor the listener follows.
                        boolean flag = jsonObj.getBoolean("flag");
                        String message = jsonObj.getString("message");
                        String sysdate = jsonObj.getString("sysdate");
                        String dataset = jsonObj.getString("result");
                        if (flag) {
                            successListen.onSuccess();
                        } else {
                            // Code "001" means the login check failed, so the user is asked to log
                            // in again instead of seeing the raw code.
                            if (message.equals("001")) {
                                AppToast.show("登陆用户信息校验失败，如未绑定、已注销等，需要重新登陆");
                            } else {
                                AppToast.show(message);
                            }
                            Log.i("BaseHttpClient", command + "错误信息提示:" + message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("BaseHttpClient", "JSONObject解析错误");
                    }
                } else {
                    AppToast.show("返回数据为空或数据解析错误");
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                WaitDialog.show(activity, loading);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                WaitDialog.dismiss(activity, loading);
            }
        }, null);
    }

    /**
     * Notified only when the server reports a true flag; failures reach the user through toasts,
     * not this interface.
     */
    public interface UploadSuccessListen {
        void onSuccess();
    }

}
