/*
 * Converts dp to pixels with the display density; 15dp at density 1.5 gives (int)(22.5 + 0.5) =
 * 23.
 */
package com.syvaren.apputil;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimenTool {

	/**
	 * dp 转为像素，四舍五入
	 */
	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
