/*
 * Lets the user fill in and submit a report with a subject, a department, a date, content, up to
 * three photos, an ordered approver list and a cc list, plus a time range for leave or rest
 * reports. init wires the views and starts each person list with a trailing placeholder entry.
 * Child screens (staff picker, TimeActivity, image viewer, camera or album) report back through
 * onActivityResult, which updates the shared lists and fields. Photos are compressed and uploaded
 * one at a time, and the ids the server returns fill fixed slots. modifyCpostTask then validates
 * the form, collects everything into one parameter map and posts it.
 */
package com.syvaren.activity.job.approval;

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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.activity.TimeActivity;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.NoScrollGridView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;
import com.syvaren.vo.cost.CpostListVo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * reported details
 * 
 */
public class CpostReActivity extends MPermissionsActivity {
	private TextView issuetimeText, approvalName;
	private RadioButton leaveBt, relaxBt;
	private TextView timeContext;
	/**
	 * confirmtime is the report date string. timeFirst and timeSecord are set only from a
	 * TimeActivity result and stay null until then, which blocks submitting a leave or rest
	 * report.
	 */
	private String confirmtime, timeFirst, timeSecord;
	private EditText reportText;
	private EditText themeText;
	private EditText departText;
	private EmojiconEditText remarkText;
	/**
	 * listVos1 holds the approvers and listVos2 the cc people; each list always ends with an empty
	 * CpostListVo that is drawn as the add button.
	 */
	private List<CpostListVo> listVos1 = new ArrayList<CpostListVo>();
	private List<CpostListVo> listVos2 = new ArrayList<CpostListVo>();
	/**
	 * mGridView shows the approvers through imageAdapter1, csGridView shows the cc list through
	 * imageAdapter2, and myGridView shows the photo slots in mList.
	 */
	private NoScrollGridView mGridView, csGridView;
	private NoScrollGridView myGridView;
	private MyAdapter mAdapter;
	private ImageAdapter imageAdapter1, imageAdapter2;
	/**
	 * 0 for the "other" radio button, 1 for leave, 2 for rest; it is sent as "type" and decides
	 * whether a time range is required. The default 0 matches "other" being checked in init.
	 */
	private int type;
	/**
	 * Type value returned by TimeActivity, sent back to it on the next launch so it can reopen in
	 * the same mode.
	 */
	private int timeType = 0;
	private RadioGroup radioGroup;
	private CheckPermission checkPermission;

