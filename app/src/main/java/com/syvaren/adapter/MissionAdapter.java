/*
 * Shows each MissionVo's name as a tappable text row in a RecyclerView and passes the tapped
 * item's type and name to the listener registered with setItemClickListener.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.vo.MissionVo;

import java.util.List;

/**
 * 任务适配器
 */
public class MissionAdapter extends BaseReAdapter<MissionVo, MissionAdapter.ViewHolder> {

	private ItemClickListener itemClickListener;

	public MissionAdapter(Context mContext, List<MissionVo> mList) {
		super(mContext, mList);

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Forwards view type 0 whatever type is requested; createView ignores the type and builds
		// an item_mission row.
		return super.onCreateViewHolder(parent, 0);
	}

	@Override
	public RecyclerView.ViewHolder createView(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_mission, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onViewHolder(ViewHolder viewHolder, final int position) {

		viewHolder.type.setText(mList.get(position).name);
		viewHolder.type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Uses the listener held at tap time, so setItemClickListener has to be called
				// before any row is tapped.
				itemClickListener.onClick(mList.get(position).type, mList.get(position).name);
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView type;

		public ViewHolder(View itemView) {
			super(itemView);
			type = (TextView) itemView.findViewById(R.id.type);

		}

	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Receives the tapped mission's numeric type and its display name.
	 */
	public interface ItemClickListener {
		public void onClick(int type, String name);
	}

}
