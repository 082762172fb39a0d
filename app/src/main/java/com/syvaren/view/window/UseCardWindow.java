/*
 * Shows a full-screen popup listing use-card entries with goods, service and quantity, plus a
 * count of entries, and lets the user delete one entry or clear them all. The window keeps its own
 * mList, which onListChange refills from the caller's list, so the caller's list itself is never
 * changed here. Each delete or clear is first reported to the WindowClickListener and only then
 * applied to mList, after which the count label is refreshed. The window closes on clear and when
 * the last entry is deleted. setWindowClickListener is expected to be called before the user can
 * tap clear or delete, since both call the listener directly.
 */
package com.syvaren.view.window;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.vo.usecard.CommitUseCardInfoVO;

import java.util.ArrayList;
import java.util.List;

public class UseCardWindow extends PopupWindow implements View.OnClickListener {

	private Context context;
	private View mView;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Initialized at declaration so it is non-null when it is handed to the adapter during
	 * construction.
	 */
	private List<CommitUseCardInfoVO> mList = new ArrayList<>();
	private WindowClickListener windowClickListener;

	public UseCardWindow(Context context, List<CommitUseCardInfoVO> list) {
		super(context);
		this.context = context;
		mView = LayoutInflater.from(context).inflate(R.layout.window_usecard, null);

		mView.findViewById(R.id.window_usecard_top_view).setOnClickListener(this);
		mView.findViewById(R.id.window_usecard_selected_layout).setOnClickListener(this);
		mView.findViewById(R.id.window_usecard_bottom_view).setOnClickListener(this);
		mView.findViewById(R.id.window_usecard_clear).setOnClickListener(this);

		mListView = (ListView) mView.findViewById(R.id.window_usecard_listView);
		mAdapter = new MyAdapter(context, mList);
		mListView.setAdapter(mAdapter);
		// Must come after the adapter is created, because onListChange calls notifyDataSetChanged
		// on mAdapter.
		onListChange(list);

		// 设置window
		setContentView(mView);
		setFocusable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		//动画
		setAnimationStyle(R.style.UseCardWindowAnim);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x50000000));
	}

	/**
	 * Copies the entries into mList rather than keeping the caller's list, then sets the count
	 * label to the size; for example, 3 entries show "3".
	 */
	public void onListChange(List<CommitUseCardInfoVO> list){
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		((TextView) mView.findViewById(R.id.window_usecard_selected)).setText("" + mList.size());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// Taps on these three areas only close the window and leave the list unchanged.
			case R.id.window_usecard_top_view:
			case R.id.window_usecard_selected_layout:
			case R.id.window_usecard_bottom_view:
				dismiss();
				break;
			case R.id.window_usecard_clear:
				// The listener is told first; then mList is emptied and the label reads "0" before
				// the window closes.
				windowClickListener.onClear();
				mList.clear();
				mAdapter.notifyDataSetChanged();
				((TextView) mView.findViewById(R.id.window_usecard_selected)).setText("" + mList.size());
				dismiss();
				break;
		}
	}

	public void setWindowClickListener(WindowClickListener windowClickListener){
		this.windowClickListener = windowClickListener;
	}

	public interface WindowClickListener{
		void onClear();
		void onItemClick(int position, String detailid, String serviceid);
	}

	private class MyAdapter extends SimpleBaseAdapter<CommitUseCardInfoVO>{

		public MyAdapter(Context context, List<CommitUseCardInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_usecard;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final CommitUseCardInfoVO vo = getItem(position);
			TextView detailText = (TextView) holder.getView(R.id.item_usecard_detail);
			TextView serviceText = (TextView) holder.getView(R.id.item_usecard_service);
			TextView quantityText = (TextView) holder.getView(R.id.item_usecard_quantity);
			ImageView deleteImg = (ImageView) holder.getView(R.id.item_usecard_delete);

			detailText.setText(vo.goodsname);
			serviceText.setText(vo.servicename);
			quantityText.setText("" + vo.quantity);

			deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the position as it was before removal. remove then shifts
					// later entries down, and the redraw rebinds the rows so each captured
					// position matches again. For example, with 2 entries, deleting position 0
					// leaves a count of "1" and the window open; deleting the remaining entry
					// gives "0" and closes the window.
					windowClickListener.onItemClick(position, vo.detailid, vo.serviceid);

					mList.remove(position);
					mAdapter.notifyDataSetChanged();
					((TextView) mView.findViewById(R.id.window_usecard_selected)).setText("" + mList.size());

					if(mList.size() == 0){
						dismiss();
					}
				}
			});


			return convertView;
		}
	}
}
