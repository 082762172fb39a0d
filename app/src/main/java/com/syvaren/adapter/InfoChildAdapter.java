/*
 * Binds InfoChildVo tiles, each an icon and a title, and dispatches taps by titleName. "邀约" and
 * "回访" look up the matching ShopContent in the list given to the constructor and pass it to
 * InfoActivity.showData. "视频录制" starts SurfaceActivity. Any other title asks an InfoActivity
 * context to offer a choice between the photo album and the camera. The first two cases cast the
 * context to InfoActivity without checking, so the adapter must be created with that activity as
 * its context.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.InfoActivity;
import com.syvaren.activity.SurfaceActivity;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.vo.InfoChildVo;

import java.util.List;

public class InfoChildAdapter extends ConnAdapter<InfoChildVo> {

	public InfoChildAdapter(List<InfoChildVo> list, Context context, List<ShopContent> shopContents) {
		super(list, context);
		this.shopContents = shopContents;
	}

	/**
	 * This list is searched by title on each tap, so it must contain entries whose title equals
	 * the tile's titleName.
	 */
	private List<ShopContent> shopContents;

	public static class ViewHolder {
		private ImageView imageView;
		private TextView textName;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.imageview);
			textName = (TextView) view.findViewById(R.id.texttitle);
		}
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_info_child, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An imageId of 0 means no resource was given. Only the two titles below have fallback
		// icons.
		if (list.get(position).imageId != 0) {
			viewHolder.imageView.setImageResource(list.get(position).imageId);
		} else {
			if (list.get(position).titleName.equals("邀约")) {
				viewHolder.imageView.setImageResource(R.drawable.invita_icon);
			} else if (list.get(position).titleName.equals("回访")) {
				viewHolder.imageView.setImageResource(R.drawable.visit_icon);
			}
		}
		viewHolder.textName.setText(list.get(position).titleName);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).titleName.equals("邀约")) {
					// The loop does not stop at the first match, so every ShopContent with that
					// title is passed to showData in list order. If none match, nothing happens.
					for (int i = 0; i < shopContents.size(); i++) {
						if (shopContents.get(i).title.equals(list.get(position).titleName)) {
							((InfoActivity) context).showData(shopContents.get(i));
						}
					}
				} else if (list.get(position).titleName.equals("回访")) {
					for (int i = 0; i < shopContents.size(); i++) {
						if (shopContents.get(i).title.equals(list.get(position).titleName)) {
							((InfoActivity) context).showData(shopContents.get(i));
						}
					}
				} else if (list.get(position).titleName.equals("视频录制")) {
					Intent intent = new Intent(context, SurfaceActivity.class);
					context.startActivity(intent);
				} else {
					// The two labels are passed only when the context is an InfoActivity; with any
					// other context the tap does nothing.
					CharSequence[] items = { "手机相册", "手机拍照" };
					if (context instanceof InfoActivity) {
						((InfoActivity) context).imageChooseItem(items);
					}
				}
			}
		});
		return convertView;
	}
}