	/**
	 * Calls super first so the base activity still sees every click, then dispatches on the view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_cost_report_type_layout:// report date
			confirmtimeChooseItem();
			break;
			
		case R.id.id_cost_report_confirm:// modify cpost task
			modifyCpostTask();
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cpost_re;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		((TextView) findViewById(R.id.head_title)).setText("呈报详情");

		findViewById(R.id.id_cost_report_photo_grid).setVisibility(View.VISIBLE);

		issuetimeText = (TextView) findViewById(R.id.id_cost_report_type);
		approvalName = (TextView) findViewById(R.id.id_cost_report_confirmtime);
		reportText = (EditText) findViewById(R.id.id_cost_report_amount);
		themeText = (EditText) findViewById(R.id.id_cost_report_name);
		departText = (EditText) findViewById(R.id.id_cost_report_producetime);
		remarkText = (EmojiconEditText) findViewById(R.id.id_cost_report_remark);

		approvalName.setText(AppContext.getContext().getUserVO().beautname);
		mGridView = (NoScrollGridView) this.findViewById(R.id.id_cost_report_photo_grid);
		csGridView = (NoScrollGridView) this.findViewById(R.id.id_cost_csong_photo_grid);

		leaveBt = (RadioButton) findViewById(R.id.leave);
		relaxBt = (RadioButton) findViewById(R.id.relax);

		// The listener reads timeContext, which is assigned further down in init; this works
		// because clicks only arrive after init has returned. The previous range is passed so the
		// picker reopens at it, and request code 1 lets onActivityResult tell it apart.
		leaveBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 1;
				if (!timeContext.getText().toString().equals("")) {
					timeContext.setVisibility(View.VISIBLE);
				}
				Intent intent1 = new Intent(CpostReActivity.this, TimeActivity.class);
				if (timeFirst != null) {
					intent1.putExtra("timeFirst", timeFirst);
				}
				if (timeSecord != null) {
					intent1.putExtra("timeSecord", timeSecord);
				}
				intent1.putExtra("type", type);
				intent1.putExtra("timeType", timeType);
				startActivityForResult(intent1, 1);
			}
		});

		// Same as the leave button, but with type 2 and request code 2.
		relaxBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = 2;
				if (!timeContext.getText().toString().equals("")) {
					timeContext.setVisibility(View.VISIBLE);
				}
				Intent intent2 = new Intent(CpostReActivity.this, TimeActivity.class);
				if (timeFirst != null) {
					intent2.putExtra("timeFirst", timeFirst);
				}
				if (timeSecord != null) {
					intent2.putExtra("timeSecord", timeSecord);
				}
				intent2.putExtra("type", type);
				intent2.putExtra("timeType", timeType);
				startActivityForResult(intent2, 2);
			}
		});

		timeContext = (TextView) findViewById(R.id.timeContext);

		// The single empty entry in each list is the placeholder; later inserts go in front of it
		// so it stays last.
		listVos1.add(new CpostListVo());
		listVos2.add(new CpostListVo());

		imageAdapter1 = new ImageAdapter(CpostReActivity.this, listVos1, 1);
		imageAdapter2 = new ImageAdapter(CpostReActivity.this, listVos2, 2);
		mGridView.setAdapter(imageAdapter1);
		csGridView.setAdapter(imageAdapter2);

		// The default date is today, formatted with a zero-padded month and day.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		confirmtime = sDateFormat.format(curDate);
		issuetimeText.setText(confirmtime);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_cost_report_confirm).setOnClickListener(this);
		findViewById(R.id.id_cost_report_confirmtime_layout).setOnClickListener(this);
		findViewById(R.id.id_cost_report_type_layout).setOnClickListener(this);

		myGridView = (NoScrollGridView) findViewById(R.id.id_billdetail_grid);
		// Three blank slots set the photo limit: uploads fill blank slots and deletes put a blank
		// slot back, so the count stays at three.
		for (int i = 0; i < 3; i++) {
			mList.add(new ImageURLInfoVO());
		}
		mAdapter = new MyAdapter(CpostReActivity.this, mList);
		myGridView.setAdapter(mAdapter);
		// Permissions are requested up front with request code 1; the answer arrives through the
		// base class.
		requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);

		// Used only for the camera on API 24 and above; permissionSuccess opens the camera once
		// the check passes.
		checkPermission = new CheckPermission(CpostReActivity.this) {

			@Override
			public void permissionSuccess() {
				CropImageUtils.getInstance().takePhoto(CpostReActivity.this);
			}

			@Override
			public void negativeButton() {
				Toast.makeText(CpostReActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
			}
		};

		// Only "other" is handled here; leave and rest get their own click listeners, which also
		// open TimeActivity. Choosing "other" resets type to 0 and hides the range text, but keeps
		// timeFirst and timeSecord.
		radioGroup = (RadioGroup) findViewById(R.id.typeGroup);
		final RadioButton other = (RadioButton) findViewById(R.id.other);
		other.setChecked(true);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.other:
					type = 0;
					timeContext.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	/**
	 * The picker always opens at today, whatever was chosen before. monthOfYear is zero-based and
	 * nothing is padded, so monthOfYear 2 and dayOfMonth 5 give a string ending in "-3-5", while
	 * the default in init ends in "-03-05".
	 */
	private void confirmtimeChooseItem() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				confirmtime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				issuetimeText.setText(confirmtime);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * One wait dialog is shared by the submit, upload and delete tasks; it is created once and
	 * reused.
	 */
	public WaitDialog loading = null;

