/*
 * Binds PriceInfoVO goods into RecyclerView rows showing name, price, image and a checkbox, and
 * switches rows between a browse mode and a selection mode. A long press flips every item's istype
 * flag, which shows or hides all checkboxes. In selection mode a tap toggles the item's ischecked
 * flag; otherwise the tap opens ManagerInfoActivity. Both flags live on the PriceInfoVO objects,
 * so they survive row recycling.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.ManagerInfoActivity;
import com.syvaren.vo.price.PriceInfoVO;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.List;

/**
 * 商品
 */
public class ManagerReAdapter extends BaseReAdapter<PriceInfoVO, ManagerReAdapter.ViewHolder> {
	/**
	 * Passed unchanged to ManagerInfoActivity as the type extra.
	 */
	private int type;

	public ManagerReAdapter(Context mContext, List<PriceInfoVO> mList, int type) {
		super(mContext, mList);
		this.type = type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Forwards view type 0 whatever type is requested; createView ignores the type and builds
		// a manager_item row.
		return super.onCreateViewHolder(parent, 0);
	}

	@Override
	public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.manager_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onViewHolder(final ViewHolder viewHolder, final int position) {
		viewHolder.name.setText("商品名称：\n" + mList.get(position).name);
		viewHolder.price.setText("商品价格：\n" + mList.get(position).price + "(元)");
		// A null image URL loads the default drawable directly, and a URL that fails to load falls
		// back to the same drawable.
		if (mList.get(position).imageUrl == null) {
			Picasso.with(mContext).load(R.drawable.defalt).error(R.drawable.defalt).into(viewHolder.imageView);

		} else {
			Picasso.with(mContext).load(mList.get(position).imageUrl).error(R.drawable.defalt).into(viewHolder.imageView);
		}

		viewHolder.autoRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checkbox visibility signals the mode. When it is visible, the tap toggles
				// ischecked and refreshes the list; when it is hidden, the item's detail screen
				// opens.
				if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {
					viewHolder.checkBox.setChecked(!mList.get(position).ischecked);
					mList.get(position).ischecked = mList.get(position).ischecked ? false : true;
					notifyDataSetChanged();
				} else {
					Intent intent = new Intent(mContext, ManagerInfoActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("name", mList.get(position).name);
					intent.putExtra("infoId", mList.get(position).itemid);
					mContext.startActivity(intent);
				}
			}
		});
		// istype 0 means browse mode for this item, and any other value shows the checkbox.
		if (mList.get(position).istype == 0) {
			viewHolder.checkBox.setVisibility(View.GONE);

		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);

		}
		// Set from the model on every bind so a recycled row does not keep the previous item's
		// tick.
		viewHolder.checkBox.setChecked(mList.get(position).ischecked);
		viewHolder.autoRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Flips every item, not only the pressed one, so the whole list enters or leaves
				// selection mode together, and ischecked stays as it was. Returning true consumes
				// the press so no click follows.
				for (int i = 0; i < mList.size(); i++) {
					if (mList.get(i).istype == 0) {
						mList.get(i).istype = 1;
					} else {
						mList.get(i).istype = 0;
					}
				}
				notifyDataSetChanged();
				return true;
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private TextView name;
		private TextView price;
		private CheckBox checkBox;
		private AutoRelativeLayout autoRelativeLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			autoRelativeLayout = (AutoRelativeLayout) itemView.findViewById(R.id.relayout);
			imageView = (ImageView) itemView.findViewById(R.id.img);
			name = (TextView) itemView.findViewById(R.id.name);
			price = (TextView) itemView.findViewById(R.id.price);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkitem);
		}
	}
}
