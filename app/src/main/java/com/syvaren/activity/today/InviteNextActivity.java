/*
 * Shows the day's follow-up visit tasks as a list and lets the user open a message screen for any
 * one of them. The list starts from a JSON array passed in the "result" extra and is parsed with
 * Gson. Every onResume then queries the server with the session token and refills that same list
 * object in place, so the adapter built on it in initView sees the new rows after
 * notifyDataSetChanged. Each row's button starts BirthdayMessageActivity with today's date and the
 * row's customer, store, mobile and detail ids.
 */
package com.syvaren.activity.today;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.adapter.ConnAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.invite.InviteDetailVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InviteNextActivity extends BaseActivity {

	/**
	 * Built once in initView over list; getInviteInfoTask only notifies it and never creates a new
	 * one.
	 */
	private InviteNextAdapter inviteNextAdapter;
	/**
	 * Created lazily on the first query and reused by every later one, so repeated resumes reuse a
	 * single dialog.
	 */
	public WaitDialog loading = null;
	 private ListView listView;
	 /**
	  * Holds the rows shown; the server callback clears and refills this exact instance, so it
	  * must stay the object handed to the adapter.
	  */
	 private List<InviteDetailVo> list;
	 
	 private ImageView navBack;
	 
			@Override
			protected int getLayoutId() {
				return R.layout.activity_invite_next;
			}

			@Override
			protected void init(Bundle savedInstanceState) {
				super.init(savedInstanceState);
				initView();
			}

			@Override
			public void onClick(View v) {
				super.onClick(v);
				switch (v.getId()) {
				case R.id.navBack:
					InviteNextActivity.this.finish();
					break;
				default:
					break;
				}

			}
			
			private void initView(){
				
				listView = (ListView) this.findViewById(R.id.listview);

				TypeToken<List<InviteDetailVo>> token = new TypeToken<List<InviteDetailVo>>(){};
				// The "result" extra must hold a JSON array of these items, because the parsed
				// list is the one later cleared and refilled, so it has to be non-null.
				list = new Gson().fromJson(getIntent().getStringExtra("result"), token.getType());
				
				navBack = (ImageView) findViewById(R.id.navBack);
				navBack.setOnClickListener(this);
				
				((TextView) findViewById(R.id.head_title)).setText("当日回访任务");	
				findViewById(R.id.head_more).setVisibility(View.GONE);
				
				inviteNextAdapter = new InviteNextAdapter(list,InviteNextActivity.this);
				listView.setAdapter(inviteNextAdapter);
				
			}
			

			/**
			 * Shows the wait dialog, then posts the invite query; both callbacks dismiss it, and
			 * only a success touches the list.
			 */
			private void getInviteInfoTask() {

				if (loading == null) {
					loading = DialogHelper.getWaitDialog(InviteNextActivity.this,
							loading, "正在处理...");
					loading.setCanceledOnTouchOutside(false);
				}
				WaitDialog.show(InviteNextActivity.this, loading);
				
				String str = AppContext.getContext().getToken();
				
				HttpClientBase.postAsyn(this, str,
						BeauticianCommand.QUERY_INVITE_INFO, new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(InviteNextActivity.this, loading);

						TypeToken<List<InviteDetailVo>> token = new TypeToken<List<InviteDetailVo>>(){};
						List<InviteDetailVo> info = new Gson().fromJson(result, token.getType());
						// A null or empty response makes info null, and it is then treated as
						// an empty list.
						if (info == null) {
							info = new ArrayList<InviteDetailVo>();
						}
						// The empty-state text is shown only when the server returned no rows, and
						// is hidden again once rows come back.
						if(info.size()==0){
							findViewById(R.id.text).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.text).setVisibility(View.GONE);
						}
						list.clear();
						list.addAll(info);
						inviteNextAdapter.notifyDataSetChanged();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(InviteNextActivity.this, loading);
					}
				});
			}
			
			@Override
			protected void onResume() {
				super.onResume();
				// Runs on every resume, so returning from the message screen fetches the tasks
				// again.
				getInviteInfoTask();
			}

			private class InviteNextAdapter extends ConnAdapter<InviteDetailVo> {

				public InviteNextAdapter(List<InviteDetailVo> list, Context context) {
					super(list, context);
				}

				@Override
				public View createView(final int position, View convertView,
						ViewGroup parent) {
					// Rows are recycled: a new view gets a ViewHolder stored as its tag, and a
					// reused view returns the one already attached.
					InviteNextActivity.InviteNextAdapter.ViewHolder holder = null;
					if (convertView == null) {
						convertView = inflater.inflate(
								R.layout.invite_itemlist, parent, false);
						holder = new InviteNextActivity.InviteNextAdapter.ViewHolder(convertView);
						convertView.setTag(holder);
					} else {
						holder = (InviteNextActivity.InviteNextAdapter.ViewHolder) convertView.getTag();
					}
					holder.custText.setText("客户："+list.get(position).name);
					holder.contextText.setText("护理描述："+list.get(position).content);
					// A null or empty suggestion falls back to a placeholder instead of showing a
					// bare label.
					if(list.get(position).suggest!=null&&!list.get(position).suggest.equals("")){
					holder.text.setText("内容："+list.get(position).suggest);
					}else{
						holder.text.setText("内容："+"暂无");
					}
					// A new listener replaces the old one on each bind, so a recycled row uses its
					// current position, not the one it had before.
					holder.goBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,BirthdayMessageActivity.class);
				            Calendar calendar = Calendar.getInstance();
				            calendar.setTimeInMillis(System.currentTimeMillis());
				            
							// The send time is today's date as a four-digit year, two-digit month
							// and two-digit day joined by hyphens.
							intent.putExtra("sendtime", DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString());
							intent.putExtra("custid", list.get(position).custid);
							intent.putExtra("title", "邀约回访");
							intent.putExtra("storeid", list.get(position).storeid);
							intent.putExtra("mobile", list.get(position).mobile);
							// Marks the message screen as opened from an invite task, alongside
							// the detail id of the row.
							intent.putExtra("invite", "1");
							intent.putExtra("detailid", list.get(position).detailid);
							context.startActivity(intent);
						}
					});
					return convertView;
				}

				private class ViewHolder {
					private TextView custText;
					private TextView contextText;
					private TextView text;
					private Button goBtn;

					public ViewHolder(View root) {
						custText = (TextView) root.findViewById(R.id.custor);
						contextText = (TextView) root.findViewById(R.id.invite_context);
						text = (TextView) root.findViewById(R.id.invite_text);
						goBtn = (Button) root.findViewById(R.id.go_invite);;
					}
				}
			}


		 
		 

}
