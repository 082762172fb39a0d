/*
 * Shows the signed-in user's head image from the server and closes when the image is tapped;
 * userInfo comes from the application object and must be set before this screen opens.
 */
package com.syvaren.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.UserInfoVO;

public class HeadImageActivity extends BaseActivity{
	private UserInfoVO userInfo;
	private ImageView headImage;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_head_image;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		SPApplication app = AppContext.getContext();
		this.userInfo = app.getUserVO();
		headImage = (ImageView)this.findViewById(R.id.id_head_image);
		headImage.setOnClickListener(this);
		// The timestamp query makes each load a new URL, so Picasso fetches the current image
		// instead of a cached one; on a load error the my_head drawable is shown.
		Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error(R.drawable.my_head).into(headImage);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			case R.id.id_head_image:
				this.finish();
				break;
		}
	}
}
