/*
 * Compresses one image with the Luban library into the app's private files directory, using
 * threshold as the compression gear. The call returns at once and gives the caller no result; the
 * listener only logs the start, the compressed file's absolute path, or the error's stack trace.
 */
package com.syvaren.apputil;

import android.content.Context;
import android.util.Log;

import java.io.File;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

public class LuBanLisUtil {
    /**
     * 单文件
     */
    public static void compressSingleListener(int threshold, File file, Context context) {
        Luban.compress(file, context.getFilesDir())
                .putGear(threshold)
                .launch(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("TAG", "start");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.i("TAG", file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }
}
