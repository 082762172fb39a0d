/*
 * Shows one of three editing sections, item, product or card, chosen by the int extra "type". A
 * missing extra reads as 0 and shows the item section. The title is the "name" extra when present,
 * otherwise a create-new title for that section.
 */
package com.syvaren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.ui.activity.base.BaseActivity;
import com.zhy.autolayout.AutoRelativeLayout;

public class ManagerInfoActivity extends BaseActivity {
	/**
	 * Exactly one of these three is VISIBLE after init; the other two are GONE.
	 */
	private AutoRelativeLayout itemLayout, proLayout, cardLayout;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_manager_info;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only navBack is handled here; detailSave also has this listener but is acted on only by
		// super.onClick, if at all.
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.detailSave).setOnClickListener(this);
		TextView headText = (TextView) findViewById(R.id.head_title);
		itemLayout = (AutoRelativeLayout) findViewById(R.id.itemLayout);
		proLayout = (AutoRelativeLayout) findViewById(R.id.proLayout);
		cardLayout = (AutoRelativeLayout) findViewById(R.id.cardLayout);
		// Example: type 1 with no "name" gives the product title and shows only proLayout; type 5
		// falls to the last branch and shows the card section.
		if (getIntent() != null) {
			if (getIntent().getIntExtra("type", 0) == 0) {
				if (getIntent().getStringExtra("name") == null) {
					headText.setText("创建项目");
				} else {
					headText.setText(getIntent().getStringExtra("name"));
				}
				itemLayout.setVisibility(View.VISIBLE);
				proLayout.setVisibility(View.GONE);
				cardLayout.setVisibility(View.GONE);
			} else if (getIntent().getIntExtra("type", 0) == 1) {
				if (getIntent().getStringExtra("name") == null) {
					headText.setText("创建产品");
				} else {
					headText.setText(getIntent().getStringExtra("name"));
				}
				itemLayout.setVisibility(View.GONE);
				proLayout.setVisibility(View.VISIBLE);
				cardLayout.setVisibility(View.GONE);
			} else {
				if (getIntent().getStringExtra("name") == null) {
					headText.setText("创建卡项");
				} else {
					headText.setText(getIntent().getStringExtra("name"));
				}
				itemLayout.setVisibility(View.GONE);
				proLayout.setVisibility(View.GONE);
				cardLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
