// Stand-in for the Alibaba cloud push SDK's PushServiceFactory: a local push service with no
// server. The device id is made once and kept in the app's preferences; every call is answered
// with success on the main thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static LocalPushService service;

    public static synchronized void init(Context context) {
        if (service == null) {
            service = new LocalPushService(context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE));
        }
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    private static class LocalPushService implements CloudPushService {
        private final SharedPreferences prefs;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String deviceId;

        LocalPushService(SharedPreferences prefs) {
            this.prefs = prefs;
            String id = prefs.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
            deviceId = id;
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            // Answers success at once with the device id made here and never calls onFailed,
            // unlike the SDK, which registers with its server and can fail.
            answer(callback, deviceId);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            // Kept only in local preferences; the SDK binds the account on its server.
            prefs.edit().putString("account", account).apply();
            answer(callback, account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            String account = prefs.getString("account", "");
            prefs.edit().remove("account").apply();
            answer(callback, account);
        }

        private void answer(final CommonCallback callback, final String response) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
