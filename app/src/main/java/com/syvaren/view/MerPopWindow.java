/*
 * Shows a wrap-content, focusable popup menu built from one ten-item layout (traff1 to traff10)
 * whose labels are rewritten according to flag. flag 2 relabels all ten entries with product
 * actions. flag 3 relabels the first five with card-item actions and hides the rest. Any other
 * flag keeps the layout's own text. The caller's single listener handles every item and has to
 * tell them apart by view id.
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
 * 商户发布弹出menu
 * 
 * 
 */
public class MerPopWindow extends PopupWindow {
	private View mMenuView;
	// flag 2: 产品菜单, 3: 卡项菜单, 其他: 保持布局默认内容
	public MerPopWindow(Activity context, int flag,
			View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One layout serves every flag; only the text and the visibility of its children change.
		mMenuView = inflater.inflate(R.layout.pop_sign_menu, null);
		if (flag == 2) {
			((TextView) mMenuView.findViewById(R.id.traff1)).setText("创建产品");
			((TextView) mMenuView.findViewById(R.id.traff2)).setText("设置分类");
			((TextView) mMenuView.findViewById(R.id.traff3)).setText("设置品牌");
			((TextView) mMenuView.findViewById(R.id.traff4)).setText("批量删除");
			((TextView) mMenuView.findViewById(R.id.traff5)).setText("批量设置折扣");
			((TextView) mMenuView.findViewById(R.id.traff6)).setText("批量设置提成方案");
			((TextView) mMenuView.findViewById(R.id.traff7)).setText("批量设置产品分类");
			((TextView) mMenuView.findViewById(R.id.traff8)).setText("批量设置产品品牌");
			((TextView) mMenuView.findViewById(R.id.traff9)).setText("批量设置产品类型");
			((TextView) mMenuView.findViewById(R.id.traff10)).setText("批量设置产品下架");
		} else if (flag == 3) {

			((TextView) mMenuView.findViewById(R.id.traff1)).setText("创建卡项");
			((TextView) mMenuView.findViewById(R.id.traff2)).setText("批量删除");
			((TextView) mMenuView.findViewById(R.id.traff3)).setText("批量设置提成方案");
			((TextView) mMenuView.findViewById(R.id.traff4)).setText("批量设置卡项折扣");
			((TextView) mMenuView.findViewById(R.id.traff5)).setText("批量设置卡项下架");
			// With flag 3, View5 to View9 are hidden together with traff6 to traff10, so nothing
			// belonging to the lower five entries stays on screen.
			mMenuView.findViewById(R.id.View5).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.View6).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.View7).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.View8).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.View9).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.traff6).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.traff7).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.traff8).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.traff9).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.traff10).setVisibility(View.GONE);
		}
		// All ten items get the listener whatever the flag, but GONE views take no taps, so under
		// flag 3 only traff1 to traff5 can fire. The same id means a different action per flag.
		// For example, traff2 is "set category" under flag 2 but "batch delete" under flag 3.
		mMenuView.findViewById(R.id.traff1).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff2).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff3).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff4).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff5).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff6).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff7).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff8).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff9).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.traff10).setOnClickListener(itemsOnClick);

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
