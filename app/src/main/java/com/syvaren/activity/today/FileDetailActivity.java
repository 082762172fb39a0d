/*
 * Shows and edits one care-log record, named by the "detailid" extra, together with up to four
 * attached images. When detailid is present, init binds the editors and an image grid of four
 * slots, then requests the sales-status options and the record. The record response fills the
 * fields and leaves only the review editor matching the user's role enabled. Review texts are
 * saved one at a time with a module number, or all together with the dates and status. Image slots
 * lead to upload (album or camera) or to a viewer that can ask for deletion, and both re-query the
 * record to refresh the grid. One lazily created wait dialog is shared by every request that shows
 * one.
 */
package com.syvaren.activity.today;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.activity.custom.PrivacyListActivity;
import com.syvaren.activity.job.daily.DailyTempleteActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.UpEvent;
import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.files.FileDetailInfoVO;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDetailActivity extends MPermissionsActivity{

	/**
	 * Request code for every DailyTempleteActivity launch. onActivityResult reads the "content"
	 * extra only when it comes back with QUERY_MESSAGE_LIST_RES.
	 */
	public static final int QUERY_MESSAGE_LIST_REQ = 1;
	public static final int QUERY_MESSAGE_LIST_RES = 2;

	/**
	 * Sent as "detailid" by the query, whole-record save and image upload. When it is blank, init
	 * leaves the editors, grid and permission helper unset.
	 */
	private String detailid;
	/**
	 * Id of the chosen sales status. It is taken from the record on first load or from the status
	 * dialog, and sent only by saveFileDetailTask.
	 */
	private String salesstatus;
	/**
	 * Options for the status dialog, appended by getListTask. Until that response arrives the
	 * dialog has no rows.
	 */
	private List<BaseKeyValueInfoVO> salesstatusList = new ArrayList<BaseKeyValueInfoVO>();
	/**
	 * nexttime1 and nexttime2 hold year-month-day strings with month and day not zero-padded when
	 * set by the picker. They are seeded from the record on first load and parsed back by
	 * nexttimeChooseItem.
	 */
	private String nexttime1;
	private String nexttime2;
	/**
	 * Value of the date being edited at the moment its picker opened, written back if the picker
	 * is cancelled.
	 */
	private String choosedDate;
	private EditText effectText;
	private EditText reactionText;
	private EditText suggestText;
	private EditText examcontentText;
	private EditText gwexamcontentText;
	private EditText jlexamcontentText;
	private EditText lbexamcontentText;
	/**
	 * Backing list of the image grid, kept at four entries. An entry with a blank id is an empty
	 * upload slot.
	 */
	private List<ImageURLInfoVO> mList = new ArrayList<ImageURLInfoVO>();
	private MyAdapter mAdapter;
	private NoScrollGridView mGridView;
	private CheckPermission checkPermission;
	/**
	 * Created by the first request that needs it and reused afterwards. Every callback dismisses
	 * this same instance, so when requests overlap, the first to finish closes it.
	 */
	public WaitDialog loading = null;

	/**
	 * boolean 变量 flag ，true 写日志模块
	 */
	private boolean flag;
	/**
	 * Picks the editor that receives a template result: 1 suggestText, 2 examcontentText, 3
	 * gwexamcontentText, 4 jlexamcontentText, 5 lbexamcontentText.
	 */
	private int inlogo = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_file_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView)findViewById(R.id.head_title)).setText("护理日志");
		// Click listeners are attached before the detailid check, so the buttons respond even when
		// no record is loaded.
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_filedetail_nexttime_layout).setOnClickListener(this);
		findViewById(R.id.id_invite_nexttime_layout).setOnClickListener(this);
		findViewById(R.id.id_filedetail_save).setOnClickListener(this);
		findViewById(R.id.custom_info).setOnClickListener(this);
		findViewById(R.id.id_filedetail_six_layout).setOnClickListener(this);
		findViewById(R.id.id_filedetail_context_layout).setOnClickListener(this);
		findViewById(R.id.muban).setOnClickListener(this);//日志模板
		findViewById(R.id.id_daily_save).setOnClickListener(this);//写日志保存

		findViewById(R.id.cmuban).setOnClickListener(this);//顾问模板
		findViewById(R.id.id_dailydz_save).setOnClickListener(this);//店长

		findViewById(R.id.dmuban).setOnClickListener(this);
		findViewById(R.id.id_dailycon_save).setOnClickListener(this);//顾问

		findViewById(R.id.jmuban).setOnClickListener(this);
		findViewById(R.id.id_dailyjl_save).setOnClickListener(this);//经理

		findViewById(R.id.lmuban).setOnClickListener(this);
		findViewById(R.id.id_dailylb_save).setOnClickListener(this);//老板

		detailid = getIntent().getStringExtra("detailid");
		if(!StringUtil.isBlank(detailid)) {
			effectText = (EditText)findViewById(R.id.id_filedetail_effect);
			reactionText = (EditText)findViewById(R.id.id_filedetail_reaction);
			suggestText = (EditText)findViewById(R.id.id_filedetail_suggest);
			examcontentText =(EditText) findViewById(R.id.id_filedetail_examcontent);
			gwexamcontentText = (EditText) findViewById(R.id.id_filedetail_gwexamcontent);
			jlexamcontentText = (EditText) findViewById(R.id.id_jlfiledetail_examcontent);
			lbexamcontentText = (EditText) findViewById(R.id.id_lbfiledetail_examcontent);

			// Four placeholder entries give the grid four upload slots before the record arrives.
			// update later overwrites them in place.
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
			mGridView = (NoScrollGridView)findViewById(R.id.id_filedetail_grid);
			mAdapter = new MyAdapter(this, mList);
			mGridView.setAdapter(mAdapter);
			// Both requests are asynchronous and their responses may arrive in either order. The
			// status list is only read when the dialog opens, so order does not matter for
			// display.
			getListTask();
			queryFileDetailTask(true);
			// Asks for phone-state, storage and camera permissions up front with request code 1.
			requestPermission(new String [] {Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},1);
			// Used only for the camera on API 24 and above. A grant takes the photo at once, and a
			// refusal shows a toast.
			checkPermission = new CheckPermission(this) {
				@Override
				public void permissionSuccess() {
					CropImageUtils.getInstance().takePhoto(FileDetailActivity.this);
				}

				@Override
				public void negativeButton() {
					Toast.makeText(FileDetailActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
				}
			};
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.custom_info:
				Intent intent = new Intent(this, CustomDetailActivity.class);
				intent.putExtra("custid", getIntent().getStringExtra("custid"));
				startActivity(intent);
				break;
			case R.id.id_filedetail_nexttime_layout:	// 下次预计时间
				// Type "1" edits nexttime1 and its label. Type "2" edits nexttime2 and its label.
				nexttimeChooseItem("1");
				break;
			case R.id.id_invite_nexttime_layout:	// 次卡到期时间
				nexttimeChooseItem("2");
				break;
			case R.id.id_filedetail_save:
				saveFileDetailTask();
				break;
			case R.id.id_filedetail_six_layout:
				// Only manager, consultant or master roles may open the status dialog. Other roles
				// get a toast.
				if(AppUtil.isManager() || AppUtil.isConsultant()||AppUtil.isMaster()) {
					salesstatusChooseItem();
				} else {
					Toast.makeText(this, "该角色无权限修改六期状态！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.id_filedetail_context_layout:
				intent = new Intent(this, PrivacyListActivity.class);
				intent.putExtra("custid", getIntent().getStringExtra("custid"));
				startActivity(intent);
				break;
			case R.id.muban:	//日志模板
				// Setting flag makes onActivityResult treat the next result as a template pick
				// rather than an image result.
				flag = true;
				inlogo = 1;
				Intent in = new Intent(this, DailyTempleteActivity.class);
				in.putExtra("title","护理模版");
				startActivityForResult(in,QUERY_MESSAGE_LIST_REQ);
				break;
			case R.id.id_daily_save:	//保存日志  “1”护理模板
				String content = suggestText.getText().toString().trim();
				// Each review save button sends its trimmed editor text with its own module
				// number: 3 suggest, 4 consultant editor, 5 examcontent, 6 jl editor, 7 lb editor.
				saveMessageTask(content,3);
				break;

			case R.id.cmuban:	//顾问模版
				flag = true;
				inlogo = 3;
				Intent intent4 = new Intent(this, DailyTempleteActivity.class);
				intent4.putExtra("title","顾问批阅");
				startActivityForResult(intent4,QUERY_MESSAGE_LIST_REQ);
				break;
			case R.id.id_dailycon_save:	//保存顾问  “3”顾问模板
				String content1 = gwexamcontentText.getText().toString().trim();
				saveMessageTask(content1,4);
				break;

			case R.id.dmuban:
				flag = true;
				inlogo = 2;
				Intent intent1 = new Intent(this, DailyTempleteActivity.class);
				intent1.putExtra("title","店长批阅");
				startActivityForResult(intent1,QUERY_MESSAGE_LIST_REQ);
				break;
			case R.id.id_dailydz_save:	//保存店长 "2"店长模板
				String content2 = examcontentText.getText().toString().trim();
				saveMessageTask(content2,5);
				break;

			case R.id.jmuban:
				flag = true;
				inlogo = 4;
				Intent intent2 = new Intent(this, DailyTempleteActivity.class);
				intent2.putExtra("title","经理批阅");
				startActivityForResult(intent2,QUERY_MESSAGE_LIST_REQ);
				break;
			case R.id.id_dailyjl_save:	//保存经理
				String content3 = jlexamcontentText.getText().toString().trim();
				saveMessageTask(content3,6);
				break;

			case R.id.lmuban:
				flag = true;
				inlogo = 5;
				Intent intent3 = new Intent(this, DailyTempleteActivity.class);
				intent3.putExtra("title","老板批阅");
				startActivityForResult(intent3,QUERY_MESSAGE_LIST_REQ);
				break;
			case R.id.id_dailylb_save:	//保存老板
				String content4 = lbexamcontentText.getText().toString().trim();
				saveMessageTask(content4,7);
				break;

			default:
				break;
		}

	}

	/**
	 * Posts only "module" and "content" to SAVE_MESSAGE. Blank content shows a toast and sends
	 * nothing, and a failure only closes the wait dialog.
	 */
	private void saveMessageTask(final String content,int module) {
		if(StringUtil.isBlank(content)){
			AppToast.show("内容不能为空！");
		}else{
			if(loading == null) {
				loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
				loading.setCanceledOnTouchOutside(false);
			}
			WaitDialog.show(this, loading);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("module", module);
			params.put("content", content);
			String token = AppContext.getContext().getToken();
			HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_MESSAGE, params, new HttpClientBase.ResultCallback() {
				@Override
				public void doSuccess(String json) {
					WaitDialog.dismiss(FileDetailActivity.this, loading);
					AppToast.show("保存成功！");
				}

				@Override
				public void doFail(String json) {
					WaitDialog.dismiss(FileDetailActivity.this, loading);
				}
			});
		}
	}
	/**
	 * Lists salesstatusList by name. A tap stores that entry's id and shows its name, but the
	 * choice reaches the server only on the whole-record save.
	 */
	private void salesstatusChooseItem() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setAdapter(new SimpleBaseAdapter<BaseKeyValueInfoVO>(this, salesstatusList) {
					@Override
					public int getItemResource() {
						return android.R.layout.simple_list_item_1;
					}
					@Override
					public View getItemView(int position, View convertView, ViewHolder holder) {
						BaseKeyValueInfoVO vo = getItem(position);
						TextView nameText = (TextView)holder.getView(android.R.id.text1);
						nameText.setText(vo.name);
						return convertView;
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						salesstatus = salesstatusList.get(which).id;
						((TextView)findViewById(R.id.id_filedesix_next)).setText(salesstatusList.get(which).name);
					}
				}).create();
		dialog.show();
	}

	/**
	 * The picker opens on tomorrow's day number unless the stored string has at least three
	 * dash-separated parts. For example, parts Y, 7 and 15 open it at month index 6 and day 15,
	 * because Calendar months are zero-based.
	 */
	private void nexttimeChooseItem(final String type) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int dialogYear = calendar.get(Calendar.YEAR);
		int dialogMonth = calendar.get(Calendar.MONTH);
		int dialogDay = calendar.get(Calendar.DAY_OF_MONTH) + 1;

		if (type.equals("1")) {
			if(StringUtil.isBlank(nexttime1)) {
			} else {
				String [] str = nexttime1.split("-");
				// A stored value with fewer than three parts returns without showing a picker at
				// all.
				if (str.length < 3) {
					return;
				}
				dialogYear = Integer.valueOf(str[0]);
				dialogMonth = Integer.valueOf(str[1]) - 1;
				dialogDay = Integer.valueOf(str[2]);
			}
			// Snapshot taken before the dialog opens, so a cancel can restore it.
			choosedDate = nexttime1;
		}else if (type.equals("2")) {
			if(StringUtil.isBlank(nexttime2)) {
			} else {
				String [] str = nexttime2.split("-");
				if (str.length < 3) {
					return;
				}
				dialogYear = Integer.valueOf(str[0]);
				dialogMonth = Integer.valueOf(str[1]) - 1;
				dialogDay = Integer.valueOf(str[2]);
			}
			choosedDate = nexttime2;
		}
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (type.equals("1")) {
					// monthOfYear is zero-based, so index 6 is written as month 7 with no zero
					// padding.
					nexttime1 = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(nexttime1);
				}else if (type.equals("2")) {
					nexttime2 = year+"-"+(monthOfYear+1) + "-" + dayOfMonth;
					((TextView)findViewById(R.id.id_invite_nexttime)).setText(nexttime2);
				}
			}
		}, dialogYear, dialogMonth, dialogDay);

		// Cancelling writes the snapshot back into both the field and its label, including a blank
		// or null snapshot.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (type.equals("1")) {
					nexttime1 = choosedDate;
					((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(nexttime1);
				}else if (type.equals("2")) {
					nexttime2 = choosedDate;
					((TextView)findViewById(R.id.id_invite_nexttime)).setText(nexttime2);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Row 0 opens the album and row 1 the camera. On API 24 and above the camera goes through
	 * checkPermission with code 101.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle( "上传图片" )
				.setIcon(android.R.drawable.ic_menu_gallery)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {//本地相册
							CropImageUtils.getInstance().openAlbum(FileDetailActivity.this);
						} else if (item == 1) {//拍照
							//实现7.0以上的动态授权
							if(Build.VERSION.SDK_INT >= 24){
								checkPermission.permission(101);
							}else {
								CropImageUtils.getInstance().takePhoto(FileDetailActivity.this);
							}

						}
					}
				})
				.create();
		imageDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// flag routes a result to the template branch. It is cleared after any result there,
		// including a cancel, so the next result goes to the image branch.
		if(flag){
			if (requestCode == QUERY_MESSAGE_LIST_REQ && resultCode == QUERY_MESSAGE_LIST_RES) {
				if(data!=null){
					String content = data.getStringExtra("content");
					if(inlogo ==1){
						suggestText.setText(content);
					}else if(inlogo ==2) {
						examcontentText.setText(content);
					}else if(inlogo ==3){
						gwexamcontentText.setText(content);
					}else if(inlogo ==4){
						jlexamcontentText.setText(content);
					}else if(inlogo ==5){
						lbexamcontentText.setText(content);
					}
				}

			}
			flag = false;
		}else {
			// The image viewer is started with 3261 and answers 3262 with a "deleteId" extra,
			// which is deleted on the server.
			if(requestCode==3261&&resultCode==3262){
				String deleteId = data.getStringExtra("deleteId");
				deleteImageTask(deleteId);
			}
			// Every non-template result is also handed to CropImageUtils, which calls back with
			// the photo or album picture path.
			CropImageUtils.getInstance().onActivityResult(this,requestCode, resultCode, data,new CropImageUtils.OnResultListener() {
				@Override
				public void takePhotoFinish(String picPath) {
					if(picPath!=null) {
						File file=new File(picPath);
						File newFile= null;
						try {
							// If compression throws, the stack trace is printed and newFile is
							// passed on as null.
							newFile =  new Compressor(FileDetailActivity.this).compressToFile(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						saveImageTask(newFile);
					}
				}
				@Override
				public void selectPictureFinish(String picPath) {
					if(picPath!=null)
					{
						File file=new File(picPath);
						File newFile= null;
						if(file!=null){
							try {
								newFile =  new Compressor(FileDetailActivity.this).compressToFile(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
							saveImageTask(newFile);
						}else {
							AppToast.show("文件异常,上传不了！");
						}
					}
				}
				@Override
				public void cropPictureFinish(String picPath) {
				}
			});
		}

	}

	/**
	 * With isFirst true it fills every text field, stores status and dates, and applies the role
	 * rules to the review editors. With isFirst false it only resets the four slots so images
	 * removed on the server disappear. Both cases then copy the server images into the slots.
	 */
	private void update(FileDetailInfoVO vo, boolean isFirst) {
		if(isFirst) {
			((TextView)findViewById(R.id.id_filedetail_consumeno)).setText(vo.name);
			((TextView)findViewById(R.id.id_filedetail_time)).setText(vo.time);
			((TextView)findViewById(R.id.id_filedetail_nexttime)).setText(vo.nexttime);
			((TextView)findViewById(R.id.id_invite_nexttime)).setText(vo.nexttime2);
			((TextView)findViewById(R.id.id_filedetail_content)).setText(vo.content);
			((TextView)findViewById(R.id.id_filedetail_beautname)).setText(vo.beautname);
			((TextView)findViewById(R.id.id_filedesix_next)).setText(vo.salesstatusname);
			salesstatus = vo.salesstatus;

			nexttime1 = vo.nexttime;
			nexttime2 = vo.nexttime2;

			effectText.setText(vo.effect);
			reactionText.setText(vo.reaction);
			suggestText.setText(vo.suggest);


			examcontentText.setText(vo.examcontent);
			// The user type is matched by endsWith against each role id. A non-matching role gets
			// a disabled editor with a hint, and its save and template buttons are hidden.
			if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Manager.getId())){
				examcontentText.setEnabled(true);
			}else {
				examcontentText.setEnabled(false);
				examcontentText.setHint("只能店长操作");
				findViewById(R.id.id_dailydz_save).setVisibility(View.GONE);
				findViewById(R.id.dmuban).setVisibility(View.GONE);
			}


			gwexamcontentText.setText(vo.gwexamcontent);
			if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Consultant.getId())){
				gwexamcontentText.setEnabled(true);
			}else {
				gwexamcontentText.setEnabled(false);
				gwexamcontentText.setHint("只能顾问操作");
				findViewById(R.id.id_dailycon_save).setVisibility(View.GONE);
				findViewById(R.id.cmuban).setVisibility(View.GONE);
			}


			jlexamcontentText.setText(vo.jlexamcontent);
			if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Amaldar.getId())){
				jlexamcontentText.setEnabled(true);
			}else {
				jlexamcontentText.setEnabled(false);
				jlexamcontentText.setHint("只能经理操作");
				findViewById(R.id.id_dailyjl_save).setVisibility(View.GONE);
				findViewById(R.id.jmuban).setVisibility(View.GONE);
			}


			lbexamcontentText.setText(vo.lbexamcontent);
			if(AppContext.getContext().getUserType().endsWith(AppConst.UserType.Master.getId())){
				lbexamcontentText.setEnabled(true);
			}else {
				lbexamcontentText.setEnabled(false);
				lbexamcontentText.setHint("只能老板操作");
				findViewById(R.id.id_dailylb_save).setVisibility(View.GONE);
				findViewById(R.id.lmuban).setVisibility(View.GONE);
			}
		} else {
			mList.clear();
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
			mList.add(new ImageURLInfoVO());
		}

		// Replaces slot i with server image i and stops after index 3. Six images fill slots 0 to
		// 3 only, while two images leave slots 2 and 3 as blank upload slots.
		if(vo.list != null && vo.list.size() > 0) {
			for(int i = 0; i < vo.list.size(); i++) {
				mList.remove(i);
				mList.add(i, vo.list.get(i));
				if(i == 3) {
					break;
				}
			}
		}
		// The adapter shares mList, so this notify shows the new slots.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * isFirst is handed through to update. True fills the whole form; false refreshes only the
	 * image slots.
	 */
	private void queryFileDetailTask(final boolean isFirst) {
		if(loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("detailid", detailid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_FILE_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				TypeToken<FileDetailInfoVO> typeToken = new TypeToken<FileDetailInfoVO>(){};
				// Gson maps the whole response body onto FileDetailInfoVO.
				FileDetailInfoVO vo = new Gson().fromJson(result, typeToken.getType());
				update(vo, isFirst);
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Runs without the wait dialog, and a failure is silent. Results are appended with addAll, so
	 * each call adds to the existing list.
	 */
	private void getListTask() {
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_SALESSTATUS, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				TypeToken<List<BaseKeyValueInfoVO>> typeToken = new TypeToken<List<BaseKeyValueInfoVO>>(){};
				List<BaseKeyValueInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				salesstatusList.addAll(list);
			}

			@Override
			public void doFail(String request) {
			}
		});
	}

	/**
	 * Sends all seven editor texts, disabled ones included, along with the status id and both
	 * dates. Dates never set or loaded are null.
	 */
	private void saveFileDetailTask() {
		String effect = effectText.getText().toString().trim();
		String reaction = reactionText.getText().toString().trim();
		String suggest = suggestText.getText().toString().trim();
		String  examcontent = examcontentText.getText().toString().trim();
		String  gwexamcontent = gwexamcontentText.getText().toString().trim();
		String  jlexamcontent = jlexamcontentText.getText().toString().trim();
		String  lbexamcontent = lbexamcontentText.getText().toString().trim();

		if(loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("detailid", detailid);
		params.put("salesstatus", salesstatus);
		params.put("nexttime", nexttime1);
		params.put("nexttime2", nexttime2);
		params.put("effect", effect);
		params.put("reaction", reaction);
		params.put("suggest", suggest);
		params.put("examcontent", examcontent);
		params.put("gwexamcontent", gwexamcontent);
		params.put("jlexamcontent", jlexamcontent);
		params.put("lbexamcontent", lbexamcontent);

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_FILE_DETAIL, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				String pattern = "yyyy-MM-dd";
				SimpleDateFormat sdf = new SimpleDateFormat(pattern);
				// The event with status 16 is posted whenever nexttime2 is non-null, which
				// includes an empty string loaded from the record.
				if(nexttime2 != null){
					UpEvent upEvent = new UpEvent();
					upEvent.setStatus(16);// 到期销售提醒
					EventBus.getDefault().post(upEvent);
				}

				AppToast.show("保存成功！");
				// Returns result code 1 with no data to the caller, then closes the screen.
				setResult(1, null);
				finish();
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Uploads the file as multipart field "file" with the detailid. Success and failure both
	 * re-query with isFirst false, so the grid shows the server's current images either way.
	 */
	private void saveImageTask(File file) {
		if(loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("detailid", detailid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postFileAsyn(this, token, BeauticianCommand.UPLOAD_FILE_IMAGE, map, "file", file, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				queryFileDetailTask(false);
			}

			@Override
			public void doFail(String json) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				AppToast.show("上传图片失败！");
				queryFileDetailTask(false);
			}
		});
	}

	/**
	 * Success re-queries the image slots. Failure only shows a toast and leaves the grid
	 * unchanged.
	 */
	private void deleteImageTask(String deleteId) {
		if(loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("deleteId", deleteId);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(this, token, BeauticianCommand.DELETE_FILE_IMAGE, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String json) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				queryFileDetailTask(false);
			}

			@Override
			public void doFail(String json) {
				WaitDialog.dismiss(FileDetailActivity.this, loading);
				AppToast.show("删除失败！");
			}
		});
	}


	/**
	 * Binds each of the four slots to its image URL and makes the whole slot background clickable.
	 */
	private class MyAdapter extends SimpleBaseAdapter<ImageURLInfoVO> {
		public MyAdapter(Context context, List<ImageURLInfoVO> data) {
			super(context, data);
		}
		@Override
		public int getItemResource() {
			return R.layout.item_filedetail_image;
		}
		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final ImageURLInfoVO vo = getItem(position);
			ImageView image = (ImageView)holder.getView(R.id.item_filedetail_img);
			View bgView = (View)holder.getView(R.id.item_filedetail_bg);

			Picasso.with(context).load(vo.url).into(image);

			bgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A blank id marks an upload slot and opens the album or camera chooser.
					// Otherwise the viewer opens with the entry and req "2" under request code
					// 3261, and its delete answer arrives in onActivityResult.
					if(StringUtil.isBlank(vo.id)) {	// 显示图片上传
						CharSequence [] items = {"手机相册", "手机拍照"};
						imageChooseItem(items);
					} else {	// 点击查看图片
						Intent intent = new Intent(FileDetailActivity.this, FileImageActivity.class);
						intent.putExtra("vo", vo);
						intent.putExtra("req", String.valueOf(2));
						startActivityForResult(intent,3261);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
			return convertView;
		}
	}
}
