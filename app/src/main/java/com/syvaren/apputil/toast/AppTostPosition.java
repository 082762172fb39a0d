/*
 * Derives a scale factor from the shorter display side relative to 480 pixels and applies it to
 * sizes through one lazily created instance.
 */
package com.syvaren.apputil.toast;

import android.util.DisplayMetrics;
import android.view.ViewConfiguration;

/**
 * 顶部 toast 位置缩放配置
 * 
 */
public class AppTostPosition extends ViewConfiguration {

    private static AppTostPosition instance; // 缓存单例对象

    /**
     * 获取屏幕宽
     */
    private int width;
    /**
     * 获取屏幕高
     */
    private int height;
    /**
     * 缩放系数
     */
    private float density;

    public AppTostPosition() {

        try {
            DisplayMetrics dm = AppContext.getContext().getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
            // 以较短边相对 480 计算缩放系数

            density = (width > height ? height : width) / (float) 480;
        } catch (Exception e) {
            // Reached, for example, when AppContext has no application set yet; sizes then pass
            // through unscaled.
            density = 1;
        }

    }

    /**
     * 缩放尺寸,根据点尺寸生成屏幕上的实际像素尺寸
     * 
     * @param px 点尺寸
     * @return 屏幕像素值
     */

    public static int scale(int px) {
        // 根据手机大小绘制
        instance = getInstance();
        if (instance != null) {
            // The product is truncated, so 10 at density 2.25 gives 22.
            return (int) (instance.density * px);
        }
        return px;
    }



  
    /**
     * 获取配置管理对象
     * 
     * @return
     */
    public static AppTostPosition getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new AppTostPosition();
            return instance;
        }

    }
}
