/*
 * Lets the user edit free text for daily-report and invite flows, with the behaviour chosen by the
 * "title" extra. init reads the intent extras and fills the editor. For daily titles it also loads
 * targets into a ViewPager of TargetGridFragment pages, and reloads them on resume or when an
 * EventBus String "成功" arrives. Confirm either posts an invite save or modify, or hands the text
 * back with result code 161. The save icon posts the text as a message, and the template button
 * opens DailyTempleteActivity, whose returned content replaces the editor text. The three posting
 * methods share one WaitDialog that is created on first use, shown before the request and
 * dismissed in both callbacks.
 */
package com.syvaren.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.daily.DailyTempleteActivity;
import com.syvaren.activity.job.daily.TargetGridFragment;
import com.syvaren.activity.job.target.TargetActivity;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.target.TargetListInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日报 邀约 回访 内容修改页面
 */
public class ModifyContentActivity extends BaseActivity {

	private EmojiconEditText et; // 编辑框
	private String title; // 名称显示
	private ViewPager viewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Incremented once per adapter built in queryTargetList and put in the high 32 bits of each
	 * item id, so page ids never repeat across adapters. FragmentPagerAdapter tags fragments by
	 * item id, so a repeated id would make it reuse the old fragment instead of calling getItem.
	 */
	private int adapterGeneration;
	/**
	 * Date string from the caller; sent as curdate or contactdate and compared as a string against
	 * target start and end dates.
	 */
	private String sendtime;
	private RelativeLayout addTargetLayout;
	/**
	 * Every target from the last query, while fragmentList holds pages only for targets whose
	 * range contains sendtime.
	 */
	private List<TargetListInfoVO> mList = new ArrayList<TargetListInfoVO>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private String custid;
	/**
	 * Defaults to 0 when the "cid" extra is absent; only modifyInviteTask sends it.
	 */
	private long cid;

