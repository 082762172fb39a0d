/*
 * Shows one customer's detail screen. It reads the customer id from the launching intent, fetches
 * the customer record from the server, and only then builds five pages with matching tab headers.
 * It also lets the user replace the customer's head image from the album or the camera; the
 * picture is compressed and uploaded. It can open appointment and chat screens, dial the customer
 * on permission code 2, and pass PriceListVo events on to the card list page. The customer record,
 * the card list page and the wait dialog are shared fields that several callbacks depend on.
 */
package com.syvaren.activity.custom;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.InfoActivity;
import com.syvaren.activity.MPermissionsActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.custom.AccountFragment;
import com.syvaren.fragment.custom.BaseInfoFragment;
import com.syvaren.fragment.custom.CardListFragment;
import com.syvaren.fragment.custom.FilesFragment;
import com.syvaren.fragment.custom.InviteFragment;
import com.syvaren.utils.CheckPermission;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.PriceListVo;
import com.syvaren.vo.baseinfo.CustomBaseInfoVO;
import com.syvaren.vo.custom.CustomEvent;

import de.greenrobot.event.EventBus;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered on EventBus in onCreate and unregistered in onDestroy, so onEventMainThread receives
 * PriceListVo posts only between those two calls.
 */
public class CustomDetailActivity extends MPermissionsActivity implements View.OnClickListener {