	/**
	 * Checks run in order: subject, date, department, content. The first empty field shows a toast
	 * and nothing is sent.
	 */
	private void modifyCpostTask() {
		if (themeText.getText().toString().equals("")) {
			AppToast.show("请选择呈报主题");
		} else {
			// The date is read back from the label, so it holds either the default or the last
			// date picked.
			confirmtime = issuetimeText.getText().toString();
			if (StringUtil.isBlank(confirmtime)) {
				AppToast.show("请选择呈报日期");
			} else {
				if (departText.getText().toString().equals("")) {
					AppToast.show("请填写申请部门");
				} else {
					if (remarkText.getText().toString().equals("")) {
						AppToast.show("请填写呈报内容");
					} else {
						String remark = remarkText.getText().toString();
						if (loading == null) {
							loading = DialogHelper.getWaitDialog(CpostReActivity.this, loading, "正在处理...");
							loading.setCanceledOnTouchOutside(false);
						}
						// The dialog is shown before the params are built, so each early return in
						// the time checks below has to dismiss it.
						WaitDialog.show(CpostReActivity.this, loading);

						Map<String, Object> params = new HashMap<>();
						params.put("reportdate", confirmtime);
						params.put("subject", themeText.getText().toString());
						params.put("dept", departText.getText().toString());
						params.put("type", type);
						params.put("applicant", AppContext.getContext().getUserVO().beautid);
						params.put("content", remark);
						params.put("photoids", getPhotoids());
						// For types 1 and 2, both ends of the range are required. For type 0 they
						// are sent only if a range was picked before switching to "other".
						if (timeFirst != null) {
							params.put("timefirst", timeFirst);
						} else {
							if (type == 1 || type == 2) {
								WaitDialog.dismiss(CpostReActivity.this, loading);
								AppToast.show("请设置请假或者休息时间！");
								return;
							}
						}

						if (timeSecord != null) {
							params.put("timesecord", timeSecord);
						} else {
							if (type == 1 || type == 2) {
								WaitDialog.dismiss(CpostReActivity.this, loading);
								AppToast.show("请设置请假或者休息时间！");
								return;
							}
						}
						// Only entries with approver or cc set are kept, which drops the
						// placeholder; it never has those set.
						List<CpostListVo> cpostListVos = new ArrayList<CpostListVo>();
						List<CpostListVo> cspostListVos = new ArrayList<CpostListVo>();
						for (int i = 0; i < listVos1.size(); i++) {
							if (listVos1.get(i).approver != null) {
								cpostListVos.add(listVos1.get(i));
							}
						}
						for (int i = 0; i < listVos2.size(); i++) {
							if (listVos2.get(i).cc != null) {
								cspostListVos.add(listVos2.get(i));
							}
						}
						params.put("approveList", cpostListVos);
						params.put("ccList", cspostListVos);
						String token = AppContext.getContext().getToken();
						HttpClientBase.postAsyn(CpostReActivity.this, token, BeauticianCommand.QUERY_CPOST_TYPE, params, new HttpClientBase.ResultCallback() {

							@Override
							public void doSuccess(String result) {
								WaitDialog.dismiss(CpostReActivity.this, loading);
								AppToast.show("提交成功");
								// Hands result code 10021 to the launching screen before closing.
								setResult(10021);
								CpostReActivity.this.finish();
							}

							@Override
							public void doFail(String request) {
								WaitDialog.dismiss(CpostReActivity.this, loading);
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<String> arrayString;
		// 3261 is the request code used when MyAdapter opens FileImageActivity; result 3262
		// carries the id of the photo to delete.
		if (requestCode == 3261 && resultCode == 3262) {
			String deleteId = data.getStringExtra("deleteId");
			deleteImageTask(deleteId);
		} else if (resultCode == 10031) {
			if (data != null) {
				if (data.getIntExtra("flag", 0) == 1) {
					arrayString = new ArrayList<String>();
					CpostListVo cpostListVo = new CpostListVo();
					// With only the placeholder present the new entry gets order 1; otherwise it
					// gets the list size, so one approver plus the placeholder gives size 2 and
					// order "2".
					if (listVos1.size() == 1) {
						cpostListVo.listorder = String.valueOf(1);
					} else {
						cpostListVo.listorder = String.valueOf(listVos1.size());
					}
					cpostListVo.name = data.getStringExtra("beautname");
					cpostListVo.approver = String.valueOf(data.getIntExtra("beautid", 0));
					// Collects the ids already listed so the same person is not added twice.
					for (int i = 0; i < listVos1.size(); i++) {
						arrayString.add(listVos1.get(i).approver);
					}
					// The person is added only if not already listed, not the current user, and
					// their position is neither of the two codes. Otherwise nothing is added, but
					// the adapter is still refreshed.
					if (!arrayString.contains(cpostListVo.approver)) {
						if (!cpostListVo.approver.equals(AppContext.getContext().getUserVO().beautid)) {
							if ((!data.getStringExtra("position").equals("MRZW03"))&&(!data.getStringExtra("position").equals("MRZW07"))) {
								// Inserting at size - 1 keeps the placeholder in the last place.
								listVos1.add(listVos1.size() - 1, cpostListVo);

							}
						}
					}
					imageAdapter1.notifyDataSetChanged();
				} else if (data.getIntExtra("flag", 0) == 2) {
					arrayString = new ArrayList<String>();
					CpostListVo cpostListVo = new CpostListVo();
					// Same ordering rule as for approvers, applied to the cc list.
					if (listVos2.size() == 1) {
						cpostListVo.listorder = String.valueOf(1);
					} else {
						cpostListVo.listorder = String.valueOf(listVos2.size());
					}
					cpostListVo.ccname = data.getStringExtra("beautname");
					cpostListVo.cc = String.valueOf(data.getIntExtra("beautid", 0));
					for (int i = 0; i < listVos2.size(); i++) {
						arrayString.add(listVos2.get(i).cc);
					}
					if (!arrayString.contains(cpostListVo.cc)) {
						if (!cpostListVo.cc.equals(AppContext.getContext().getUserVO().beautid)) {
							if ((!data.getStringExtra("position").equals("MRZW03"))&&(!data.getStringExtra("position").equals("MRZW07"))) {
								listVos2.add(listVos2.size() - 1, cpostListVo);
							}
						}
					}
					imageAdapter2.notifyDataSetChanged();
				}
			}
		}

		else if (requestCode == 1 || requestCode == 2) {

			// TimeActivity returns result code 3 with both ends of the range and its own type. The
			// label text follows this screen's current type.
			if (resultCode == 3) {
				timeFirst = data.getStringExtra("timeFirst");
				timeSecord = data.getStringExtra("timeSecord");
				timeType = data.getIntExtra("type", 0);
				timeContext.setVisibility(View.VISIBLE);
				if (type == 1) {

					timeContext.setText("请假时间：" + timeFirst + " 至 " + timeSecord);
				} else if (type == 2) {
					timeContext.setText("休息时间：" + timeFirst + " 至 " + timeSecord);
				}
			}
		}
		// Every result is also passed to CropImageUtils, which handles camera and album returns
		// after the branches above.
		CropImageUtils.getInstance().onActivityResult(this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {

			@Override
			public void takePhotoFinish(String path) {
				// The picture is compressed with Compressor before it is uploaded.
				if (path != null) {
					File file = new File(path);
					File compressedImageFile = null;
					try {
						compressedImageFile = new Compressor(CpostReActivity.this).compressToFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveImageTask(compressedImageFile);
				}
			}

			@Override
			public void selectPictureFinish(String path) {
				if (path != null) {
					File file = new File(path);
					File compressedImageFile = null;
					try {
						compressedImageFile = new Compressor(CpostReActivity.this).compressToFile(file);
					} catch (IOException e) {
						e.printStackTrace();
					}
					saveImageTask(compressedImageFile);
				}
			}

			// Cropping is never started from this screen, so this callback does nothing.
			@Override
			public void cropPictureFinish(String path) {
			}

		});

	}

	/**
	 * Index 0 opens the album and index 1 the camera, matching the order of the items array built
	 * in MyAdapter.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("上传图片").setIcon(android.R.drawable.ic_menu_gallery).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// 手机相册
					CropImageUtils.getInstance().openAlbum(CpostReActivity.this);
				} else if (item == 1) {
					// 手机拍照
					if (Build.VERSION.SDK_INT >= 24) {// 7.0

						// On API 24 and above the camera goes through checkPermission with code
						// 101, and its permissionSuccess opens the camera. Older versions open it
						// directly.
						checkPermission.permission(101);
					} else {
						CropImageUtils.getInstance().takePhoto(CpostReActivity.this);
					}

				}
			}
		}).create();
		imageDialog.show();
	}

	/**
	 * Uploads one file tagged "REPORT". The JSON reply is parsed into an ImageURLInfoVO and placed
	 * in the first empty photo slot.
	 */
	private void saveImageTask(File file) {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CpostReActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CpostReActivity.this, loading);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uptype", "REPORT");
		String token = AppContext.getContext().getToken();
		HttpClientBase.postFileAsyn(CpostReActivity.this, token, BeauticianCommand.COST_UPLOAD_PHOTO, map, "file", file, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CpostReActivity.this, loading);
				TypeToken<ImageURLInfoVO> typeToken = new TypeToken<ImageURLInfoVO>() {
				};
				ImageURLInfoVO vo = new Gson().fromJson(result, typeToken.getType());
				addImageList(vo);
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CpostReActivity.this, loading);
				if (request != null && request.equals("Read timed out")) {
					AppToast.show("");
				} else {
					AppToast.show("上传图片失败！");
				}

			}
		});

	}

	/**
	 * Replaces the first slot with a blank id. If all three slots are taken, the list is left as
	 * it was.
	 */
	private void addImageList(ImageURLInfoVO vo) {
		for (int i = 0; i < mList.size(); i++) {
			if (StringUtil.isBlank(mList.get(i).id)) {
				mList.remove(i);
				mList.add(i, vo);
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The server delete runs first; the local slot is cleared only after it succeeds, so a failure
	 * leaves the grid unchanged.
	 */
	private void deleteImageTask(final String deleteId) {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(CpostReActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(CpostReActivity.this, loading);
		Map<String, Object> params = new HashMap<>();
		params.put("deleteId", deleteId);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(CpostReActivity.this, token, BeauticianCommand.COST_DELETE_PHOTO, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(CpostReActivity.this, loading);
				deleteImageList(deleteId);
			}

			@Override
			public void doFail(String request) {
				WaitDialog.dismiss(CpostReActivity.this, loading);
				AppToast.show("删除失败！");
			}
		});
	}

	/**
	 * Removes the matching photo and adds a blank at the end, so the remaining photos shift left
	 * and there are still three slots.
	 */
	private void deleteImageList(String deleteId) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).id.equals(deleteId)) {
				mList.remove(i);
				mList.add(new ImageURLInfoVO());
				break;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Declared here, but filled with its three blank slots in init.
	 */
	private List<ImageURLInfoVO> mList = new ArrayList<ImageURLInfoVO>();

	/**
	 * Renders photo slots. A slot with a blank id opens the source chooser; a filled slot opens
	 * FileImageActivity with request code 3261, which can come back asking for a delete.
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
			ImageView image = (ImageView) holder.getView(R.id.item_filedetail_img);
			View bgView = holder.getView(R.id.item_filedetail_bg);
			// Blank slots have no url, so only uploaded photos show an image.
			Picasso.with(context).load(vo.url).into(image);
			bgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (StringUtil.isBlank(vo.id)) {
						CharSequence[] items = { "手机相册", "手机拍照" };
						imageChooseItem(items);
					} else {
						Intent intent = new Intent(CpostReActivity.this, FileImageActivity.class);
						intent.putExtra("vo", vo);
						startActivityForResult(intent, 3261);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Joins the ids of the filled slots with commas, skipping blanks: ids "a" and "b" give "a,b",
	 * and no photos give an empty string.
	 */
	private String getPhotoids() {
		String photoids = "";
		for (ImageURLInfoVO i : mList) {
			if (!StringUtil.isBlank(i.id)) {
				photoids += (StringUtil.isBlank(photoids) ? "" : ",") + i.id;
			}
		}

		return photoids;
	}

	/**
	 * Serves both person lists. flag 1 shows approver names and ids from listVos1, any other flag
	 * shows cc names and ids from listVos2. size is read again from the list on each call.
	 */
	private class ImageAdapter extends SimpleBaseAdapter<CpostListVo> {
		private int flag;
		private int size;

		public ImageAdapter(Context context, List<CpostListVo> data, int flag) {
			super(context, data);
			this.flag = flag;
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cpostreport;
		}

		@Override
		public View getItemView(final int position, View convertView, ViewHolder holder) {
			final CpostListVo vo = getItem(position);
			CircleImageView image = (CircleImageView) holder.getView(R.id.iamge);
			TextView bgView = (TextView) holder.getView(R.id.name);
			if (flag == 1) {
				bgView.setText(vo.name);
				size = listVos1.size();
			} else {
				bgView.setText(vo.ccname);
				size = listVos2.size();
			}
			// The last position is the placeholder. Tapping it opens StaffActivity with the same
			// flag, so the result comes back marked for this list.
			if (position == size - 1) {
				holder.getView(R.id.textv).setVisibility(View.GONE);
				if (flag == 1) {
					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.approver)).error(R.drawable.my_default).placeholder(R.drawable.my_default).into(image);
				} else {
					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.cc)).error(R.drawable.my_default).placeholder(R.drawable.my_default).into(image);
				}

				holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StaffActivity.class);
						intent.putExtra("activity", "CpostReActivity");
						intent.putExtra("flag", flag);
						startActivityForResult(intent, 10030);
					}
				});
			} else {
				holder.getView(R.id.textv).setVisibility(View.GONE);

				if (flag == 1) {
					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.approver)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(image);
				} else {
					Picasso.with(context).load(AppUtil.getBeautyHeadImgUrl("" + vo.cc)).error(R.drawable.my_head).placeholder(R.drawable.my_head).into(image);
				}
				// Any other position removes that person on tap and renumbers every remaining
				// entry from 1, the placeholder included. Removing the first of A(1), B(2) and the
				// placeholder gives B order 1 and the placeholder order 2; if only the placeholder
				// is left, nothing is renumbered.
				holder.getView(R.id.iamge).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag == 1) {
							listVos1.remove(listVos1.get(position));
							for (int i = 0; i < listVos1.size(); i++) {
								if (listVos1.size() == 1) {

								} else {
									listVos1.get(i).listorder = String.valueOf(i + 1);
								}

							}
						} else {
							listVos2.remove(listVos2.get(position));
							for (int i = 0; i < listVos2.size(); i++) {
								if (listVos2.size() == 1) {

								} else {
									listVos2.get(i).listorder = String.valueOf(i + 1);
								}

							}
						}

						notifyDataSetChanged();
					}
				});

			}
			return convertView;
		}
	}

	/**
	 * Adds nothing of its own and leaves the handling to the base class.
	 */
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
	}
}
