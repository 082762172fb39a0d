/*
 * Fetches a list of status entries from the server and shows each one with its name and an icon.
 * Tapping an entry opens CustomListActivity filtered by that status. init wires the back button
 * and binds MyAdapter to stateList, then getListTask posts the query. On success the JSON reply is
 * parsed into BaseKeyValueInfoVO items, appended to stateList and the adapter is refreshed, so
 * stateList is the state that the callback and the adapter share.
 */
package com.syvaren.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 六期状态展示
 */
public class SixStatusActivity extends BaseActivity {

	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * The adapter is built over this same list instance, so the callback only has to append and
	 * call notifyDataSetChanged for new rows to appear.
	 */
	private List<BaseKeyValueInfoVO> stateList = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_six_status;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.head_title)).setText("六期状态");
		// The activity is the click listener, so taps on the back arrow reach the navBack case in
		// onClick.
		findViewById(R.id.navBack).setOnClickListener(this);
		
		mListView = (ListView) findViewById(R.id.id_xlistView);
		mAdapter = new MyAdapter(this, stateList);
		mListView.setAdapter(mAdapter);
		
		// The query runs on every init. The callback appends without clearing, so a second call
		// would duplicate rows.
		getListTask();
	}
	
	
	//获取列表
	private void getListTask(){
		String token = AppContext.getContext().getToken();
		// Only the token and the command go with this request; no filter parameters are sent.
		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback() {

					// On failure the list stays empty and no message is shown.
					@Override
					public void doFail(String request) {
					}

					@Override
					public void doSuccess(String result) {
						Type listType = new TypeToken<List<BaseKeyValueInfoVO>>() {
						}.getType();
						Gson gson = new Gson();
						List<BaseKeyValueInfoVO> list = gson.fromJson(result,
								listType);
						// A null reply from Gson would throw here.
						stateList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				});
		
	}
	
	//ListView 的adapter
	private class MyAdapter extends SimpleBaseAdapter<BaseKeyValueInfoVO>{

		public MyAdapter(Context context, List<BaseKeyValueInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_window_filter;
		}

		@Override
		public View getItemView(int position, View convertView,
				com.syvaren.apputil.SimpleBaseAdapter<BaseKeyValueInfoVO>.ViewHolder holder) {
			
			// vo is final so the click listener created below captures this row's item rather than
			// reading a position later.
			final BaseKeyValueInfoVO vo = getItem(position);
			
			TextView nameText = (TextView) holder.getView(R.id.window_item_text);
			nameText.setText(vo.name);
			Resources res = getResources();    
			
			// 按状态 id 查找对应的图标资源
			int resId = res.getIdentifier("six_status_"+vo.id.toLowerCase(), "drawable", getPackageName());
			// getIdentifier returns 0 when no drawable has that name, and then no icon is set.
			if(resId != 0){
				Drawable drawable = SixStatusActivity.this.getResources().getDrawable(resId); 
				// setCompoundDrawables needs explicit bounds, and without them the icon would not
				// be drawn.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				nameText.setCompoundDrawables(drawable, null, null, null); 
			}
			
			
			// A new listener is set on every bind, replacing the one left on a recycled view, so a
			// tap always opens the status of the row now shown.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// CustomListActivity receives the filter as key "salesstatus", with value set
					// to this status id.
					intent.setClass(SixStatusActivity.this, CustomListActivity.class);
					intent.putExtra("key", "salesstatus");
					intent.putExtra("value", vo.id);
					intent.putExtra("name", vo.name);
					SixStatusActivity.this.startActivity(intent);
				}
			});
			
			return convertView;
		}
		
	}

	
}