	/**
	 * Read from the "custid" intent extra; it is used as the query key, the upload id and the head
	 * image URL key.
	 */
	private String custid;
	private ImageView headImage;
	/**
	 * Stays null until the info query succeeds; onClick and permissionSuccess read its fields.
	 */
	private CustomBaseInfoVO vo;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Item ids and card ids collected from the latest PriceListVo; both lists are cleared on every
	 * event.
	 */
	private List<String> itemString = new ArrayList<String>();
	private List<String> cardString = new ArrayList<String>();
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Parallel lists indexed by tab position; setTab appends in call order, so index i must match
	 * page i in fragmentList.
	 */
	private List<TextView> texts = new ArrayList<>();
	private List<View> lines = new ArrayList<>();
	private CardListFragment cardListFragment;
	private CheckPermission checkPermission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_detail);
		// Registers before any request runs, so events posted during loading are not missed.
		EventBus.getDefault().register(this);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		init();
		// The switch in permissionSuccess has no case for request code 1, so this grant does no
		// dialing.
		requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);

		// Used only on the API 24+ camera path: a grant opens the camera, a refusal shows a toast.
		checkPermission = new CheckPermission(this) {
			@Override
			public void permissionSuccess() {
				CropImageUtils.getInstance().takePhoto(CustomDetailActivity.this);
			}

			@Override
			public void negativeButton() {
				Toast.makeText(CustomDetailActivity.this, "权限申请失败！", Toast.LENGTH_SHORT).show();
			}
		};

	}

	private void init() {
		Intent intent = this.getIntent();
		custid = intent.getStringExtra("custid");
		findViewById(R.id.navBack).setOnClickListener(this);
		// Masters lose the appoint button here; updateView hides it again for every user once data
		// arrives.
		if (AppUtil.isMaster()) {
			findViewById(R.id.id_custom_appoint).setVisibility(View.GONE);
		}
		// The pages are built only in updateView, after this asynchronous query succeeds.
		execAsynQueryInfoTask();
	}

	/**
	 * Called only from the query's success callback, with the parsed record.
	 */
	protected void updateView(CustomBaseInfoVO vo) {
		findViewById(R.id.id_custom_appoint).setOnClickListener(this);
		findViewById(R.id.id_custom_chat).setOnClickListener(this);

		// The listeners stay attached, but both buttons start hidden, so their onClick cases run
		// only if something else shows them.
		findViewById(R.id.id_custom_appoint).setVisibility(View.GONE);
		findViewById(R.id.id_custom_chat).setVisibility(View.GONE);

		headImage = (ImageView) findViewById(R.id.id_custom_head);
		headImage.setOnClickListener(this);
		// Appending the current time makes each URL unique, so Picasso fetches the image again
		// instead of reusing a cached copy.
		Picasso.with(this).load(AppUtil.getCustomHeadImgUrl(custid) + "?ramdom=" + System.currentTimeMillis()).error(R.drawable.my_head)
				.placeholder(R.drawable.my_head).into(headImage);

		((TextView) findViewById(R.id.id_custom_name)).setText(vo.name);

		// One Bundle instance carries vo and custid to all five fragments.
		Bundle bundle = new Bundle();
		Fragment acountfragment = new AccountFragment();
		bundle.putSerializable("vo", vo);
		bundle.putString("custid", custid);
		acountfragment.setArguments(bundle);

		BaseInfoFragment baseInfoFragment = new BaseInfoFragment();
		baseInfoFragment.setArguments(bundle);

		cardListFragment = new CardListFragment();
		cardListFragment.setArguments(bundle);

		Fragment filesFragment = new FilesFragment();
		filesFragment.setArguments(bundle);

		Fragment inviteFragment = new InviteFragment();
		inviteFragment.setArguments(bundle);
		// The order in which pages are added fixes their indices 0 to 4, and these must match the
		// setTab indices below.
		fragmentList.add(baseInfoFragment);
		fragmentList.add(acountfragment);
		fragmentList.add(cardListFragment);
		fragmentList.add(filesFragment);
		fragmentList.add(inviteFragment);

		mViewPager = (ViewPager) findViewById(R.id.id_custom_viewPager);
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// A limit of 5 with five pages keeps every page alive, so cardListFragment stays created
		// while the user moves between tabs.
		mViewPager.setOffscreenPageLimit(5);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Swiping updates the tab highlight through the same path as tapping a tab.
				changeTab(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// These run after the adapter is set, because changeTab calls mViewPager.setCurrentItem
		// and indexes texts and lines.
		setTab(findViewById(R.id.id_custom_tab_item0), "基本信息", 0);
		setTab(findViewById(R.id.id_custom_tab_item1), "账户信息", 1);
		setTab(findViewById(R.id.id_custom_tab_item2), "卡项列表", 2);
		setTab(findViewById(R.id.id_custom_tab_item3), "护理日志", 3);
		setTab(findViewById(R.id.id_custom_tab_item4), "邀约回访", 4);
		changeTab(0);
	}

	/**
	 * Appends to texts and lines, so the call order decides which index each header gets; the
	 * click hands num to changeTab.
	 */
	public void setTab(View view, String name, final int num) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(num);
			}
		});

		TextView tabText = (TextView) view.findViewById(R.id.id_tab_text);
		tabText.setText(name);
		View lineView = view.findViewById(R.id.id_tab_line);
		texts.add(tabText);
		lines.add(lineView);
	}

	/**
	 * Greys every header and hides every underline, then highlights index i; an i outside 0 to 4
	 * throws on the list lookup.
	 */
	private void changeTab(int i) {
		for (TextView text : texts) {
			text.setTextColor(getResources().getColor(R.color.darkgray));
		}
		for (View view : lines) {
			view.setVisibility(View.INVISIBLE);
		}
		texts.get(i).setTextColor(getResources().getColor(R.color.state));
		lines.get(i).setVisibility(View.VISIBLE);
		mViewPager.setCurrentItem(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
			case R.id.id_custom_head:
				// Index 0 opens the album and index 1 the camera, matching the checks in
				// imageChooseItem.
				CharSequence[] items = {"手机相册", "手机拍照"};
				imageChooseItem(items);
				break;
			case R.id.id_custom_appoint:
				Intent intent = new Intent(CustomDetailActivity.this, AppointActivity.class);
				intent.putExtra("name", vo.name);
				intent.putExtra("mobile", vo.mobile);
				intent.putExtra("custid", vo.custid);
				startActivity(intent);
				break;
			case R.id.id_custom_chat:
				// A null or an unset wxAppId both block chat; the customer's openid must also be
				// present.
				if (null == SPUtiles.getString(this, "wxAppId")) {
					AppToast.show("账号没开通公众号，无法进行聊天");
				} else if ("".equals(SPUtiles.getString(this, "wxAppId"))) {
					AppToast.show("账号没开通公众号，无法进行聊天");
				} else {
					if (vo.openid == null) {
						AppToast.show("客户没有关注公众号，无法进行聊天");
					} else {
						// Deferred to a later main-loop message, so the card names are read at the
						// moment this runs.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(CustomDetailActivity.this, InfoActivity.class);
								intent.putExtra("chatId", "null");
								String items = "";
								// Joins the card names with commas and no trailing comma: names A,
								// B and C give "A,B,C", and an empty list leaves items unchanged.
								for (int i = 0; i < cardListFragment.mList.size(); i++) {
									if (i == cardListFragment.mList.size() - 1) {
										items = items + cardListFragment.mList.get(i).name;
									} else {
										items = items + cardListFragment.mList.get(i).name + ",";
									}
								}
								intent.putExtra("items", items);
								intent.putExtra("activity", "CustomDetailActivity");
								intent.putExtra("fromUserName", vo.name);
								intent.putExtra("wxAppId", SPUtiles.getString(CustomDetailActivity.this, "wxAppId"));
								intent.putExtra("toUserName", AppContext.getContext().getUserVO().beautname);
								intent.putExtra("fromUserNickName", vo.name);
								intent.putExtra("address", vo.storeAddress);
								intent.putExtra("openid", vo.openid);
								startActivity(intent);
							}
						});
					}
				}

				break;
			default:
				break;
		}
	}

	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("更新头像").setIcon(android.R.drawable.ic_menu_gallery).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// 这里item是根据选择的方式
						if (item == 0) {
							CropImageUtils.getInstance().openAlbum(CustomDetailActivity.this);
						} else if (item == 1) {
							int currentapiVersion = Build.VERSION.SDK_INT;
							// On API 24 and above the camera goes through checkPermission with
							// code 101; older versions open it directly.
							if (currentapiVersion >= 24) {
								checkPermission.permission(101);
							} else {
								CropImageUtils.getInstance().takePhoto(CustomDetailActivity.this);
							}

						}
					}
				}).create();
		imageDialog.show();
	}

	/**
	 * 启动界面有有回传图片的话会在这里处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CropImageUtils interprets the result and calls back takePhotoFinish or
		// selectPictureFinish with a file path.
		CropImageUtils.getInstance().onActivityResult(CustomDetailActivity.this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
			@Override
			public void takePhotoFinish(String filePath) {
				// The outer catch silently discards any exception thrown by saveFile.
				try {
					if (filePath != null) {
						File fromfile = new File(filePath);
						File tofile = null;
						try {
							// If compression throws IOException, tofile stays null and null is
							// passed to saveFile.
							tofile = new Compressor(CustomDetailActivity.this).compressToFile(fromfile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						saveFile(tofile);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void selectPictureFinish(String filePath) {
				try {
					if (filePath != null) {
						File fromfile = new File(filePath);
						File tofile = null;
						try {
							tofile = new Compressor(CustomDetailActivity.this).compressToFile(fromfile);
						} catch (IOException e) {
							e.printStackTrace();
						}
						saveFile(tofile);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void cropPictureFinish(String path) {
			}
		});


	}


	/**
	 * A single wait dialog serves both the info query and the upload; whichever runs first creates
	 * it.
	 */
	public WaitDialog loading = null;

	/***
	 * 上传客户头像文件
	 */
	public void saveFile(File myCaptureFile) throws Exception {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this, loading);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uptype", "CUSTOMLOGO");
		params.put("id", custid);
		String token = AppContext.getContext().getToken();

		HttpClientBase.postFileAsyn(this, token, BeauticianCommand.COST_UPLOAD_PHOTO, params, "file", myCaptureFile, new HttpClientBase.ResultCallback() {
			public void doSuccess(String result) {
				loading.dismiss(CustomDetailActivity.this, loading);
				// A fresh timestamp forces the uploaded image to be fetched instead of the cached
				// one.
				Picasso.with(CustomDetailActivity.this).load(AppUtil.getCustomHeadImgUrl(custid) + "?ramdom=" + System.currentTimeMillis())
						.error(R.drawable.my_head).into(headImage);
				CustomEvent customEvent = new CustomEvent();
				// Posts a CustomEvent with state 1 so that other EventBus subscribers learn the
				// head image changed.
				customEvent.setState(1);

				EventBus.getDefault().post(customEvent);


			}

			public void doFail(String request) {
				loading.dismiss(CustomDetailActivity.this, loading);
				if (request.equals("Read timed out")) {
					AppToast.show("");
				} else {
					AppToast.show("上传图片失败！");
				}
			}
		});
	}

	/**
	 * Posts custid to the info endpoint. On success the JSON is parsed into vo and updateView
	 * builds the screen; on failure the dialog closes and no pages are built.
	 */
	private void execAsynQueryInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("custid", custid);
		String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(this, loading);
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_INFO, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				loading.dismiss(CustomDetailActivity.this, loading);
				Type listType = new TypeToken<CustomBaseInfoVO>() {
				}.getType();
				vo = new Gson().fromJson(result, listType);
				updateView(vo);
			}

			@Override
			public void doFail(String request) {
				loading.dismiss(CustomDetailActivity.this, loading);
			}
		});
	}

	/**
	 * Only request code 2 is handled here: it dials vo.mobile when the number is usable.
	 */
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case 2:
				// Masked numbers are refused: "138****1234" contains "*", so it is never dialed.
				if (vo.mobile == null || (vo.mobile.contains("*") || vo.mobile.contains("x"))) {
					AppToast.show("客户的手机号码有误,无法拨打");
					break;
				}
				Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + vo.mobile));
				in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// CALL_PHONE is checked again just before dialing, and the user is told to enable
				// it if it is missing.
				if (ActivityCompat.checkSelfPermission(CustomDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					AppToast.show("该应用没有权限拨打，请开启权限后，重新拨打");
					break;
				}
				startActivity(in);
				break;

		}

	}

	/**
	 * Delivered on the main thread. Entries whose classtype is the item label with istype 1 add
	 * their itemid, and entries with the card label and istype 2 add their cardid. Each non-empty
	 * list triggers its own card list query, so both can run; a null price list runs the default
	 * query.
	 */
	public void onEventMainThread(PriceListVo info) {
		itemString.clear();
		cardString.clear();
		if (info.priceInfoVOs != null) {
			for (int i = 0; i < info.priceInfoVOs.size(); i++) {
				if (info.priceInfoVOs.get(i).classtype.equals("项目") && info.priceInfoVOs.get(i).istype == 1) {
					itemString.add(info.priceInfoVOs.get(i).itemid);
				} else if (info.priceInfoVOs.get(i).classtype.equals("卡项") && info.priceInfoVOs.get(i).istype == 2) {
					cardString.add(info.priceInfoVOs.get(i).cardid);
				}

			}
			if (itemString.size() > 0) {
				// Both queries take istype and mode from entry 0, whatever list is being sent.
				cardListFragment.execAsynQueryInfoTask(info.priceInfoVOs.get(0).istype, itemString, info.priceInfoVOs.get(0).mode);
			}

			if (cardString.size() > 0) {
				cardListFragment.execAsynQueryInfoTask(info.priceInfoVOs.get(0).istype, cardString, info.priceInfoVOs.get(0).mode);
			}
		} else {
			cardListFragment.execAsynQueryInfoTask();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops EventBus from delivering PriceListVo events after the screen is destroyed.
		EventBus.getDefault().unregister(this);
	}

}
