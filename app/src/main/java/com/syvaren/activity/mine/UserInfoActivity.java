/*
 * Shows the signed-in beautician's profile, taken from the application's user VO, and lets the
 * user edit name, sex, phone and speciality. Each edit updates one working field, then
 * modifyInfoTask posts all four fields together. On success it writes them into the application's
 * user JSON, persists the logon context and refreshes the labels. The head image is loaded with
 * Picasso, and a photo goes gallery or camera, then crop, then saveFile, then upload. That path
 * relies on the shared photoNAME being set before the crop result arrives.
 */
package com.syvaren.activity.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.ModifyPhoneActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.UploadHeadImgReader;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable row itself through the single onClick switch.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Snapshot of the application's user VO, re-read after each successful save so the labels show
	 * the stored values.
	 */
	private UserInfoVO userInfo;
	private CircleImageView headImage;
	/**
	 * Working copies of the four editable fields; modifyInfoTask sends all of them, so editing one
	 * resends the other three unchanged.
	 */
	private int sex;
	private String mobile;
	private String speciality;
	private String beautname;
	/**
	 * Created on the first submit and reused afterwards.
	 */
	public WaitDialog loading = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		init();
	}

	private void init() {
		SPApplication app = AppContext.getContext();
		userInfo = app.getUserVO();
		findViewById(R.id.navBack).setOnClickListener(this);
		headImage = (CircleImageView) findViewById(R.id.id_info_head);
		headImage.setOnClickListener(this);
		// The timestamp query gives every load a new URL, so a newly uploaded head image is
		// fetched instead of the previously loaded one.
		Picasso.with(this)
				.load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?"
						+ System.currentTimeMillis())
				.error(R.drawable.my_head).into(headImage);
		sex = userInfo.sex;
		mobile = userInfo.mobile;
		speciality = userInfo.speciality;
		beautname = userInfo.beautname;
		// Master users get no store row, Amaldar users get a clickable row with an icon, and any
		// other type just sees the store name.
		if (app.getUserType().equals(AppConst.UserType.Master.getId())) {
			findViewById(R.id.id_info_store_layout).setVisibility(View.GONE);
			findViewById(R.id.id_info_store_line).setVisibility(View.GONE);
		} else {
			if (app.getUserType().equals(AppConst.UserType.Amaldar.getId())) {
				findViewById(R.id.id_info_store_icon).setVisibility(
						View.VISIBLE);
				findViewById(R.id.id_info_store_layout).setOnClickListener(
						this);
			} else {
				((TextView) findViewById(R.id.id_info_store))
						.setText(userInfo.storename);
			}
		}
		((TextView) findViewById(R.id.head_title)).setText("个人信息");
		((TextView) findViewById(R.id.id_info_num)).setText(userInfo.jobno); // 工号
		((TextView) findViewById(R.id.id_info_beautyname))
				.setText(userInfo.beautname); // 美容师名称
		((TextView) findViewById(R.id.id_info_sex)).setText(userInfo.sex == 0 ? "女"
				: "男");
		((TextView) findViewById(R.id.id_info_phone)).setText(userInfo.mobile);
		((TextView) findViewById(R.id.id_info_job))
				.setText(userInfo.positionname); // 职位名称
		((TextView) findViewById(R.id.id_info_year)).setText(userInfo.experience
				+ "年");
		((TextView) findViewById(R.id.id_info_expertise))
				.setText(userInfo.speciality);
		// Head image, head row and these four rows all route to onClick.
		findViewById(R.id.id_info_beautyname_layout).setOnClickListener(this);
		findViewById(R.id.id_info_sex_layout).setOnClickListener(this);
		findViewById(R.id.id_info_phone_layout).setOnClickListener(this);
		findViewById(R.id.id_info_expertise_layout).setOnClickListener(this);
		findViewById(R.id.id_info_head_layout).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		// The image and its surrounding row both open ModifyHeadActivity.
		case R.id.id_info_head: // 点击头像进入头像修改
			intent = new Intent(this, ModifyHeadActivity.class);
			startActivity(intent);
			break;
		case R.id.id_info_head_layout: // 点击头像进入头像修改
			intent = new Intent(this, ModifyHeadActivity.class);
			startActivity(intent);
			break;
		case R.id.id_info_beautyname_layout: // 修改姓名
			intent = new Intent(this, ModifyContentActivity.class);
			intent.putExtra("content", beautname);
			intent.putExtra("title", "姓名");
			// Name edits use request 142; phone and speciality share 141, and onActivityResult
			// tells them apart by result code.
			startActivityForResult(intent, 142);
			break;
		case R.id.id_info_sex_layout: // 修改性别
			// Item index becomes the sex value directly: 0 is 女 and 1 is 男, matching the display
			// rule sex == 0 ? 女 : 男.
			CharSequence[] items = { "女", "男" };
			sexChooseItem(items);
			break;
		case R.id.id_info_phone_layout: // 修改手机号码
			intent = new Intent(this, ModifyPhoneActivity.class);
			intent.putExtra("mobile", mobile);
			startActivityForResult(intent, 141);
			break;
		case R.id.id_info_store_layout: // 点击门店名称
			intent = new Intent(this, StoreListActivity.class);
			startActivity(intent);
			break;
		case R.id.id_info_expertise_layout: // 修改专长
			intent = new Intent(this, ModifyContentActivity.class);
			intent.putExtra("content", speciality);
			intent.putExtra("title", "专长");
			startActivityForResult(intent, 141);
			break;
		default:
			break;
		}
	}

	private void sexChooseItem(CharSequence[] items) {
		AlertDialog sexDialog = new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Choosing an item submits at once; there is no separate confirm step.
						sex = item;
						modifyInfoTask();
					}
				}).create();
		sexDialog.show();
	}

	/**
	 * Sex is sent as a string, for example 1 becomes "1", while the other three go as held.
	 */
	private void modifyInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sex", String.valueOf(sex));
		params.put("mobile", mobile);
		params.put("speciality", speciality);
		params.put("beautname", beautname);
		final String token = AppContext.getContext().getToken();
		// The dialog is built once and shown again on later submits.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		// Runs asynchronously; the dialog stays up until doSuccess or doFail dismisses it.
		HttpClientBase.postAsyn(this, token, BeauticianCommand.SAVE_USERINFO,
				params, new HttpClientBase.ResultCallback() {
					public void doSuccess(String result) {
						WaitDialog.dismiss(UserInfoActivity.this, loading);
						AppToast.show("提交成功");
						SPApplication app = (SPApplication) getApplication();
						// The edited values are written into the application's JSON before it is
						// saved and before the VO is read back.
						JSONObject new_serInfo = app.getUserInfo();
						try {
							new_serInfo.put("beautname", beautname);
							new_serInfo.put("sex", sex);
							new_serInfo.put("mobile", mobile);
							new_serInfo.put("speciality", speciality);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						app.setUserInfo(new_serInfo);
						// Persists the updated logon context so the edits remain after the
						// application restarts.
						SharedPreferences sp = getSharedPreferences(
								"logonContext", Context.MODE_PRIVATE);
						AppHelper.saveLogonContext(app.getLogonContext(), sp,
								UserInfoActivity.this);
						userInfo = AppContext.getContext().getUserVO();
						((TextView) findViewById(R.id.id_info_beautyname))
								.setText(userInfo.beautname);
						((TextView) findViewById(R.id.id_info_sex))
								.setText(userInfo.sex == 0 ? "女" : "男");
						((TextView) findViewById(R.id.id_info_phone))
								.setText(userInfo.mobile);
						((TextView) findViewById(R.id.id_info_expertise))
								.setText(userInfo.speciality);
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(UserInfoActivity.this, loading);
					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name is taken only when the editor returns result 161 with data; any other result
		// leaves it unchanged.
		if (requestCode == 142) { // 修改姓名
			if (resultCode == 161) {
				if (data != null) {
					beautname = data.getStringExtra("content");
					modifyInfoTask();
				}
			}
		} else if (requestCode == 141) { // 修改手机号专长
			// Result 161 carries the speciality in "content" and 151 carries the phone in
			// "mobile"; other codes are ignored.
			switch (resultCode) {
			case 161: // 专长
				if (data != null) {
					speciality = data.getStringExtra("content");
					modifyInfoTask();
				}
				break;

			case 151: // 手机
				if (data != null) {
					mobile = data.getStringExtra("mobile");
					modifyInfoTask();
				}
				break;
			}
		} else if (requestCode == PHOTO_REQUEST_GALLERY) { // 相册传回头像截取
			// A gallery pick is cropped from the URI it returns, but only while external storage
			// is mounted.
			if (data != null) {
				if (hasSdcard()) {
					Uri uri = data.getData();
					crop(uri);
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA) { // 拍照获得头像截取
			// Rebuilds the camera output file from photoNAME, which camera() sets only when
			// storage was mounted.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						photoNAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) { // 拍照或从相册获取的截取后的图片保存
			// Reads the bitmap that return-data puts in the "data" extra; any exception, including
			// a null data intent, is printed and dropped.
			try {
				bitmap = data.getParcelableExtra("data");
				saveFile(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Item 0 opens the gallery and item 1 the camera; other indexes do nothing.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("更新头像")
				.setIcon(android.R.drawable.ic_menu_gallery)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							gallery();
						} else if (item == 1) {
							camera();
						}
					}
				}).create();
		imageDialog.show();
	}

	// 拍照获得图片
	private static final int PHOTO_REQUEST_CAMERA = 1;
	// 从相册中选择图片
	private static final int PHOTO_REQUEST_GALLERY = 2;
	// 截取图片
	private static final int PHOTO_REQUEST_CUT = 3;
	// 拍照图片文件
	private File tempFile;

	/**
	 * Fixes the .jpg file name before picking, so saveFile later writes the cropped image under
	 * this name.
	 */
	public void gallery() {
		photoNAME = "mgc_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * Static and shared by gallery, camera, the camera result and saveFile, so it must be set
	 * before a crop result is saved.
	 */
	private static String photoNAME;

	/**
	 * Without mounted storage, no output file is requested and photoNAME keeps its previous value.
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断内存卡是否可用，可用的话就进行存储
		if (hasSdcard()) {
			photoNAME = "mgc_" + System.currentTimeMillis() + ".jpeg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), photoNAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Asks the crop activity for a 1:1, 250 by 250 JPEG, returned as a bitmap in the result intent
	 * instead of a file.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 判断sdcard是否被挂载
	private boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; any other state, including read-only, counts as no card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private Bitmap bitmap;

	/**
	 * Writes the bitmap as a quality-80 JPEG to the MR folder under photoNAME, then uploads that
	 * same file.
	 */
	public void saveFile(Bitmap bm) throws Exception {
		String path = Environment.getExternalStorageDirectory() + "/MR/";
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			// mkdir creates only this last directory and its result is not checked.
			dirFile.mkdir();
		}
		File myCaptureFile = new File(path + photoNAME);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
		// On a successful upload, the head image is reloaded with a fresh timestamp so the new
		// photo appears.
		UploadHeadImgReader up = new UploadHeadImgReader(new UploadHeadImgReader.UploadSuccessListen() {
			public void onSuccess() {
				AppToast.show("上传头像成功");
				Picasso.with(UserInfoActivity.this)
						.load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid)
								+ "?" + System.currentTimeMillis())
						.error(R.drawable.my_head).into(headImage);
			}
		});
		up.uploadNewPhoto(this, (new File(path + photoNAME)),
				BeauticianCommand.SAVE_HEADIAMGE);
	}

	/**
	 * Reloads the head image whenever the screen returns, for example after ModifyHeadActivity,
	 * since that editor is started without a result.
	 */
	public void onResume() {
		super.onResume();
		Picasso.with(this)
				.load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?"
						+ System.currentTimeMillis())
				.error(R.drawable.my_head).into(headImage);
	}
}
