/*
 * Full-screen, focusable popup that shows one image loaded from a URL by Picasso. The caller's
 * click listener is attached to the image itself, so a tap on the picture is how the caller learns
 * to react or dismiss.
 */
package com.syvaren.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;
import com.syvaren.R;

public class ImagePopWindow extends PopupWindow {

	private View mMenuView;
	
	public ImagePopWindow(Activity context,String url,View.OnClickListener itemsOnClick) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.item_info_image, null);
		ImageView iv_shop_collect = (ImageView) mMenuView
				.findViewById(R.id.itemimage);
		// Picasso loads the image asynchronously into the view and shows R.drawable.and if the URL
		// fails to load.
		Picasso.with(context)
		.load(url)
		.error(R.drawable.and).into(iv_shop_collect);
		// 设置按钮监听
		iv_shop_collect.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0xffffff);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
