/*
 * Wrap-content, focusable popup menu with three text items that all report to one caller listener,
 * which tells them apart by view id. flag 0 inflates pop_shop_menu and any other value inflates
 * pop_mer_menu. Both layouts must contain iv_shop_sao, iv_shop_collect and iv_shop_share.
 */
package com.syvaren.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;

/**
 * 商户Menu
 * 
 * 
 */
public class MenuPopWindow extends PopupWindow {

	/**
	 * Root of the inflated menu, which becomes the popup's content view.
	 */
	private View mMenuView;

	public MenuPopWindow(Activity context, int flag,
			View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the exact value 0 selects the shop layout; every other flag falls through to the
		// merchant layout.
		if (flag == 0) {
			mMenuView = inflater.inflate(R.layout.pop_shop_menu, null);
		} else {
			mMenuView = inflater.inflate(R.layout.pop_mer_menu, null);
		}
		TextView iv_shop_sao = (TextView) mMenuView
				.findViewById(R.id.iv_shop_sao);
		TextView iv_shop_collect = (TextView) mMenuView
				.findViewById(R.id.iv_shop_collect);
		TextView iv_shop_share = (TextView) mMenuView
				.findViewById(R.id.iv_shop_share);
		// 设置按钮监听
		iv_shop_sao.setOnClickListener(itemsOnClick);
		iv_shop_collect.setOnClickListener(itemsOnClick);
		iv_shop_share.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}

}