	/**
	 * Created lazily by the first posting method and reused by the others.
	 */
	public WaitDialog loading = null;
	/**
	 * Request code for the template screen, which must answer with QUERY_MESSAGE_LIST_RES for its
	 * text to be taken.
	 */
	public final static int QUERY_MESSAGE_LIST_REQ = 0x01;
	public final static int QUERY_MESSAGE_LIST_RES = 0x02;
	/**
	 * Module values sent by saveMessageTask to tell daily content from invite content.
	 */
	public static final int MODULE_DAILY = 0x01;
	public static final int MODULE_INVITE = 0x02;
	public static final String TITLE = "title";
	public static final String TYPE_CONTENT = "content";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_daily;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Registration lets onEventMainThread receive String events; it is balanced by the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		sendtime = intent.getStringExtra("sendtime");
		custid = intent.getStringExtra("custid");
		cid = intent.getLongExtra("cid", 0);
		((TextView) findViewById(R.id.head_title)).setText("内容");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);

		addTargetLayout = (RelativeLayout) findViewById(R.id.addTarget);
		addTargetLayout.setOnClickListener(this);

		et = (EmojiconEditText) findViewById(R.id.id_speciality_et);
		// Text prefilled by the caller; the editor stays empty when the extra is absent.
		String content = getIntent().getStringExtra(TYPE_CONTENT);
		if (content != null) {
			et.setText(content);
		}
		String title = getIntent().getStringExtra(TITLE);  //标题名称
		this.title = title;
		
		// Daily titles load targets at once and show the entry for creating a new target.
		if(title.equals("修改日报") || title.equals("日报")){
			queryTargetList();
			addTargetLayout.setVisibility(View.VISIBLE);
		}
		
		if (title != null) {
			((TextView) findViewById(R.id.head_title)).setText(title);
			if (title.equals("日报")) {
				et.setHint("请输入您的" + title);
			} 
			else if (title.equals("邀约回访")) {
				et.setHint("请输入您的邀约内容");
			}
		}

		// Only these four titles get the template button and save icon; "今日邀约" has neither.
		if (title.equals("修改日报") || title.equals("日报") || title.equals("邀约回访") || title.equals("修改邀约")) {
			TextView head_more = (TextView) findViewById(R.id.head_more);
			head_more.setVisibility(View.VISIBLE);

			Drawable d = getResources().getDrawable(R.drawable.daily_template_icon);
			// setCompoundDrawables draws a drawable only within its bounds, so they are set here
			// to its minimum size.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			head_more.setCompoundDrawables(d, null, null, null);
			head_more.setOnClickListener(this);

			ImageView id_daily_save = (ImageView) findViewById(R.id.id_daily_save);
			id_daily_save.setVisibility(View.VISIBLE);
			id_daily_save.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			Intent intent = new Intent(this, DailyTempleteActivity.class);
			// Daily titles open the daily template list and every other title opens the invite
			// list; the chosen text comes back through onActivityResult.
			if(title.equals("日报") || title.equals("修改日报")){
				intent.putExtra("title","日报模版");
				startActivityForResult(intent, QUERY_MESSAGE_LIST_REQ);
			}
			else{
				intent.putExtra("title","邀约模版");
				startActivityForResult(intent, QUERY_MESSAGE_LIST_REQ);
			}
			break;
		case R.id.confirm_btn:
			// 点击提交按钮之后，内容回传到父级layout里，然后接口创建或者编辑
			String result = et.getText().toString();
			Intent i = new Intent();
			i.putExtra("content", result);
			// "今日邀约" and "修改邀约" post to the server, while any other title returns the text to the
			// caller with result code 161. finish follows in all three branches without waiting
			// for the request callbacks.
			if(title.equals("今日邀约")){
				saveInviteTask();
			}
			else if(title.equals("修改邀约")){
				modifyInviteTask();
			}
			else
				setResult(161, i);
			finish();
			break;
		case R.id.id_daily_save: // 日报 保存
			saveMessageTask();
			break;
		case R.id.addTarget: // 添加新的目标

			// Started without a result; new targets appear through the reload in onResume or the
			// EventBus event.
			Intent addTargetIntent = new Intent(this, TargetActivity.class);
			addTargetIntent.putExtra("title", "创建目标");
			startActivity(addTargetIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code, result code and non-null data must all match; any other return leaves the
		// editor untouched.
		if (requestCode == QUERY_MESSAGE_LIST_REQ && resultCode == QUERY_MESSAGE_LIST_RES && data != null) {

			String content = data.getStringExtra("content");
			et.setText(content);

		} 
	}

	private void saveMessageTask() {
		String content = et.getText().toString().trim();
		// Blank content is rejected with a toast before the dialog is shown or any request is
		// sent.
		if (StringUtil.isBlank(content)) {
			AppToast.show("内容不能为空！");
			return;
		}

		if (loading == null) {
			loading = DialogHelper.getWaitDialog(ModifyContentActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(ModifyContentActivity.this, loading);

		Map<String, Object> _params = new HashMap<String, Object>();
		// Only daily and invite titles set a module. Under any other title, the request goes
		// without it.
		if(title.equals("日报") || title.equals("修改日报") ){
			_params.put("module", MODULE_DAILY);
		}
		else if(title.equals("今日邀约") || title.equals("邀约回访") || title.equals("修改邀约")){
			_params.put("module", MODULE_INVITE);
		}
		_params.put("content", content);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(ModifyContentActivity.this, token, BeauticianCommand.SAVE_MESSAGE, _params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						// Both callbacks dismiss the dialog; a failure shows no message here.
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
						AppToast.show("保存成功！");
					}

					@Override
					public void doFail(String error) {
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
					}
				});
	}
	
	/**
	 * Unlike saveMessageTask, it does no blank check; it sends type 0, sendType 0, the customer id
	 * and sendtime as the contact date.
	 */
	private void saveInviteTask() {
		String content = et.getText().toString().trim();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(ModifyContentActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(ModifyContentActivity.this, loading);

		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("type", 0);
		_params.put("custid",custid);
		_params.put("content", content);
		_params.put("contactdate", sendtime);
		_params.put("sendType", 0);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(ModifyContentActivity.this, token, BeauticianCommand.SAVE_INVITE, _params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
						AppToast.show("邀约成功！");
					}

					@Override
					public void doFail(String error) {
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
					}
				});
	}
	
	/**
	 * Sends only the invite id and the trimmed content.
	 */
	private void modifyInviteTask() {
		String content = et.getText().toString().trim();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(ModifyContentActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(ModifyContentActivity.this, loading);

		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("cid", cid);   
		_params.put("content", content);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(ModifyContentActivity.this, token, BeauticianCommand.MODIFY_INVITE, _params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
						AppToast.show("修改成功！");
					}

					@Override
					public void doFail(String error) {
						WaitDialog.dismiss(ModifyContentActivity.this, loading);
					}
				});
	}

	/**
	 * Posts sendtime as curdate, parses the JSON array reply into TargetListInfoVO items and
	 * rebuilds the ViewPager pages from them.
	 */
	private void queryTargetList() {

		Map<String, Object> _params = new HashMap<String, Object>();
		_params.put("curdate", sendtime);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(ModifyContentActivity.this, token, BeauticianCommand.QUERY_TARGET_LIST, _params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds TargetListInfoVO objects rather than plain maps.
						TypeToken<List<TargetListInfoVO>> token = new TypeToken<List<TargetListInfoVO>>() {
						};
						List<TargetListInfoVO> vo = new Gson().fromJson(result, token.getType());
						mList.clear();
						mList.addAll(vo);

						// Pages are rebuilt from scratch on every reply.
						fragmentList.clear();

						// 只保留时间段包含 sendtime 的目标
						for (int i = 0; i < mList.size(); i++) {

							// Both bounds are inclusive string comparisons: a sendtime equal to
							// enddate gives compareTo 0 and is kept. This matches date order only
							// while all three strings share one fixed-width format.
							if (sendtime.compareTo(mList.get(i).startdate) >= 0 
									&& sendtime.compareTo(mList.get(i).enddate) <= 0) {
									Bundle data1 = new Bundle();
									data1.putString("tid",mList.get(i).tid);
									SPApplication.sendtime = sendtime;
									data1.putInt("toModify", 0);
									TargetGridFragment custom = new TargetGridFragment();
									custom.setArguments(data1);
									fragmentList.add(custom);
							}

						}
						viewPager = (ViewPager) findViewById(R.id.id_daily_viewpager);
						// The pager is made visible once a target matches; this code never hides
						// it again.
						if (fragmentList.size() > 0) {
							viewPager.setVisibility(View.VISIBLE);
						}

						try {
							// Example: the first adapter gives position 1 the id (1 << 32) | 1 =
							// 4294967297, and the second gives (2 << 32) | 1 = 8589934593.
							// generation is a long, so the shift does not overflow.
							final long generation = ++adapterGeneration;
							mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
								@Override
								public long getItemId(int position) {
									return (generation << 32) | position;
								}
								@Override
								public int getCount() {
									return fragmentList.size();
								}

								@Override
								public Fragment getItem(int arg0) {
									return fragmentList.get(arg0);
								}
							};

							viewPager.setAdapter(mAdapter);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doFail(String error) {
					}
				});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume for daily titles makes targets created in TargetActivity show
		// up on return.
		if(title.equals("修改日报") || title.equals("日报")){
			queryTargetList();
		}

	}
	
	// EventBus 活动界面的响应
			public void onEventMainThread(String string) {
				// EventBus delivers String events here on the main thread; only "成功" triggers a
				// reload.
				if (string.equals("成功")) {
					queryTargetList();
				} 
			}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
