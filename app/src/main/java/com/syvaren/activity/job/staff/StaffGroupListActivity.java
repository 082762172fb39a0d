/*
 * Shows the staff groups fetched from the server in a list and hands the tapped group back to the
 * activity that opened this screen. init sets up the title bar, binds the adapter to grouplist and
 * sends the query. onResume sends it again, so the list is reloaded each time the screen comes
 * back, for example after the add button opens StaffGroupInfoActivity. Each successful response
 * replaces the list contents. Tapping a row returns RESULT_OK with the group and closes the
 * screen.
 */
package com.syvaren.activity.job.staff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.staff.GroupListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组列表
 */
public class StaffGroupListActivity extends BaseActivity {
	private ListView mListView;
	private MyAdapter mAdapter;

	/**
	 * The adapter is given this list object, and the response handler clears and refills it in
	 * place before notifying the adapter.
	 */
	private List<GroupListVo> grouplist = new ArrayList<GroupListVo>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_staff_group_list;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			Intent intent = new Intent(StaffGroupListActivity.this, StaffGroupInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("分组");
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView addBtn = (TextView) findViewById(R.id.head_more);
		addBtn.setOnClickListener(this);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setText("添加");
		mListView = (ListView) findViewById(R.id.id_xlistView);
		mAdapter = new MyAdapter(this, grouplist);
		mListView.setAdapter(mAdapter);
		queryGroupList();
	}

	private void queryGroupList() {
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(StaffGroupListActivity.this, token, BeauticianCommand.QUERY_GROUP, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// Clearing first makes each response replace the rows instead of appending, since
				// the query runs from both init and every onResume.
				grouplist.clear();
				TypeToken<List<GroupListVo>> token = new TypeToken<List<GroupListVo>>() {
				};
				// The TypeToken keeps the generic element type, so Gson can build GroupListVo
				// objects from the JSON array.
				List<GroupListVo> list = new Gson().fromJson(result, token.getType());
				grouplist.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This reload picks up groups added on the add screen once the user returns here.
		queryGroupList();
	}

	private class MyAdapter extends SimpleBaseAdapter<GroupListVo> {

		public MyAdapter(Context context, List<GroupListVo> data) {
			super(context, data);

		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_filter;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final GroupListVo vo = getItem(position);
			TextView nameText = holder.getView(R.id.window_item_text);
			nameText.setText(vo.groupname);
			// The listener is set again on each bind and captures this row's vo, so a recycled
			// view returns the group it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(StaffGroupListActivity.this, StaffActivity.class);
					intent.putExtra("key", "groupid");
					intent.putExtra("value", vo.groupid);
					intent.putExtra("groupname", vo.groupname);
					// The caller receives the chosen group's id under "value", with "key" naming the
					// field as "groupid".
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

	}
}
