/*
 * Loads a tree of statistics entries from the server and shows it as a list of groups, each group
 * holding a non-scrolling grid of child tiles. init binds GroupAdapter to the still-empty mList
 * and then starts getstatsListTask. That request fills mList with the root's children and
 * refreshes the adapter. Each group row builds its own ChildAdapter over that group's child list.
 * Tapping a tile opens one of two detail screens, chosen by the tile's title.
 */
package com.syvaren.activity.job.stats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.MyListView;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.stats.StatsInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 1. StatsInfoVO 和 child 是递归关系，外层用 GroupAdapter，内层用 ChildAdapter
 * 2. GroupAdapter里面套ChildAdapter
 * 3. 业绩，提成，内部购买，顾客评价 都在ChildAdapter里面点击判断
 *
 */
public class StatsGridActivity extends BaseActivity {

	/**
	 * Holds the same text as the extra key that the tile click handler writes literally when it
	 * starts either detail screen.
	 */
	public final static String STATS_INTENT = "stats";
	private GroupAdapter mAdapter;
	/**
	 * Shared with GroupAdapter. It is only filled by the success callback, which appends to it
	 * rather than replacing it.
	 */
	private List<StatsInfoVO> mList = new ArrayList<StatsInfoVO>();
	private MyListView mListView;
	
	/**
	 * Built on the first request and reused afterwards; show and dismiss are routed through the
	 * dialog helper methods.
	 */
	public WaitDialog loading = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stats;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		findViewById(R.id.navBack).setOnClickListener(this);
		
		mListView = (MyListView) findViewById(R.id.id_stats_listView);
		
		// The adapter is attached while the list is still empty. Rows appear only after the
		// request succeeds and notifyDataSetChanged runs.
		mAdapter = new GroupAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		getstatsListTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		}
	}
	
	private void getstatsListTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "1");

		String token = AppContext.getContext().getToken();
		// The dialog is created once and then reused, so repeated requests do not stack new
		// dialogs.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this, loading);
		HttpClientBase.postAsyn(this, token, BeauticianCommand.GET_STATS_LIST,params, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						loading.dismiss(StatsGridActivity.this, loading);
						
						TypeToken<StatsInfoVO> typeToken = new TypeToken<StatsInfoVO>() {
						};
						Gson gson = new Gson();
						// The body is parsed as one root StatsInfoVO, not as a list. Only the
						// root's child entries become groups, and the root's own title is never
						// shown.
						StatsInfoVO vo = gson.fromJson(result, typeToken.getType());
						
						((TextView) findViewById(R.id.head_title)).setText("数据分析");//设置标题
						// Each entry added here becomes one group row, and that entry's own child
						// list supplies the row's grid tiles.
						mList.addAll(vo.child);
						
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String message) {
						// On failure only the dialog is closed. The list stays empty, the header
						// title is never set, and no message is shown.
						loading.dismiss(StatsGridActivity.this, loading);
						
					}
				});
	}
	
	private class GroupAdapter extends SimpleBaseAdapter<StatsInfoVO> {

		public GroupAdapter(Context context, List<StatsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final StatsInfoVO vo = getItem(position);
			
			TextView nameText = holder.getView(R.id.id_stats_group_name);
			NoScrollGridView gridView = holder.getView(R.id.id_stats_group_gridView);

			nameText.setText(vo.title);
			// A new ChildAdapter is created on every bind. A recycled row therefore always shows
			// the grid of the group at this position.
			gridView.setAdapter(new ChildAdapter(context, vo.child));
			return convertView;
		}
	}
	
	private class ChildAdapter extends SimpleBaseAdapter<StatsInfoVO> {

		public ChildAdapter(Context context, List<StatsInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_stats_child;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final StatsInfoVO vo = getItem(position);
			
			ImageView imageview = holder.getView(R.id.id_stats_child_imageView);
			TextView textView = holder.getView(R.id.id_stats_child_textView);
			textView.setText(vo.title);
			// The current time in milliseconds is appended as a query parameter, so each bind
			// requests a distinct URL. Picasso then fetches the image again instead of reusing an
			// earlier result for that address.
			Picasso.with(context).load(AppUtil.getStatsImgUrl(vo.id) + "?ramdom=" + System.currentTimeMillis()).into(imageview);
			
			// The listener is set again on every bind, so a recycled view opens the item now at
			// this position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Titles are compared exactly. Any title other than these four, including a
					// slightly different spelling, goes to StatsDetailActivity. Both branches pass
					// the tapped entry under "stats".
					if (vo.title.equals("业绩") || vo.title.equals("提成") || vo.title.equals("内部购买") || vo.title.equals("顾客评价")) {
						Intent intent = new Intent(StatsGridActivity.this, StaffStatsDetailActivity.class);
						intent.putExtra("stats", vo);
						startActivity(intent);
					} else {
						Intent intent = new Intent(StatsGridActivity.this, StatsDetailActivity.class);
						intent.putExtra("stats", vo);
						startActivity(intent);
					}
					
				}
			});
			return convertView;
		}
	}
}
