/*
 * Shows a customer's privacy fields fetched from the server and lets each one be edited and saved
 * at once. Every field keeps its current answers in the flat privacy list of id/value maps. Each
 * edit removes that id's entries, adds the new ones and posts the whole list, and a successful
 * save queries the server again to refresh both lists. Type "0" fields are edited in a
 * NumberPicker dialog, types "1" and "2" in PrivacyItemActivity, and any other type in
 * PrivacyModifyActivity. The presence of the "className" extra switches the title and the
 * codeParentId sent with both requests.
 */
package com.syvaren.activity.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.privacy.PrivacyInfoVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrivacyListActivity extends BaseActivity{

	/**
	 * These extra keys match the names PrivacyItemActivity reads and returns.
	 */
	public static final String PRIVACY_ID="id";
	public static final String PRIVACY_TYPE="type";
	public static final String PRIVACY_VALUE="value";
	public static final String PRIVACY_CHECKED="checked";
	
	private String custid;
	
	private List<PrivacyInfoVO> mList=new ArrayList<PrivacyInfoVO>();
	/**
	 * A field with several answers has one map per answer, all sharing the same id.
	 */
	private List<Map<String,Object>> privacy=new ArrayList<Map<String,Object>>();
	
	private ListView mListView;
	private MyAdapter mAdapter;
	
	/** 加载等待条 */
	public WaitDialog loading = null;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		findViewById(R.id.navBack).setOnClickListener(this);
		
		// Only the presence of the extra matters, not its value.
		if(getIntent().getStringExtra("className")!=null)
			((TextView)findViewById(R.id.head_title)).setText("咨询明细");
		else
			((TextView)findViewById(R.id.head_title)).setText("隐私");
		
		if(getIntent()!=null)
			custid=getIntent().getStringExtra("custid");
		
		mListView=(ListView)findViewById(R.id.id_listView);
		mAdapter=new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		queryPrivacyTask();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId())
		{
		case R.id.navBack:
			
			finish();
			break;
		}
	}
	
	private class MyAdapter extends SimpleBaseAdapter<PrivacyInfoVO>
	{

		public MyAdapter(Context context, List<PrivacyInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_privacy;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final PrivacyInfoVO vo=getItem(position);
			
			TextView name=(TextView)holder.getView(R.id.id_privacy_name);
			TextView text=(TextView)holder.getView(R.id.id_privacy_text);
			
			name.setText(vo.name);
			// The unit is appended only when there is text, so a field with no value shows an
			// empty string.
			text.setText(vo.text==null?"":vo.text+(vo.unit==null?"":vo.unit));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if(vo.type.equals("0"))
					{
						ChooseItem(vo.id, vo.choose);
					}
					else if(vo.type.equals("1")||vo.type.equals("2"))
					{
						Intent mIntent=new Intent();
						mIntent.setClass(PrivacyListActivity.this, PrivacyItemActivity.class);
						mIntent.putExtra(PRIVACY_ID, vo.id);
						mIntent.putExtra(PRIVACY_VALUE, (Serializable)vo.list);
						mIntent.putExtra(PRIVACY_TYPE, vo.type);
						mIntent.putExtra(PRIVACY_CHECKED, vo.value);
						// onActivityResult handles this pair only when the result code is 192.
						startActivityForResult(mIntent, 191);
					}
					else
					{
						Intent mIntent=new Intent();
						mIntent.setClass(PrivacyListActivity.this,PrivacyModifyActivity.class);
						mIntent.putExtra(PRIVACY_ID, vo.id);
						mIntent.putExtra(PRIVACY_TYPE, vo.type);
						mIntent.putExtra("title", vo.name+(StringUtil.isBlank(vo.unit)?"":"(单位："+vo.unit+")"));
						mIntent.putExtra("content", vo.text);
						// The result is used only when it comes back with code 196 and carries
						// "id" and "content" extras.
						startActivityForResult(mIntent, 195);
					}
				}
			});
			
			return convertView;
		}
		
	}
	
	private void ChooseItem(final String id,final String choose)
	{
		NumberPicker valuePicker=new NumberPicker(this);
		String[] values;
		
		// choose is either a comma-separated list of labels or a "min~max" range, and comma is
		// tested first. For "A,B,C" the picker shows the labels over indices 0 to 2. For "1~10" it
		// shows the numbers 1 to 10.
		if(choose.indexOf(",")!=-1)
		{
			values=choose.split(",");
			valuePicker.setDisplayedValues(values);
			valuePicker.setMinValue(0);
			valuePicker.setMaxValue(values.length-1);
		}
		else if(choose.indexOf("~")!=-1)
		{
			values=choose.split("~");
			int min=Integer.valueOf(values[0]);
			int max=Integer.valueOf(values[1]);
			valuePicker.setMinValue(min);
			valuePicker.setMaxValue(max);
		}
		
		final NumberPicker valuePickerFinal=valuePicker;
		
		AlertDialog dialog=new AlertDialog.Builder(this).setView(valuePicker)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stepping i back after each removal keeps the loop from skipping the entry that
				// shifts into the freed slot.
				for(int i=0;i<privacy.size();i++)
				{
					if(privacy.get(i).get("id").equals(id))
					{
						privacy.remove(i);
						i--;
					}
				}
				Map<String,Object> value=new HashMap<String, Object>();
				value.put("id",id);
				// A label list stores the chosen label: index 1 of "A,B,C" stores "B". A range
				// stores the Integer picked.
				if(choose.indexOf(",")!=-1)
					value.put("value",choose.split(",")[valuePickerFinal.getValue()]);
				else if(choose.indexOf("~")!=-1)
					value.put("value",valuePickerFinal.getValue());
				privacy.add(value);
				savePrivacyTask();
			}
		}).setNegativeButton("取消", null).create();
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		
		if(req==191&&res==192&&data!=null)
		{
			String id=data.getStringExtra("id");
			ArrayList<String> values=data.getStringArrayListExtra("value");
			
			for(int i=0;i<privacy.size();i++)
			{
				if(privacy.get(i).get("id").equals(id))
				{
					privacy.remove(i);
					i--;
				}
			}
			// One map is added per returned id, so a blank-only list from PrivacyItemActivity
			// leaves a single entry with an empty value.
			for(String s:values)
			{
				Map<String,Object> value=new HashMap<String, Object>();
				value.put("id",id);
				value.put("value", s);
				privacy.add(value);
			}
			savePrivacyTask();
		}
		if(req==195&&res==196&&data!=null)
		{
			String id=data.getStringExtra("id");
			String content=data.getStringExtra("content");
			
			for(int i=0;i<privacy.size();i++)
			{
				if(privacy.get(i).get("id").equals(id))
				{
					privacy.remove(i);
					i--;
				}
			}
			Map<String,Object> value=new HashMap<String, Object>();
			value.put("id",id);
			value.put("value", content);
			privacy.add(value);
			savePrivacyTask();
		}
	}
	
	private void queryPrivacyTask() 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		if(getIntent().getStringExtra("className")!=null)
			params.put("codeParentId", "CCF");
		else
			params.put("codeParentId", "CLI");

		String token = AppContext.getContext().getToken();

		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_PRIVACY, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				TypeToken<List<PrivacyInfoVO>> typeToken=new TypeToken<List<PrivacyInfoVO>>(){};
				List<PrivacyInfoVO> list=new Gson().fromJson(request, typeToken.getType());
				
				// Both lists are rebuilt from this response, replacing any edits that were kept
				// only locally.
				mList.clear();
				privacy.clear();
				
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				
				for(PrivacyInfoVO vo:mList)
				{
					if(vo.value!=null)
					{
						// A stored value of "x,y" becomes two entries with the same id, mirroring
						// the multi-select form that the save sends.
						if(vo.value.indexOf(",")!=-1)
						{
							String[] values=vo.value.split(",");
							for(String s:values)
							{
								Map<String,Object> map=new HashMap<String, Object>();
								map.put("id", vo.id);
								map.put("value", s);
								privacy.add(map);
							}
						}
						else
						{
							Map<String,Object> map=new HashMap<String, Object>();
							map.put("id", vo.id);
							map.put("value", vo.value);
							privacy.add(map);
						}
					}
				}
			}

			// On failure the displayed list and the privacy list keep their previous contents.
			@Override
			public void doFail(String request) {
			}
		});
	}
	
	private void savePrivacyTask() 
	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		// The full list of every field's answers is posted, not only the field that was just
		// changed.
		params.put("privacy", privacy);
		
		if(getIntent().getStringExtra("className")!=null)
			params.put("codeParentId", "CCF");
		else
			params.put("codeParentId", "CLI");

		String token = AppContext.getContext().getToken();

		loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
		loading.setCanceledOnTouchOutside(false);
		loading.show(this, loading);
		
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_CUSTOM_PRIVACY, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				loading.dismiss(PrivacyListActivity.this, loading);
				// Querying again after each save keeps the rows and the privacy list in step with
				// the server.
				queryPrivacyTask();
			}

			@Override
			public void doFail(String request) {
				loading.dismiss(PrivacyListActivity.this, loading);
			}
		});
	}
}
