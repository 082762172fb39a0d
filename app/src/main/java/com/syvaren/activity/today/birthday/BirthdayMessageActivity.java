/*
 * Lets the user write a message to a customer from server-supplied template groups, send it by SMS
 * or as WeChat text, and record the contact on the server. init reads the intent extras, greys out
 * and disables the SMS button when no mobile is given and the WeChat button when WeChat is not
 * installed, then loads template groups for the current module. Tapping a group opens
 * MessageListActivity with request 6100, and its result fills the editor or reloads the groups.
 * Sending or saving posts SAVE_INVITE with type_save, sendType and sendtime. For a WeChat send,
 * that post happens later in onResume, when SPApplication.isSuccess is set.
 */
package com.syvaren.activity.today.birthday;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.utils.network.HttpClientBase.ResultCallback;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.today.birthday.MessageGroupInfoVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BirthdayMessageActivity extends BaseActivity {
	private RadioGroup 		mRadioGroup;
	private RadioButton		leftButton;
	private RadioButton		rightButton;
	private String 			storeid;
	private String 			title;
	private String 			mobile;
	private String 			custid;
	/**
	 * Replaced in init by the "type" extra, which can be null, and sent as the "type" filter of
	 * the template group query.
	 */
	private String 			type = "";
	private EmojiconEditText mEditText;
	private ListView		mListView;
	/**
	 * Sent as "type" to SAVE_INVITE, and on success decides which toast shows and whether
	 * updateInvite runs before finishing.
	 */
	private int 			type_save = 1;//0邀约1回访
	/**
	 * Sent with QUERY_MESSAGE and SAVE_MESSAGE and passed to MessageListActivity, so templates are
	 * read and saved under the same module the radio group selected.
	 */
	private int 			module = 0;//0回访,2邀约
	
	private MyAdapter 		mAdapter;
	private List<MessageGroupInfoVO> mList = new ArrayList<MessageGroupInfoVO>();
	/**
	 * Created on the first request and reused by every later one, so only one wait dialog exists
	 * per screen.
	 */
	public WaitDialog 		loading = null;
	private SimpleDateFormat sDateFormat= new SimpleDateFormat("yyyy-MM-dd");     
	/**
	 * Captured when the activity object is built, so the default sendtime is the day the screen
	 * was created.
	 */
	private Date curDate= new Date(System.currentTimeMillis());  
	/**
	 * sendtime is the day the caller passes in the "sendtime" extra, else today, as yyyy-MM-dd,
	 * e.g. "2024-03-05", and sent as contactdate.
	 */
	private String sendtime = sDateFormat.format(curDate);
	
	private IWXAPI api;
	/**
	 * 0 means save only, 1 SMS and 2 WeChat; kept in a field so onResume can post the record for a
	 * WeChat send after returning from WeChat.
	 */
	private int sendType;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_birthday_message;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Must run before the api.isWXAppInstalled checks below, which would otherwise use a null
		// api.
		regToWx();
		storeid = getIntent().getStringExtra("storeid");
		title = getIntent().getStringExtra("title");
		mobile = getIntent().getStringExtra("mobile");
		custid = getIntent().getStringExtra("custid");
		type = getIntent().getStringExtra("type");
		if (getIntent().getStringExtra("sendtime") != null) {
			sendtime = getIntent().getStringExtra("sendtime");
		}
		TextView toptitleText = (TextView) this
				.findViewById(R.id.head_title);
		toptitleText.setText(title);
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView mMessageSend = (TextView) findViewById(R.id.id_birthday_message_send);
		mMessageSend.setOnClickListener(this);
		TextView mWeChat = (TextView) findViewById(R.id.id_birthday_message_wechat);
		mWeChat.setOnClickListener(this);
		findViewById(R.id.id_birthday_message_save).setOnClickListener(this);
		findViewById(R.id.id_birthday_save).setOnClickListener(this);
		Drawable drawable;
		// With a blank or null mobile, the SMS button gets the grey icon and text and is disabled,
		// so sendMessage is never reached without a number.
		if (StringUtil.isBlank(mobile)) {
			drawable = getResources().getDrawable(R.drawable.birthday_send_message_no);
			mMessageSend.setTextColor(getResources().getColor(R.color.darkgray));
		} else {
			drawable = getResources().getDrawable(R.drawable.birthday_send_message);
			mMessageSend.setTextColor(getResources().getColor(R.color.dominanthue));
		}
	
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mMessageSend.setCompoundDrawables(null, drawable, null, null);
		mMessageSend.setEnabled(StringUtil.isBlank(mobile) ? false : true);
		Drawable drawable2;
		if (!api.isWXAppInstalled()) {
			drawable2 = getResources().getDrawable(R.drawable.birthday_send_wechat_no);
			mWeChat.setTextColor(getResources().getColor(R.color.darkgray));
		} else {
			drawable2 = getResources().getDrawable(R.drawable.birthday_send_wechat);
			mWeChat.setTextColor(getResources().getColor(R.color.dominanthue));
		}
		drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mWeChat.setCompoundDrawables(null, drawable2, null, null);
		mWeChat.setEnabled(api.isWXAppInstalled()? true : false);//判断微信
		mEditText = (EmojiconEditText) this.findViewById(R.id.id_birthday_message_editText);
		
		// The title picks the mode. For the combined title the listener is attached before a
		// button is checked, so setChecked fires it and loads the first template groups. The two
		// single titles load module 0 at once, and any other title loads nothing.
		if (title.equals("邀约回访")) {
			mRadioGroup = (RadioGroup) findViewById(R.id.id_custom_radioGroup);
			leftButton = (RadioButton) this.findViewById(R.id.id_custom_radio_left);
			rightButton = (RadioButton) this.findViewById(R.id.id_custom_radio_right);

			mRadioGroup
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == leftButton.getId()) {
								mEditText.setHint("请输入邀约内容（文字最多不超过800个字）");
								type_save = 0;
								module = 2;
								queryMessageGroupTask();
							} else if (checkedId == rightButton.getId()) {
								mEditText.setHint("请输入回访内容（文字最多不超过800个字）");
								type_save = 1;
								module = 0;
								queryMessageGroupTask();				
							}
						}
					});
			// With an "invite" extra the follow-up button is checked (type_save 1, module 0), the
			// radio group stays hidden and the invite label shows; otherwise the invite button is
			// checked and the group becomes visible.
			if (getIntent().getStringExtra("invite") != null) {
				rightButton.setChecked(true);
				this.findViewById(R.id.text_invite).setVisibility(View.VISIBLE);
			} else {
				leftButton.setChecked(true);
				mRadioGroup.setVisibility(View.VISIBLE);
			}
			this.findViewById(R.id.head_title).setVisibility(View.GONE);
		} else if (title.equals("短信祝福") || title.equals("回访")) {
			module = 0;
			queryMessageGroupTask();	
		}
		
		// The adapter holds mList itself, so later queries refill that same list in place rather
		// than building a new adapter.
		mListView = (ListView)this.findViewById(R.id.id_birthday_message_listView);
		mAdapter = new MyAdapter(this, mList);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			this.finish();
			break;
		case R.id.id_birthday_message_send: //短信
		sendMessage();
			break;
		case R.id.id_birthday_message_wechat://微信
			sendWechat();
			break;
		case R.id.id_birthday_message_save:
			// Stores the typed text as a template under the current module; nothing is sent to the
			// customer.
			saveMessageTask(module);
			break;
		case R.id.id_birthday_save://保存并完成
			// sendType 0 records the contact without any SMS or WeChat send.
			sendType = 0;
			String content = mEditText.getText().toString().trim();
			if (StringUtil.isBlank(content)) {
				AppToast.show("内容不能为空！");
			} else {
				saveInviteTask(content, sendType);
			}
			break;
		}

	}
	
	private void sendMessage() {
		sendType = 1;
		String content = mEditText.getText().toString().trim();
		if (StringUtil.isBlank(content)) {
			AppToast.show("内容不能为空！");
		} else {
			// The smsto URI carries the number and the sms_body extra prefills the text for the
			// SMS app.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+mobile));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("sms_body", content);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, "找不到可以发送短信的app，请设置短信允许发送!", Toast.LENGTH_SHORT).show();
			}
			// Records the contact right after the launch attempt, whether or not an SMS app was
			// found.
			saveInviteTask(content, sendType);
		}
		
	}

	/**
	 * Kept in a field, unlike the locals elsewhere, because onResume posts it after WeChat
	 * returns.
	 */
	private String content;
	private void sendWechat() {
		sendType = 2;
		if (!api.isWXAppInstalled()) {
			AppToast.show("未安装微信");
		} else {
			content = mEditText.getText().toString().trim();
			if (StringUtil.isBlank(content)) {
				AppToast.show("内容不能为空！");
			} else {
				// Only hands the text to WeChat; the server record waits for onResume.
				sendToWx(content);
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// 6100 is the request code the adapter uses. Result 6101 carries the chosen text, plus an
		// isDelete flag that forces a reload; 6151 only reloads.
		if(req == 6100 && res == 6101 && data != null){
			String content = data.getStringExtra("content");
			mEditText.setText(content);
			
			boolean isDelete = data.getBooleanExtra("isDelete", false);
			if (isDelete) {
				queryMessageGroupTask();
			}
		}
		if (req == 6100 && res == 6151) {
			queryMessageGroupTask();
		}
	}
	
	//保存邀约回访
	private void saveInviteTask(String content, int sendType){
		if(loading == null){
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this,loading);
		Map<String,Object> params = new HashMap<>();
		params.put("type", type_save);
		params.put("custid", custid);
		// storeid is left out of the request when the extra was absent.
		if (storeid != null) {
			params.put("storeid", storeid);
		}
		params.put("sendType", sendType);
		params.put("content", content);
		params.put("contactdate", sendtime);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.SAVE_INVITE, params, new ResultCallback() {
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
			}
			
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
				// Invite saves finish at once. Follow-up saves opened with an "invite" extra
				// finish only after updateInvite succeeds.
				if (type_save == 0) {
					AppToast.show("邀约成功！");
					// The "isShare" preference is set to true before each finish that follows a
					// successful save.
					SPUtiles.setBoolean(BirthdayMessageActivity.this, "isShare", true);
					finish();
				} else {
					AppToast.show("回访成功！");
					if (getIntent().getStringExtra("invite") != null) {
						updateInvite(getIntent().getStringExtra("detailid"));
					} else {
						SPUtiles.setBoolean(BirthdayMessageActivity.this, "isShare", true);
						finish();
					}				
				}
			}
		});
	}
	
	private void updateInvite(String detailid) {
		Map<String,Object> params = new HashMap<>();
		params.put("detailid", detailid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_INVITE_UPDATE, params, new ResultCallback() {
			
			@Override
			public void doSuccess(String result) {
				SPUtiles.setBoolean(BirthdayMessageActivity.this, "isShare", true);
				finish();
			}
			
			// On failure the screen stays open and "isShare" is not set.
			@Override
			public void doFail(String request) {
				
			}
		});
		
	}

	private void queryMessageGroupTask(){
		if(loading == null){
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this,loading);
		Map<String,Object> params = new HashMap<>();
		params.put("module", module);
		params.put("type", type);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this,token, BeauticianCommand.QUERY_MESSAGE, params, new ResultCallback() {
			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
			}
			
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
				TypeToken<List<MessageGroupInfoVO>> tt = new TypeToken<List<MessageGroupInfoVO>>() {
				};
				// The result must be a JSON array of groups; Gson maps each element to a
				// MessageGroupInfoVO.
				List<MessageGroupInfoVO> list = new Gson().fromJson(result, tt.getType());
				// clear and addAll keep the same list object the adapter reads, so
				// notifyDataSetChanged shows the new rows.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	private void saveMessageTask(int module){
		String content = mEditText.getText().toString().trim();
		if (StringUtil.isBlank(content)) {
			AppToast.show("内容不能为空！");
		} else {
			if(loading == null){
				loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
				loading.setCanceledOnTouchOutside(false);
			}
			
			WaitDialog.show(this,loading);
			Map<String,Object> params = new HashMap<>();
			params.put("module", module);
			params.put("content", content);
			String token = AppContext.getContext().getToken();
			HttpClientBase.postAsyn(this,token, BeauticianCommand.SAVE_MESSAGE, params, new ResultCallback() {
				@Override
				public void doFail(String request) {
					WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
				}
				
				@Override
				public void doSuccess(String result) {
					WaitDialog.dismiss(BirthdayMessageActivity.this,loading);
					AppToast.show("保存成功");
					// Reloads so the group list reflects the template just saved.
					queryMessageGroupTask();
				}
			});
		}
	}
	
	private class MyAdapter extends SimpleBaseAdapter<MessageGroupInfoVO> {

		public MyAdapter(Context context, List<MessageGroupInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_birthday_message;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final MessageGroupInfoVO vo = getItem(position);
			TextView mTextName = (TextView) holder.getView(R.id.item_birthday_message_text);
			// Shows each group as name and value, e.g. typename "A" with value 3 gives "A(3)".
			mTextName.setText(vo.typename+"("+vo.value+")");
			// The listener is set again on every bind because convertView is recycled, so each
			// click opens the vo of the row's current position.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MessageListActivity.class);
					// module is read at click time, so it follows the current radio selection.
					intent.putExtra("module", module);
					intent.putExtra("vo", vo);
					startActivityForResult(intent, 6100);
					
				}
			});
			return convertView;
		}
	}
	
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Wraps the text as a WeChat text object and sends it; scene 0 is the SDK's chat-session
	 * scene, so the user picks a chat to send to.
	 */
	private void sendToWx(String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = 0;

		api.sendReq(req);
	}
	/**
	 * Makes a request tag from the type and the current millis, e.g. "text" and 123456 give
	 * "text123456"; a null type gives the millis alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When the shared flag is true on return, posts the record with the stored content and
		// sendType, then clears the flag so one send is recorded once.
		if (SPApplication.isSuccess) {
			saveInviteTask(content, sendType);
		}
		SPApplication.isSuccess = false;
	}
	
}
