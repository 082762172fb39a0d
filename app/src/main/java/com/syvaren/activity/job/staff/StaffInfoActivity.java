/*
 * Shows one staff member's profile, fetched by the "beautid" intent extra, and lets the user edit
 * its fields in place. init wires the views and starts two asynchronous requests: the group query
 * fills grouplist, and the staff query fills vo and calls updateView, which binds the text and the
 * row click listeners. An edit made through a picker dialog, the store window or a child activity
 * writes into vo and calls modifyStaffInfoTask, which posts the editable fields and then
 * re-queries so the screen shows the server's state. A header button shares a recommendation
 * webpage to a WeChat chat, and finish reports saved edits to the caller.
 */
package com.syvaren.activity.job.staff;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.MyScrollView;
import com.syvaren.view.window.StoreSelectWindow;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.staff.GroupListVo;
import com.syvaren.vo.staff.StaffInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as MyScrollView's scroll listener, so the floating name can follow the scroll
 * position.
 */
public class StaffInfoActivity extends BaseActivity implements
		MyScrollView.OnScrollListener {

	private TextView nameText;

	private TextView topNameText;

	private MyScrollView mScrollView;

	/**
	 * Staff record from the last successful query, or the copy returned by the position editor. It
	 * is null until the first query returns, and every editor changes it directly before posting
	 * it back.
	 */
	private StaffInfoVO vo;

	private String beautid;

	/**
	 * Groups from the server, filled by queryGroupList. The group dialog lists their names in this
	 * order and maps a chosen name back to its id.
	 */
	private List<GroupListVo> grouplist = new ArrayList<GroupListVo>();

	/**
	 * Group id chosen in the group dialog. 0 means none has been chosen, and then
	 * modifyStaffInfoTask leaves groupid out of the request.
	 */
	private int groupId = 0;

	/**
	 * Stores offered in the store window. It is set only for a master account, which is also the
	 * only case where updateView makes the store row clickable.
	 */
	private List<StoreInfoVO> storeList;

	private StoreSelectWindow mWindow = null;

	/**
	 * Position code passed to the latest showStoreWindow call, read by the window's listener when
	 * a store is picked.
	 */
	private String mWindowPosition;

	/**
	 * Set after a successful save so finish returns result 7052 to the caller.
	 */
	private boolean isModified = false;

	/**
	 * Link and title text sent in the WeChat share.
	 */
	private static final String RECOMMEND_URL = "http://www.recommend.example";
	private static final String RECOMMEND_TITEL = "我向您推荐【美业最专业、最智能化店务系统】，点击即可下载！";

	private IWXAPI api;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_staff_info;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Registers with WeChat first, so api is ready before the share button can be tapped.
		regToWx();
		mScrollView = (MyScrollView) findViewById(R.id.id_staffInfo_scrollView);
		nameText = (TextView) findViewById(R.id.id_staffInfo_name);
		topNameText = (TextView) findViewById(R.id.id_staffInfo_name_top);
		mScrollView.setOnScrollListener(this);
		// Every layout pass repositions topNameText, since a new layout would put it back at its
		// layout position and undo onScroll.
		findViewById(R.id.id_staffInfo_parent_layout)
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							public void onGlobalLayout() {
								onScroll(mScrollView.getScrollY());
							}
						});
		findViewById(R.id.navBack).setOnClickListener(this);
		TextView filter = (TextView) findViewById(R.id.head_more);
		filter.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.staff_info_share2);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		filter.setCompoundDrawables(drawable, null, null, null);
		filter.setOnClickListener(this);
		beautid = getIntent().getStringExtra("beautid");
		CircleImageView headImage = (CircleImageView) findViewById(R.id.id_staffInfo_head);
		// Appending the current time as a query string makes each URL unique, so Picasso fetches
		// the head image again instead of reusing a cached copy.
		Picasso.with(this).load(AppUtil.getBeautyHeadImgUrl(beautid) + "?" + System.currentTimeMillis())
				.error(R.drawable.my_head)
				.placeholder(R.drawable.my_head).into(headImage);
		SPApplication app = AppContext.getContext();
		if (AppUtil.isMaster()) {
			storeList = app.getUserVO().storeList;
		}
		// Both requests run asynchronously and independently; updateView runs only when the staff
		// query returns.
		queryGroupList();
		queryStaffInfoTask();
	}

	@Override
	public void onScroll(int scrollY) {
		// Keeps the top copy of the name at the real name's position until the page scrolls past
		// it, then pins it at the visible top. With nameText at top 300, scrollY 120 gives 300 and
		// scrollY 450 gives 450.
		int mBuyLayout2ParentTop = Math.max(scrollY, nameText.getTop());
		topNameText.layout(0, mBuyLayout2ParentTop, topNameText.getWidth(),
				mBuyLayout2ParentTop + topNameText.getHeight());
	}

	/**
	 * Fills every row from vo and only then attaches the row click listeners, so no row editor can
	 * open before vo exists. It runs again after each save through queryStaffInfoTask.
	 */
	private void updateView() {

		nameText.setText(vo.beautname);
		topNameText.setText(vo.beautname);

		((TextView) findViewById(R.id.id_staffInfo_jobno)).setText(vo.jobno);
		((TextView) findViewById(R.id.id_staffInfo_beautname))
				.setText(vo.beautname);
		((TextView) findViewById(R.id.id_staffInfo_sex)).setText(vo.sex == 0 ? "女"
				: "男");
		((TextView) findViewById(R.id.id_staffInfo_birthday))
				.setText(vo.birthday);
		((TextView) findViewById(R.id.id_staffInfo_mobile)).setText(vo.mobile);
		((TextView) findViewById(R.id.id_staffInfo_isappointment))
				.setText(vo.isappointment == 0 ? "是" : "否");
		// Hours are stored as decimals, with .5 meaning half past: 9.0 prints as "9:00" and 9.5 as
		// "9:30". A value with any other fraction leaves the text unchanged.
		if (String.valueOf(vo.onduty).contains(".0")) {
			((TextView) findViewById(R.id.id_staffInfo_onduty)).setText(String
					.valueOf(vo.onduty).replace(".0", ":00"));
		} else if (String.valueOf(vo.onduty).contains(".5")) {
			((TextView) findViewById(R.id.id_staffInfo_onduty)).setText(String
					.valueOf(vo.onduty).replace(".5", ":30"));
		}
		if (String.valueOf(vo.offduty).contains(".0")) {
			((TextView) findViewById(R.id.id_staffInfo_offduty)).setText(String
					.valueOf(vo.offduty).replace(".0", ":00"));
		} else if (String.valueOf(vo.offduty).contains(".5")) {
			((TextView) findViewById(R.id.id_staffInfo_offduty)).setText(String
					.valueOf(vo.offduty).replace(".5", ":30"));
		}
		((TextView) findViewById(R.id.id_staffInfo_entrytime))
				.setText(vo.entrytime);
		((TextView) findViewById(R.id.id_staffInfo_experience)).setText(vo.experience + "年");
		((TextView) findViewById(R.id.id_staffInfo_speciality))
				.setText(vo.speciality);
		((TextView) findViewById(R.id.id_staffInfo_iscross))
				.setText(vo.iscross == 0 ? "不允许" : "允许");
		((TextView) findViewById(R.id.id_staffInfo_status))
				.setText(vo.status == 0 ? "在职" : "离职");
		((TextView) findViewById(R.id.id_staffInfo_store)).setText(vo.storename);
		((TextView) findViewById(R.id.id_staffInfo_group)).setText(vo.groupname);
		// The position code is shown as the matching name from positionAllList. If nothing
		// matches, the position row keeps its previous text.
		for (BaseKeyValueInfoVO infoVO : vo.positionAllList) {
			if (infoVO.id.equals(vo.position)) {
				((TextView) findViewById(R.id.id_staffInfo_position)).setText(infoVO.name);
				break;
			}
		}

		findViewById(R.id.id_staffInfo_jobno_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_beautname_layout)
				.setOnClickListener(this);
		findViewById(R.id.id_staffInfo_position_layout)
				.setOnClickListener(this);
		findViewById(R.id.id_staffInfo_isappointment_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_iscross_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_onduty_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_offduty_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_status_layout).setOnClickListener(this);
		findViewById(R.id.id_staffInfo_group_layout).setOnClickListener(this);
		// Only a master account can move staff between stores. Other accounts lose the row's click
		// listener and its compound drawable.
		if (AppUtil.isMaster()) {
			findViewById(R.id.id_staffInfo_store_layout).setOnClickListener(this);
		} else {
			findViewById(R.id.id_staffInfo_store_layout).setOnClickListener(null);
			((TextView) findViewById(R.id.id_staffInfo_store)).setCompoundDrawables(null, null, null, null);
		}
		// The position type decides which of the store, appointment and cross rows are shown: type
		// 0 hides all three, type 1 shows only the store row, and type 2 shows all three.
		switch (getPositionType(vo.position)) {
			case 0:
				setTypeVisible(View.GONE, View.GONE, View.GONE);
				break;
			case 1:
				setTypeVisible(View.VISIBLE, View.GONE, View.GONE);
				break;
			case 2:
				setTypeVisible(View.VISIBLE, View.VISIBLE, View.VISIBLE);
				break;
			default:
				break;
		}
	}

	/**
	 * Maps a position code to the type used for row visibility and store selection. The two codes
	 * under 13/14 give type 1 and the seven listed next give type 2. The explicitly listed codes
	 * and any unlisted code give 0.
	 */
	private int getPositionType(String position) {
		int type = 0;
		switch (position) {

			case "MRZW14":
			case "MRZW13":
				type = 1;
				break;

			case "MRZW02":
			case "MRZW03":
			case "MRZW11":
			case "MRZW04":
			case "MRZW06":
			case "MRZW07":
			case "MRZW08":
				type = 2;
				break;

			case "MRZW05":
				return 0;

			case "MRZW12":
				return 0;

			case "MRZW10":
				return 0;

			case "MRZW09":
				return 0;
		}
		return type;
	}

	/**
	 * Each argument is a View visibility constant applied to its row's layout.
	 */
	private void setTypeVisible(int storeVisible, int appointVisible, int crossVisible) {
		findViewById(R.id.id_staffInfo_store_layout).setVisibility(storeVisible);
		findViewById(R.id.id_staffInfo_isappointment_layout).setVisibility(appointVisible);
		findViewById(R.id.id_staffInfo_iscross_layout).setVisibility(crossVisible);
	}

	@Override
	public void finish() {
		// 7052 tells the calling screen that a save succeeded. With no successful save the result
		// is left unset.
		if (isModified) {
			setResult(7052);
		}
		super.finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.head_more:
				// Sharing needs the WeChat app; without it only a toast is shown.
				if (!api.isWXAppInstalled()) {
					AppToast.show("未安装微信");
					return;
				} else {
					sendToWx();
				}
				break;
			case R.id.id_staffInfo_jobno_layout:
				// Request codes 141 and 142 tell onActivityResult which field the returned text
				// belongs to.
				modifyText("工号", vo.jobno, 141);
				break;
			case R.id.id_staffInfo_beautname_layout:
				modifyText("姓名", vo.beautname, 142);
				break;
			case R.id.id_staffInfo_position_layout: {
				// The position editor gets the whole record and returns an edited copy under
				// request 7053.
				Intent intent = new Intent(this, ModifyStaffInfoAcivity.class);
				intent.putExtra("vo", vo);
				startActivityForResult(intent, 7053);
				break;
			}
			case R.id.id_staffInfo_group_layout: {
				// The dialog items are the group names in grouplist order. If the group query has
				// not succeeded, the list is empty.
				CharSequence[] items = new CharSequence[grouplist.size()];
				for (int i = 0; i < grouplist.size(); i++) {
					items[i] = grouplist.get(i).groupname;
				}
				chooseItem(items, R.id.id_staffInfo_group);
				break;
			}
			case R.id.id_staffInfo_store_layout:
				showStoreWindow(vo.position);
				break;
			case R.id.id_staffInfo_onduty_layout:
				// Both time rows open the same picker; textViewId selects which vo field the
				// confirmed value is written to.
				setDutetimes(vo.onduty, R.id.id_staffInfo_onduty);
				break;
			case R.id.id_staffInfo_offduty_layout:
				setDutetimes(vo.onduty, R.id.id_staffInfo_offduty);
				break;
			case R.id.id_staffInfo_isappointment_layout: {
				CharSequence[] items = {"是", "否"};
				chooseItem(items, R.id.id_staffInfo_isappointment);
				break;
			}
			case R.id.id_staffInfo_iscross_layout: {
				CharSequence[] items = {"不允许", "允许"};
				chooseItem(items, R.id.id_staffInfo_iscross);
				break;
			}
			case R.id.id_staffInfo_status_layout: {
				CharSequence[] items = {"在职", "离职"};
				chooseItem(items, R.id.id_staffInfo_status);
				break;
			}
		}
	}

	//获取美业分组列表
	private void queryGroupList() {
		String token = AppContext.getContext().getToken();
		// On success the list is replaced rather than appended to. On failure the previous
		// contents stay.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_GROUP, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				TypeToken<List<GroupListVo>> token = new TypeToken<List<GroupListVo>>() {
				};
				Gson gson = new Gson();
				List<GroupListVo> list = gson.fromJson(result, token.getType());
				grouplist.clear();
				grouplist.addAll(list);
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	private void showStoreWindow(final String positon) {
		// The window is created once and its click listener saves the position from the latest
		// call.
		mWindowPosition = positon;
		if (mWindow == null) {
			mWindow = new StoreSelectWindow(this, storeList);
			mWindow.setItemClickListener(new StoreSelectWindow.ItemClickListener() {

				@Override
				public void onClick(String tag, String description) {
					// Position and store are written together, then the whole record is saved.
					vo.position = mWindowPosition;
					vo.storeid = tag;
					modifyStaffInfoTask();
				}
			});
		}
		// Type 1 positions call setSelectType(false) and pre-check the staff's current store.
		// Other types call setSelectType(true) with no pre-check.
		if (getPositionType(positon) == 1) {
			mWindow.setSelectType(false);
			mWindow.setChecked(vo.storeid);
		} else {
			mWindow.setSelectType(true);
		}
		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * The child screen receives the current text and the title; its reply arrives in
	 * onActivityResult under intentCode.
	 */
	private void modifyText(String title, String content, int intentCode) {
		Intent intent = new Intent(this, ModifyContentActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("title", title);
		startActivityForResult(intent, intentCode);
	}

	/**
	 * Lists vo.positionList in a dialog. For a master account, picking a position of type 1 or 2
	 * opens the store window so a store is chosen before saving, while type 0 clears storeid and
	 * saves at once. Other accounts save the position without touching the store.
	 */
	private void positionChooseItem() {
		AlertDialog confirmDialog = new AlertDialog.Builder(this)
				.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, vo.positionList) {

					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}

					@Override
					public View getItemView(int position, View convertView, ViewHolder holder) {
						// Here vo is the list item, which shadows the activity's record.
						BaseKeyValueInfoVO vo = getItem(position);
						TextView nameText = (TextView) holder.getView(android.R.id.text1);
						nameText.setText(vo.name);
						return convertView;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isMaster = AppUtil.isMaster();
						if (isMaster) {
							if (getPositionType(vo.positionList.get(which).id) != 0) {
								showStoreWindow(vo.positionList.get(which).id);
								return;
							}
							vo.storeid = "";
							vo.position = vo.positionList.get(which).id;
						} else {
							vo.position = vo.positionList.get(which).id;
						}
						modifyStaffInfoTask();
					}
				}
				).create();
		confirmDialog.show();
	}

	private void chooseItem(final CharSequence[] items, final int textViewId) {
		AlertDialog confirmDialog = new AlertDialog.Builder(this)
				.setItems(items, new DialogInterface.OnClickListener() {
					// The label is updated before the save. If the save fails, the re-query
					// redraws the row from the server.
					public void onClick(DialogInterface dialog, int item) {
						switch (textViewId) {
							case R.id.id_staffInfo_group:
								if (grouplist.size() > 0) {
									for (int i = 0; i < grouplist.size(); i++) {
										// With duplicate group names the last matching group's id
										// wins, because the loop does not stop at a match.
										if (items[item].equals(grouplist.get(i).groupname)) {
											groupId = grouplist.get(i).groupid;
										}
									}
								}
								break;
							case R.id.id_staffInfo_isappointment:
								// The chosen index is stored as the value, so the item order in
								// onClick must match updateView's mapping. Index 0 is "是" for
								// isappointment, "不允许" for iscross and "在职" for status.
								vo.isappointment = item;
								break;
							case R.id.id_staffInfo_iscross:
								vo.iscross = item;
								break;
							case R.id.id_staffInfo_status:
								vo.status = item;
								break;
						}
						((TextView) findViewById(textViewId)).setText(items[item]);
						modifyStaffInfoTask();
					}
				}).create();
		confirmDialog.show();
	}

	/**
	 * Index and label from the time picker, shared by both time dialogs. txt3 is cleared each time
	 * a picker opens.
	 */
	private int mSeletedIndex3;
	private String txt3;

	/**
	 * Builds a picker of half-hour labels. On confirm, it turns the chosen label back into vo's
	 * decimal hour and saves.
	 */
	private void setDutetimes(double value, final int textViewId) {
		txt3 = null;
		final List<String> stringList = new ArrayList<String>();
		// Steps of 0.5 add exactly in double, giving 49 labels from "0:00" to "24:00". Picker
		// index n stands for n/2 hours, so index 19 is "9:30".
		for (double i = 0; i <= 24; i += 0.5) {
			if (String.valueOf(i).contains(".0")) {
				stringList.add("" + String.valueOf(i).replace(".0", ":00"));
			} else if (String.valueOf(i).contains(".5")) {
				stringList.add("" + String.valueOf(i).replace(".5", ":30"));
			}
		}
		NumberPicker valuePicker = new NumberPicker(this);
		valuePicker.setMinValue(0);
		valuePicker.setMaxValue(stringList.size() - 1);
		for (int y = 0; y < stringList.size(); y++) {
			if (stringList.get(y).equals("" + value)) {
				valuePicker.setValue(y);
			}
		}
		final String[] strings = new String[stringList.size()];
		valuePicker.setDisplayedValues(stringList.toArray(strings));
		valuePicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
											  int newVal) {
						// Only the index is recorded here; the label is taken when scrolling
						// settles.
						mSeletedIndex3 = newVal;
					}
				});
		valuePicker.setOnScrollListener(new NumberPicker.OnScrollListener() {

			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				switch (scrollState) {
					case SCROLL_STATE_IDLE:
						// The label is read only when scrolling stops, so txt3 holds the last
						// settled value; it stays null until the user scrolls in this picker.
						txt3 = (stringList.toArray(strings))[mSeletedIndex3];
						break;
					default:
						break;
				}

			}
		});
		AlertDialog confirmDialog = new AlertDialog.Builder(this)
				.setView(valuePicker)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing chosen yet
						if (txt3 == null) {
							return;
						}
						switch (textViewId) {
							case R.id.id_staffInfo_onduty:
								// Reverses the display format: "9:30" becomes 9.5 and "9:00"
								// becomes 9.0.
								if (txt3.contains(":00")) {
									vo.onduty = Double.parseDouble(txt3.replace(":00", ".0"));
								} else if (txt3.contains(":30")) {
									vo.onduty = Double.parseDouble(txt3.replace(":30", ".5"));
								}
								break;
							case R.id.id_staffInfo_offduty:
								if (txt3.contains(":00")) {
									vo.offduty = Double.parseDouble(txt3.replace(":00", ".0"));
								} else if (txt3.contains(":30")) {
									vo.offduty = Double.parseDouble(txt3.replace(":30", ".5"));
								}
								break;
						}
						if (txt3 != null) {
							((TextView) findViewById(textViewId)).setText(txt3);
							modifyStaffInfoTask();
						}
					}
				}).setNegativeButton("取消", null).create();
		confirmDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 161 is the result code under which the content editor returns its text in the "content"
		// extra. Any other result code, such as a cancel, changes nothing.
		if (requestCode == 142 && resultCode == 161 && data != null) {
			vo.beautname = data.getStringExtra("content");
			((TextView) findViewById(R.id.id_staffInfo_beautname))
					.setText(vo.beautname);
			modifyStaffInfoTask();
		}
		if (requestCode == 141 && resultCode == 161 && data != null) {
			vo.jobno = data.getStringExtra("content");
			((TextView) findViewById(R.id.id_staffInfo_jobno))
					.setText(vo.jobno);
			modifyStaffInfoTask();
		}
		// The returned record replaces vo entirely, so whatever the position editor changed is
		// saved together with the other fields.
		if (requestCode == 7053 && resultCode == 7054 && data != null) {
			vo = (StaffInfoVO) data.getSerializableExtra("vo");
			modifyStaffInfoTask();
		}
	}

	private void queryStaffInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautid", beautid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_STAFF_INFO,
				params, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String result) {
						TypeToken<StaffInfoVO> token = new TypeToken<StaffInfoVO>() {
						};
						Gson gson = new Gson();
						// Replacing vo and redrawing means any local edit not yet saved is
						// overwritten by the server's copy.
						vo = gson.fromJson(result, token.getType());
						updateView();
					}

					@Override
					public void doFail(String request) {
					}
				});
	}

	/**
	 * Posts every editable field from vo in one request, not just the one that changed. Both
	 * outcomes re-query the record, so the screen ends up matching the server; only success marks
	 * the screen as modified.
	 */
	private void modifyStaffInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautid", beautid);
		params.put("jobno", vo.jobno);
		params.put("beautname", vo.beautname);
		params.put("position", vo.position);
		params.put("isappointment", vo.isappointment);
		params.put("iscross", vo.iscross);
		params.put("onduty", vo.onduty);
		params.put("offduty", vo.offduty);
		params.put("status", vo.status);
		params.put("storeid", vo.storeid);
		if (groupId != 0) {
			params.put("groupid", groupId);
		}
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.MODIFY_STAFF_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				queryStaffInfoTask();
				isModified = true;
			}

			@Override
			public void doFail(String request) {
				queryStaffInfoTask();
			}
		});
	}

	/**
	 * 向微信注册
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		// 将该app注册到微信
		api.registerApp("WX_APP_ID_PLACEHOLDER");
	}

	/**
	 * 发送消息到微信
	 */
	private void sendToWx() {
		// The description needs the staff record, so sharing does nothing until the first query
		// returns.
		if (vo == null) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = RECOMMEND_URL;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		// The title starts with the logged-in user's name, not the viewed staff member's; the
		// description carries the staff login name.
		msg.title = AppContext.getContext().getUserVO().beautname + RECOMMEND_TITEL;
		msg.description = "亲，您的登录帐号" + vo.loginname;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// WXSceneSession sends the page to a chat session.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * 生成微信请求的唯一标识
	 */
	private String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so each request gets a distinct
		// transaction tag such as "webpage" followed by the millisecond count. A null type gives
		// the bare time.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
