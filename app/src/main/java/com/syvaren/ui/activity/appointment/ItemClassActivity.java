/*
 * Lists item classes for the beautician id passed in the Intent and relays a pick from
 * ItemInfoActivity back to its own caller. onCreate sets the layout, reads curBeautyId and fetches
 * classes with ITEM_CLASS. The parsed list fills a ListView whose rows open ItemInfoActivity with
 * that class's name and items. When that screen returns result 880 for request 870, the data
 * Intent is passed on with result 830 and this screen closes.
 */
package com.syvaren.ui.activity.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.item.ItemClassVO;
import com.syvaren.ui.vo.appoint.item.ItemInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemClassActivity extends BaseActivity implements View.OnClickListener{

	private View progressView;
	private ListView itemClassList;
	private ItemClassListAdapter itemClassListAdapter;
	/**
	 * Same list the adapter shows, read by position in the row click handler.
	 */
	private List<ItemClassVO> dataList;
	public WaitDialog loading = null;
	
	private String curBeautyId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoint_item_class);
		progressView = findViewById(R.id.progress_bar);
		// Null if the caller passed no such extra; it is sent as beautid unchanged.
		curBeautyId = getIntent().getStringExtra("curBeautyId");
		init();
	}
	
	private void init(){
		((TextView) findViewById(R.id.head_title)).setText("项目");
		findViewById(R.id.navBack).setOnClickListener(this);
		itemClassList = (ListView)findViewById(R.id.id_item_class_list);
		itemQueryTask();
	}
	
	private void updateItemClass(List<ItemClassVO> classVOList) {
		// Kept here as well as in doSuccess so the click handler and the adapter always refer to
		// the same list.
		dataList = classVOList;
		if (itemClassListAdapter == null) {
			itemClassListAdapter = new ItemClassListAdapter(this, classVOList);
			itemClassList.setAdapter(itemClassListAdapter);
			itemClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (dataList != null) {
						ItemClassVO classVO = dataList.get(position);
						// The cast needs the class's list to be an ArrayList of Parcelable items,
						// as putParcelableArrayListExtra requires; Gson builds List fields as
						// ArrayList.
						ArrayList<ItemInfoVO> infoList = (ArrayList<ItemInfoVO>) classVO.list;
						Intent intent = new Intent(ItemClassActivity.this,ItemInfoActivity.class);
						intent.putExtra("title", classVO.classname);
						intent.putParcelableArrayListExtra("infoList",infoList);
						// Request code 870 is matched in onActivityResult.
						startActivityForResult(intent, 870);
					}
				}
			});
		} else {
			itemClassListAdapter.replaceAll(classVOList);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navBack:
				finish();
 				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out, leaves the user on this list to pick another
		// class.
		if(requestCode == 870 && resultCode == 880){
			// The data Intent is relayed untouched, so the caller reads the same extras
			// ItemInfoActivity set.
			setResult(830, data);
			finish();
		}
	}
	
	private void itemQueryTask(){
		// The layout's progress bar is hidden, and the wait dialog is shown instead.
		progressView.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautid", curBeautyId);
		final String token = AppContext.getContext().getToken();
		// Dialog built once and reused across queries.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		HttpClientBase.postAsyn(this, token,
		BeauticianCommand.ITEM_CLASS, params,
				new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(ItemClassActivity.this, loading);
						TypeToken<List<ItemClassVO>> typeToken = new TypeToken<List<ItemClassVO>>(){};
						Gson gson = new Gson();
						dataList = gson.fromJson(result, typeToken.getType());
						updateItemClass(dataList);
					}

					@Override
					public void doFail(String request) {
						// On failure the list keeps its previous rows, or stays empty on the first
						// load.
						WaitDialog.dismiss(ItemClassActivity.this, loading);
					}
				});
	}
	
	public class ItemClassListAdapter extends SimpleBaseAdapter<ItemClassVO> {

		public ItemClassListAdapter(Context context, List<ItemClassVO> data) {
			super(context, data);
		}

		public int getItemResource() {
			return R.layout.project_list_left_item;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public View getItemView(int position, View convertView, ViewHolder holder) {

			TextView leftText = (TextView) holder.getView(R.id.id_project_item_left);
			leftText.setText(getItem(position).classname);
			return convertView;
		}
	}
}
