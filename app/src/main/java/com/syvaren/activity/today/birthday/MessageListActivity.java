/*
 * Shows the list of messages in one group passed in through the intent, and lets the user pick one
 * or delete it. init reads the intent extras, binds the adapter to mList and starts
 * queryMessageGroupTask, whose response replaces the list contents. A long press on a deletable
 * row opens chooseItem, which can call deleteMessageTask; a successful delete reloads the list and
 * sets isDelete. Tapping a row returns its content to the caller with result code 6101. Leaving
 * any other way returns 6151 only if something was deleted.
 */
package com.syvaren.activity.today.birthday;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.today.birthday.MessageGroupInfoVO;
import com.syvaren.vo.today.birthday.MessageListInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity {
	private ListView mListView;
	private MyAdapter mAdapter;
	private List<MessageListInfoVO> mList = new ArrayList<MessageListInfoVO>();
	/**
	 * Group chosen by the caller; its typename becomes the screen title and its type is sent with
	 * every list query, so the "vo" extra must be present.
	 */
	private MessageGroupInfoVO vo; 
	/**
	 * Sent as the "module" parameter of the list query; it is 0 when the intent carries no
	 * "module" extra.
	 */
	private int module;

	/**
	 * Becomes true after a successful delete. finish() turns it into result code 6151, and a row
	 * tap passes it to the caller inside the result intent instead.
	 */
	private boolean isDelete = false;
	public WaitDialog loading = null;// 设置侦听时的进度框

	@Override
	protected int getLayoutId() {
		return R.layout.activity_list;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		
		module = getIntent().getIntExtra("module", 0);
		vo = (MessageGroupInfoVO) getIntent().getSerializableExtra("vo");

		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView)findViewById(R.id.head_title)).setText(vo.typename);

		mListView = (ListView) findViewById(R.id.id_listView);
		mAdapter = new MyAdapter(this,mList);
		mListView.setAdapter(mAdapter);
		
		queryMessageGroupTask();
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
	
	/**
	 * Offers a two-item menu for message mid; only the first item, at index 0, starts the delete,
	 * and the second just closes the menu.
	 */
	private void chooseItem(final int mid) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(new String[]{"删除","取消"}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if(item == 0)
					deleteMessageTask(mid);
			}
		}).create();
		dialog.show();
	}
	
	/**
	 * 关怀语&问候语
	 */
	private void queryMessageGroupTask(){
		// The wait dialog is created on first use and then shared by both network tasks, so each
		// call shows the same instance again.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("module", module);
		params.put("type", vo.type);
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_MESSAGE_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(MessageListActivity.this,loading);
				TypeToken<List<MessageListInfoVO>> token = new TypeToken<List<MessageListInfoVO>>() {
				};
				List<MessageListInfoVO> list = new Gson().fromJson(result, token.getType());
				
				// mList is cleared and refilled rather than reassigned, because it is the object
				// handed to the adapter in init.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(MessageListActivity.this,loading);
			}
		});
	}
	
	/**
	 * 关怀语&问候语
	 */
	private void deleteMessageTask(int mid){
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("mid", mid);
		String token = AppContext.getContext().getToken();
		
		HttpClientBase.postAsyn(this,token, BeauticianCommand.DELETE_MESSAGE, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				// The dialog is dismissed before the reload, because queryMessageGroupTask shows
				// the same dialog again at once.
				WaitDialog.dismiss(MessageListActivity.this,loading);
				queryMessageGroupTask();
				isDelete = true;
				AppToast.show("删除成功！");
			}
			
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(MessageListActivity.this,loading);
			}
		});
	}
	
	@Override
	public void finish() {
		// Result 6151 is set only when a delete succeeded; otherwise any result set earlier, such
		// as 6101 from a row tap, is kept.
		if(isDelete)
			setResult(6151);
		super.finish();
	}
	
	private class MyAdapter extends SimpleBaseAdapter<MessageListInfoVO> {
		public MyAdapter(Context context, List<MessageListInfoVO> data) {
			super(context, data);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_birthday_message;
		}
		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			final MessageListInfoVO vo = getItem(position);
			
			TextView textView = (TextView) holder.getView(R.id.item_birthday_message_text);
			textView.setText(vo.content);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("content", vo.content);
					if(isDelete){
						intent.putExtra("isDelete", isDelete);
						// Clearing the flag before finish() stops finish() from replacing result
						// 6101 and its intent with 6151.
						isDelete = false;
					}
					setResult(6101, intent);
					finish();
				}
			});
			// Only messages of type 1 can be deleted. Other rows clear the long-press listener
			// because convertView is reused, and an old listener could delete the wrong message.
			if(vo.type == 1){
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						chooseItem(vo.mid);
						return true;
					}
				});
			}else{
				convertView.setOnLongClickListener(null);
			}
			return convertView;
		}
	}
}
