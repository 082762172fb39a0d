/*
 * Loads an image path into an ImageView with Glide and picks the context that the request is bound
 * to by API level. The public loadImage overloads do nothing for a null activity or an empty path,
 * and on API 17+ they also skip destroyed activities. Otherwise they hand off to the private load
 * overloads, which trim the path and apply the placeholder, error image and disk cache options.
 */
package com.syvaren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syvaren.R;

public class GlideUtils {

    /*********************************************************
     * 加载图片，isUrl为true时设置占位图和错误图
     * @param isUrl 是否设置占位图和错误图
     * @param imageView 显示图片的imageView
     * @param context 当前activity
     *********************************************************/
    public static void loadImage(Activity context, String path, ImageView imageView, boolean isUrl) {
        if (context != null && !TextUtils.isEmpty(path)) {
            if (Build.VERSION.SDK_INT >= 17) {
                // isDestroyed exists only from API 17. Skipping here keeps Glide from starting a
                // request tied to an activity that is already gone.
                if (!context.isDestroyed()) {//防止activity销毁
                    load(context, path, imageView, isUrl);
                }
            } else {
                if (!isOnMainThread() && Build.VERSION.SDK_INT >= 17) {//isOnMainThread判断是否主线程
                    load(context, path, imageView, isUrl);
                    return;
                }
                // Below API 17 the destroyed check is unavailable, so the request is bound to the
                // application context, which is not tied to this activity's lifecycle.
                load(context.getApplication(), path, imageView, isUrl);
            }
        }
    }

    //加载图片，设置占位图和错误图，并缓存到磁盘
    public static void loadImage(Activity context, String path, ImageView imageView, int defaultResId) {
        if (context != null && !TextUtils.isEmpty(path)) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (!context.isDestroyed()) {//防止activity销毁
                    load(context, path, imageView, defaultResId);
                }
            } else {
                if (!isOnMainThread() && Build.VERSION.SDK_INT >= 17) {//isOnMainThread判断是否主线程
                    load(context, path, imageView, defaultResId);
                    return;
                }
                load(context.getApplication(), path, imageView, defaultResId);
            }
        }
    }

    private static void load(Context context, String path, ImageView imageView, boolean isUrl) {
        if (isUrl) {
            // When isUrl is true, the same drawable is shown while loading and when the load
            // fails. A path of only spaces passes the isEmpty check upstream and becomes an empty
            // string after trim.
            Glide.with(context).load(path.trim()).placeholder(R.drawable.and).error(R.drawable.and).into(imageView);
        } else {
            Glide.with(context).load(path.trim()).into(imageView);
        }
    }

    //带占位图和错误图加载，磁盘缓存策略为ALL
    private static void load(Context context, String path, ImageView imageView, int defaultResId) {
        // DiskCacheStrategy.ALL keeps both the source data and the transformed image on disk, so
        // later loads of the same path can skip the download.
        Glide.with(context)
                .load(path.trim()).placeholder(R.drawable.and).error(R.drawable.and).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }


    //判断是否在主线程
    public static boolean isOnMainThread() {
        // A thread without a Looper gets null here, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
