/*
 * Shows a grid of ProContent entries, each with an icon that Picasso loads from getLargeIcon and
 * its display name. A tap opens a screen. One fixed display name routes to StudyActivity, passing
 * the name. Every other entry opens WmdWebActivity with a "url" extra and isShare set to "No". The
 * url is the entry's own page URL only when the mchId given to the constructor is present;
 * otherwise a fixed registration page is used.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.StudyActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.help.contract.ProContent;

import java.util.List;

public class IndexGAdapter extends ConnAdapter<ProContent> {

	public IndexGAdapter(List<ProContent> list, Context context, String mchId) {
		super(list, context);
		this.mchId = mchId;
	}

	public static class ViewHolder {
		private ImageView imageView;
		private TextView textView;

		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.img);
			textView = (TextView) view.findViewById(R.id.name);
		}
	}

	/**
	 * Merchant id from the constructor. Null, empty and the literal text "null" all count as
	 * absent.
	 */
	private String mchId;

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Picasso loads into the recycled ImageView, replacing any earlier request bound to that
		// same view.
		Picasso.with(context).load(list.get(position).getLargeIcon()).into(viewHolder.imageView);
		viewHolder.textView.setText(list.get(position).getDisplayName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getDisplayName().equals("美软学堂")) {
					Intent intent = new Intent(context, StudyActivity.class);
					intent.putExtra("name", list.get(position).getDisplayName());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, WmdWebActivity.class);
					// Checking for the string "null" covers an id that was stored as text rather
					// than as a real null.
					if (mchId == null || mchId.equals("") || mchId.equals("null")) {
						// 没有商户号时打开商户注册页
						intent.putExtra("url", "http://shop.merchant-portal.example/register/merchant/index");
					} else {
						intent.putExtra("url", list.get(position).getPageUrl());
					}
					intent.putExtra("isShare", "No");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
