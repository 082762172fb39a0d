/*
 * Shows the shop screen: a looping banner pager with page-indicator dots, a grid of feature
 * categories and a product list, each filled from network results sorted by their flag. On
 * creation it signs in to the shop through ShopPresenter (initLogin). Each shop result then starts
 * the banner, category and list loads through ProPresenter, and the list result closes the wait
 * dialog. Pull-to-refresh fetches the user info again, saves token, appId, mchId and the
 * permission list to shared preferences and SPApplication, and then signs in again. The three
 * lists handed to adapters in the init methods are later cleared and refilled in place by the
 * result callbacks.
 */
package com.syvaren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.adapter.ImagePagerAdapter;
import com.syvaren.adapter.IndexAdapter;
import com.syvaren.adapter.IndexGAdapter;
import com.syvaren.apputil.DataModel;
import com.syvaren.apputil.DeviceUtils;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.help.Constants;
import com.syvaren.help.ListApi;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ProBean;
import com.syvaren.help.contract.ProContent;
import com.syvaren.help.contract.ProContract;
import com.syvaren.help.contract.ProObjectBean;
import com.syvaren.help.contract.ShopBean;
import com.syvaren.help.contract.ShopContract;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.help.presenter.ProPresenter;
import com.syvaren.help.presenter.ShopPresenter;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AutoScrollViewPager;
import com.syvaren.view.MyGridView;
import com.syvaren.view.MyListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FoundActivity extends BaseActivity implements ProContract.View, ShopContract.View {

	/**
	 * Back arrow in the header; its click is handled in onClick.
	 */
	private ImageView nacImage;

	private TextView textName;

	/**
	 * Banner pager; auto-scrolls only between onResume and onPause.
	 */
	private AutoScrollViewPager aviewPager;

	/**
	 * Holds the indicator dots; onPageSelected reads its child at each page index.
	 */
	private AutoLinearLayout relativeLayout;

	private ImageView currentBt; // 当前按钮

	/**
	 * Dot highlighted last, so the next page change can reset it to the unselected background.
	 */
	private ImageView mPreSelectedBt;// 上一个选中按钮

	private ImagePagerAdapter padapter;

	/**
	 * Given to ImagePagerAdapter with dataUrl; the slides result rebuilds the banners through
	 * padapter.setImage.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private List<String> dataUrl = new ArrayList<String>();

	private MyGridView gridView;

	/**
	 * Category items behind indexGAdapter, replaced on each "features" result.
	 */
	private List<ProContent> proContents = new ArrayList<ProContent>();

	private IndexGAdapter indexGAdapter;

	private ImageView firstBt;

	private MyListView myListView;

	/**
	 * Product items behind indexAdapter, replaced on each "list" result.
	 */
	private List<ProContent> stringList = new ArrayList<ProContent>();

	private IndexAdapter indexAdapter;

	private View lineView;

	private ImageView bottomImg;

	private SwipeRefreshLayout refreshLayout;

	/**
	 * Merchant id read from preferences in init, before initGrid passes it to IndexGAdapter; a
	 * refresh overwrites it.
	 */
	private String mchId;

	private ProPresenter proPresenter;

	private ShopPresenter shopPresenter;

	/**
	 * Created the first time initPagerData runs and reused after that.
	 */
	public WaitDialog loading = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found);
		init();
	}

	private void init() {
		nacImage = (ImageView) findViewById(R.id.navBack);
		textName = (TextView) findViewById(R.id.head_title);
		textName.setText("商城");
		nacImage.setOnClickListener(this);
		// Must be read before initGrid below, which passes mchId to the adapter.
		mchId = SPUtiles.getString(FoundActivity.this, "mchId");
		relativeLayout = (AutoLinearLayout) findViewById(R.id.mall_group);
		lineView = findViewById(R.id.lineView);
		bottomImg = (ImageView) findViewById(R.id.bottomImg);
		proPresenter = new ProPresenter(this);
		// Both presenters report back to this activity through the ProContract and ShopContract
		// view callbacks.
		proPresenter.attachView(this);
		shopPresenter = new ShopPresenter(this);
		shopPresenter.attachView(this);
		initViewPager();
		initGrid();
		initList();
		// Starts the chain of loads: the shop sign-in result triggers the banner, category and
		// list requests.
		initLogin();
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_custom_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);// 设置进度条的颜色(浅红色)
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				SPApplication app = AppContext.getContext();
				Map<String, Object> parems = new HashMap<String, Object>();
				parems.put(DataModel.UserInfoModel.LoginName.getId(), app.getLoginName());
				parems.put(DataModel.UserInfoModel.Password.getId(), SPUtiles.getString(FoundActivity.this, "loginPass"));
				parems.put("command", "getUserInfo");
				// Read once and sent both as the "token" parameter and as the token argument of
				// postAsyn.
				final String token = SPUtiles.getString(FoundActivity.this, "intoken");
				parems.put("token", token);
				HttpClientBase.postAsyn(FoundActivity.this, token, BeauticianCommand.GO_LOGIN, parems, new HttpClientBase.ResultCallback() {
					@Override
					public void doSuccess(String response) {
						SPUtiles.setString(FoundActivity.this, "LoginResult", response);
						// Stopped before parsing, so the spinner also ends when the JSON is
						// malformed.
						refreshLayout.setRefreshing(false);
						try {
							// Cleared first, so if organPermissionList is missing the list stays
							// empty and none of the later preference writes happen.
							SPApplication.integers.clear();
							for (int i = 0; i < new JSONObject(response).getJSONArray("organPermissionList").length(); i++) {
								SPApplication.integers.add((String) new JSONObject(response).getJSONArray("organPermissionList").get(i));
							}
							SPUtiles.setString(FoundActivity.this, "intoken", new JSONObject(response).getString("token"));
							SPUtiles.setString(FoundActivity.this, "appId", new JSONObject(response).getString("appId"));
							SPUtiles.setString(FoundActivity.this, "mchId", new JSONObject(response).getString("mchId"));
							mchId = new JSONObject(response).getString("mchId") + "";
							// Only a real merchant id rebuilds the shop base URL. A JSON null
							// turned into the text "null" leaves the previous URL in place.
							if (!mchId.equals("") && mchId != null && !mchId.equals("null")) {
								Constants.PROLISTURL = "http://" + mchId + ".shop.mall.example/";
								SPUtiles.setString(FoundActivity.this, "PROURL", Constants.PROLISTURL);
							}
							// Signs in to the shop again with the token and appId just saved.
							initLogin();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void doFail(String request) {
						// On failure only the spinner stops; stored preferences and the shown
						// lists stay as they were.
						refreshLayout.setRefreshing(false);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back arrow is handled here; every other id reaches only super.onClick.
		switch (v.getId()) {
			case R.id.navBack:
				finish();
				break;
		}
	}

	private void initGrid() {
		gridView = (MyGridView) findViewById(R.id.gridview);
		indexGAdapter = new IndexGAdapter(proContents, this, mchId);
		gridView.setAdapter(indexGAdapter);

	}

	private void initList() {
		myListView = (MyListView) findViewById(R.id.mylistView);
		indexAdapter = new IndexAdapter(stringList, this, 1);
		myListView.setAdapter(indexAdapter);
	}

	private void initViewPager() {
		aviewPager = (AutoScrollViewPager) findViewById(R.id.bviewpager);
		padapter = new ImagePagerAdapter(imageViews, dataUrl, FoundActivity.this);
		aviewPager.setAdapter(padapter);
		aviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// The values are ViewPager's scroll states: 0 idle, 1 dragging, 2 settling.
				switch (arg0) {
					case 0:// 滑动停止,停在最后一页时回到第一页

						// Example: with 3 pages the user drags on page 2 (the last one) and no
						// settle follows, so the states go 1 then 0, isScrolled stays false and
						// the pager wraps to page 0. If the drag had settled onto page 2, the
						// states would be 1, 2, 0, and it stays on page 2.
						if (aviewPager.getCurrentItem() == aviewPager.getAdapter().getCount() - 1 && !isScrolled) {
							aviewPager.setCurrentItem(0);
						}
						break;
					case 1:// 正在拖动
						isScrolled = false;
						break;
					case 2:// 正在自动滑向目标页
						isScrolled = true;
						break;
					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				if (mPreSelectedBt != null) {
					// 设置原按钮背景
					mPreSelectedBt.setBackgroundResource(R.drawable.banner_no);
				}
				// Relies on the indicator container having a child at every page index.
				currentBt = (ImageView) relativeLayout.getChildAt(arg0);
				firstBt = (ImageView) relativeLayout.getChildAt(0);
				if (arg0 == 0) {

					currentBt.setBackgroundResource(R.drawable.banner_up);
				} else {
					// The first dot may be highlighted without ever being mPreSelectedBt, so it is
					// reset by hand whenever another page is chosen.
					firstBt.setBackgroundResource(R.drawable.banner_no);
				}

				// 设置点击按钮的背景
				currentBt.setBackgroundResource(R.drawable.banner_up);
				mPreSelectedBt = currentBt;
			}
		});
	}

	/**
	 * 初始化
	 */
	private void initLogin() {

		Map<String, Object> map = new HashMap<String, Object>();
		// An empty appId means no earlier sign-in was stored, so only the app and device fields
		// are sent. Otherwise the stored token goes in both "code" and "token".
		if (!SPUtiles.getString(this, "appId").equals("")) {
			map.put("code", SPUtiles.getString(FoundActivity.this, "intoken"));
			map.put("appId", SPUtiles.getString(FoundActivity.this, "appId"));
			map.put("token", SPUtiles.getString(this, "intoken"));
		}

		map.put("appVer", SPApplication.getAppVersionName());
		map.put("sysVer", DeviceUtils.getDeviceSDK());
		map.put("deviceType", 11);
		map.put("deviceId", SPApplication.pushService.getDeviceId());
		String json_map = new Gson().toJson(map);
		MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
		RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json_map);
		// Its result comes back in onLoadResultSuccess(ShopBean) with the flag "loginMr".
		shopPresenter.loadData(FoundActivity.this, new ShopApi().getShopApi().getLoginMrResult(requestBody), "loginMr");
	}


	public void initPagerData() {
		// The dialog is built only once; later calls only show it again.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
		}
		loading.show(this, loading);
		//加载商城的轮播图
		proPresenter.loadData(FoundActivity.this, new ListApi().getDataApi().getSlideResult(), "slides");
		//加载商城的产品列表分类
		Map<String, Object> parems = new HashMap<String, Object>();
		parems.put("pageIndex", "1"); //第几页
		parems.put("pageSize", "50"); //每页50条记录
		parems.put("clientId", "CLIENT_ID_PLACEHOLDER");
		parems.put("roles", AppContext.getContext().getUserType());
		proPresenter.loadData(FoundActivity.this, new ListApi().getDataApi().getFeaResult(parems), "features");
	}

	public void initListData() {
		Map<String, Object> parems = new HashMap<String, Object>();
		parems.put("pageIndex", "1"); //第几页
		parems.put("pageSize", "10"); //每页10条记录
		// Its "list" result is what closes the wait dialog opened in initPagerData.
		proPresenter.loadData(FoundActivity.this, new ListApi().getDataApi().getListResult(parems), "list");
	}

	@Override
	public void onLoadResultSuccess(ProBean dataBean) {
		if (dataBean.getFlag().equals("slides")) {
			// An empty slide result keeps the banners already shown instead of clearing them.
			if (dataBean.getContent().size() > 0) {
				//填充
				relativeLayout.removeAllViews();
				dataUrl.clear();
				padapter.setImage(FoundActivity.this, dataBean, dataUrl, relativeLayout);
			}
		} else if (dataBean.getFlag().equals("features")) {
			if (proContents.size() > 0) {
				proContents.clear();
			}
			if (dataBean.getContent().size() > 0) {
				proContents.addAll(dataBean.getContent());
				//填充
				lineView.setVisibility(View.VISIBLE);
			}
			indexGAdapter.notifyDataSetChanged();
		} else if (dataBean.getFlag().equals("list")) {
			// The list is the last load in the chain, so the wait dialog ends here.
			loading.dismiss(this, loading);
			bottomImg.setVisibility(View.VISIBLE);
			stringList.clear();
			if (dataBean.getContent().size() > 0) {
				stringList.addAll(dataBean.getContent());
			}
			indexAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadObjectResultSuccess(ProObjectBean dataBeans) {
	}


	@Override
	public void onLoadResultSuccess(ShopBean dataBean) {
		loading.dismiss(this, loading);
		if (dataBean != null) {
			// Every non-null shop result, "loginMr" or "userInfo", reloads the banners, categories
			// and list, so one sign-in runs these loads twice.
			initPagerData();
			initListData();
			if (dataBean.getFlag().equals("loginMr")) {
				//登录成功以后就去 调用用户信息接口
				loading.show(this, loading);
				// Its result re-enters this method with the flag "userInfo", which saves the
				// nickname.
				shopPresenter.loadData(FoundActivity.this, new ShopApi().getShopApi().getGetProResult(), "userInfo");
			} else if (dataBean.getFlag().equals("userInfo")) {
				//用户信息接口调用完成以后
				SPUtiles.setString(FoundActivity.this, "nickname", dataBean.getContent().getNickName());
			}
		}
	}

	@Override
	public void onLoadListResultSuccess(ShopListBean dataBeans) {

	}

	@Override
	public void showLoading() {
		loading.show(this, loading);
	}

	@Override
	public void showEmpty() {
		loading.dismiss(this, loading);
		// The toast is skipped while the activity is finishing.
		if (this != null && this instanceof Activity && !this.isFinishing())
			Toast.makeText(this, "没有数据了", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showError() {
		loading.dismiss(this, loading);
		if (this != null && this instanceof Activity && !this.isFinishing())
			Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Null-checked because the pager is only assigned in init.
		if (aviewPager != null) {
			aviewPager.startAutoScroll();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (aviewPager != null) {
			aviewPager.stopAutoScroll();
		}
	}

}
