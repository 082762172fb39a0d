/*
 * Lets the user pick a customer from a paged, alphabetically indexed list fetched from the server.
 * Every query is rebuilt from the current fields (page, tab, name and filter ids) and posted with
 * the session token. Each response turns every customer into a one-child CustomGroup and either
 * replaces or appends to mList, which backs the adapter. Pull-to-refresh, tab switches, filter
 * picks and name searches reset page to 1. Load-more increments page, and a failed request steps
 * it back. Managers, reception and masters get a filter window, while beauty staff and consultants
 * get two tabs sent as isappoint.
 */
package com.syvaren.activity.today;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.adapter.InviteCustomListAdapter;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AssortView;
import com.syvaren.view.RefreshLayout;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCustomActivity extends BaseActivity {

	/**
	 * Static, so it can be read without an instance of this activity; every init overwrites it
	 * with the "sendtime" extra.
	 */
	public static String SENDTIME;
	private RadioButton leftButton;
	private InviteCustomListAdapter mAdapter;
	private ExpandableListView mListView;
	private RadioGroup mRadioGroup;
	private TextView numberText;
	private LinearLayout parent;
	private RefreshLayout refreshLayout;
	private RadioButton rightButton;
	private EditText searchText;
	/**
	 * Comes from the "storeid" extra; for managers and reception it is replaced by the logged-in
	 * user's store.
	 */
	private String storeid;
	private TextView sumText;
	/**
	 * 0 for the left tab, 1 for the right; sent as isappoint only for beauty staff and
	 * consultants.
	 */
	private int tab;
	private FilterListWindow mWindow = null;
	/**
	 * Empty means no name filter; a non-empty name forces every query back to page 1.
	 */
	private String name = "";
	/**
	 * These four query flags are only set here, so every request sends them as empty strings.
	 */
	private String queryBirthdate = "";
	private String queryLose = "";
	private String queryNew = "";
	private String queryArrear = "";
	private String beautician = "";
	private String adviser = "";
	private String salesstatus = "";
	/**
	 * mList backs the adapter, mBackList receives the same groups, and dataList holds only the
	 * groups built from the latest response.
	 */
	public List<CustomGroup> mList = new ArrayList<CustomGroup>();
	public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
	/**
	 * Set to "1" for consultants and "2" for beauty staff; otherwise it stays "0".
	 */
	public String num = "0";
	public List<CustomGroup> dataList = new ArrayList<CustomGroup>();
	/**
	 * Pages are 1-based with 20 customers per request, so page 3 asks for customers 41 to 60.
	 */
	private int page = 1;
	private int rows = 20;
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_beautician_custom;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		SENDTIME = getIntent().getStringExtra("sendtime");
		parent = (LinearLayout) findViewById(R.id.id_parent);
		storeid = getIntent().getStringExtra("storeid");
		if (AppUtil.isManager() || AppUtil.isReception() || AppUtil.isMaster()) {
			TextView filter = (TextView) findViewById(R.id.head_more);
			if (AppUtil.isMaster()) {
				// A master needs a non-null storeid extra here, and an empty one hides the filter
				// button.
				if (storeid.equals("")) {
					filter.setVisibility(View.GONE);
				} else {
					filter.setVisibility(View.VISIBLE);
				}
			} else {
				// Managers and reception always query their own store, whatever the extra held.
				storeid = AppContext.getContext().getUserVO().storeid;
				filter.setVisibility(View.VISIBLE);
			}
			Drawable drawable = getResources().getDrawable(R.drawable.custom_filter);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			filter.setCompoundDrawables(drawable, null, null, null);
			filter.setOnClickListener(this);
		}
		findViewById(R.id.navBack).setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("客户");

		refreshLayout = (RefreshLayout) findViewById(R.id.id_custom_refresh);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The refresh starts from the first page after a two-second delay.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						page = 1;
						execAsynQueryInfoTask();
					}
				}, 2000L);
			}
		});
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				refreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Load-more requests the next page. setLoading(false) runs right after the
						// request is posted, without waiting for the response.
						page++;
						execAsynQueryInfoTask();
						refreshLayout.setLoading(false);
					}
				}, 1500L);
			}
		});

		mListView = (ExpandableListView) findViewById(R.id.id_custom_expandableListView);
		numberText = (TextView) findViewById(R.id.number);

		// Footer showing the total number of customers
		LinearLayout mLayout = new LinearLayout(this);
		mLayout.setGravity(Gravity.CENTER);
		sumText = new TextView(this);
		sumText.setVisibility(View.GONE);
		sumText.setText("");
		sumText.setTextSize(18.0F);
		sumText.setPadding(16, 16, 16, 16);
		sumText.setTextColor(getResources().getColor(R.color.dominanthue));
		mLayout.addView(sumText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The footer is added as not selectable; sumText inside it starts hidden.
		mListView.addFooterView(mLayout, null, false);

		int req = getIntent().getIntExtra("req", 0);
		// A "req" extra of 1 picks the adapter constructor that takes the extra int argument.
		if (req == 1) {
			mAdapter = new InviteCustomListAdapter(this, mList, 1, storeid);
		} else {
			mAdapter = new InviteCustomListAdapter(this, mList, storeid);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause image loading while flinging
				Picasso picasso = Picasso.with(SelectCustomActivity.this);
				// In AbsListView, 0 is idle and 1 is touch scrolling; any other state counts as a
				// fling.
				if (scrollState != 0 && scrollState != 1) {
					picasso.pauseTag(SelectCustomActivity.this);
				} else {
					picasso.resumeTag(SelectCustomActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Groups stay expanded
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});

		mRadioGroup = (RadioGroup) findViewById(R.id.id_custom_radioGroup);
		leftButton = (RadioButton) findViewById(R.id.id_custom_radio_left);
		rightButton = (RadioButton) findViewById(R.id.id_custom_radio_right);
		// Only these roles see the two tabs; the title is hidden to make room for them.
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Switching tabs resets to page 1 and queries right away, so the list shows
					// the chosen tab.
					if (checkedId == leftButton.getId()) {
						tab = 0;
						page = 1;
						execAsynQueryInfoTask();
						// This listener replaces the pull-to-refresh listener set earlier. It also
						// resets page, so a refresh starts again at the first page.
						refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

							@Override
							public void onRefresh() {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										page = 1;
										execAsynQueryInfoTask();
									}
								}, 2000L);
							}
						});
					} else if (checkedId == rightButton.getId()) {
						tab = 1;
						page = 1;
						execAsynQueryInfoTask();
						refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

							@Override
							public void onRefresh() {
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										page = 1;
										execAsynQueryInfoTask();
									}
								}, 2000L);
							}
						});
					}
				}
			});
			// Checking the left button fires the listener above when its state changes, which runs
			// a tab-0 query.
			leftButton.setChecked(true);
			findViewById(R.id.head_title).setVisibility(View.GONE);
			mRadioGroup.setVisibility(View.VISIBLE);
			if (AppUtil.isConsultant()) {
				rightButton.setText("非指定客");
				num = "1";
			} else if (AppUtil.isBeauty()) {
				rightButton.setText("服务客");
				num = "2";
			}
		}

		searchText = (EditText) findViewById(R.id.id_custom_searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME search action
				if (actionId == 3) {
					getText();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		execAsynQueryInfoTask();
	}

	/**
	 * Clearing the text and searching again sets name back to empty, which drops the name filter.
	 */
	private void getText() {
		name = searchText.getText().toString();
		execAsynQueryInfoTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.head_more:
			showWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * The window is built once and reused; a pick stores the three ids and restarts from page 1.
	 */
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new FilterListWindow(this, storeid);
			mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {

				@Override
				public void onClick(String beauticianId, String consultantId, String stateId) {
					page = 1;
					beautician = beauticianId;
					adviser = consultantId;
					salesstatus = stateId;
					execAsynQueryInfoTask();
				}
			});
		}
		// Gravity 0 at offset 0,0 places the window relative to the root layout.
		mWindow.showAtLocation(parent, 0, 0, 0);
	}

	/**
	 * Shows the shared wait dialog, then posts the query. Both callbacks dismiss it and stop the
	 * refresh spinner.
	 */
	private void execAsynQueryInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("queryBirthdate", queryBirthdate);
		params.put("queryLose", queryLose);
		params.put("queryNew", queryNew);
		params.put("queryArrear", queryArrear);
		params.put("beautician", beautician);
		params.put("adviser", adviser);
		params.put("salesstatus", salesstatus);
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			params.put("isappoint", tab);
		}
		// A name search always starts from the first page
		if (name.equals("")) {
			params.put("page", page);
		} else {
			page = 1;
			params.put("page", page);
		}
		params.put("rows", rows);
		params.put("name", name);
		String token = AppContext.getContext().getToken();

		if (loading == null) {
			loading = DialogHelper.getWaitDialog(SelectCustomActivity.this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(SelectCustomActivity.this, loading);

		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_CUSTOM_LIST, params,
				new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(SelectCustomActivity.this, loading);
				refreshLayout.setRefreshing(false);

				TypeToken<List<CustomInfoVO>> typeToken = new TypeToken<List<CustomInfoVO>>() {};
				List<CustomInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				// An empty result still runs the code below, so on page 1 the list is cleared and
				// the count hidden.
				if (list == null || list.size() == 0) {
					AppToast.show("暂无客户");
				}
				dataList.clear();
				// Page 1 replaces the list and later pages append. For example, page 2 with no
				// name adds up to 20 more groups after the first 20, while a name search always
				// replaces them.
				if (page == 1) {
					mList.clear();
					mBackList.clear();
				} else if (!name.equals("")) {
					page = 1;
					mList.clear();
					mBackList.clear();
				}
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						// Each customer becomes its own group of one under its pinyin, so the
						// group count equals the number of customers loaded.
						CustomGroup customGroup = new CustomGroup();
						customGroup.pinyin = list.get(i).pinyin;
						customGroup.list = new ArrayList<CustomInfoVO>();
						customGroup.list.add(list.get(i));
						dataList.add(customGroup);
					}
				}
				mList.addAll(dataList);
				if (mList.size() == 0) {
					numberText.setVisibility(View.GONE);
				} else {
					numberText.setVisibility(View.VISIBLE);
					// The total is taken from the count field of the first customer, not from the
					// number of rows loaded.
					numberText.setText("总人数：" + mList.get(0).list.get(0).count);
				}
				mBackList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				if (mAdapter != null || mList != null) {
					// Every group is expanded after each load so all children are shown.
					for (int i = 0; i < mAdapter.getGroupCount(); i++) {
						mListView.expandGroup(i);
					}
				}

				AssortView assortView = (AssortView) findViewById(R.id.assort);
				// The index is rebuilt from the adapter on each response. A touched letter maps to
				// its position in that list, which is used as the group to select.
				assortView.setAssort(mAdapter.getAssort());
				assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

					@Override
					public void onTouchAssortListener(String str) {
						int index = mAdapter.getAssort().indexOf(str);
						if (index != -1) {
							mListView.setSelectedGroup(index);
						}
					}

					@Override
					public void onTouchAssortUP() {
					}
				});
				// Counts the children over all groups, which with one customer per group equals
				// the number of customers loaded.
				sumText.setText(mAdapter.getAllChildrenCount() + "位客户");
			}

			@Override
			public void doFail(String request) {
				// Undoes the load-more increment so the next load asks for the same page again,
				// and page never drops below 1.
				if (page > 1) {
					page--;
				}
				WaitDialog.dismiss(SelectCustomActivity.this, loading);
				refreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Close once a share has been completed
		if (SPUtiles.getBoolean(this, "isShare")) {
			// The flag is reset before finishing so a single completed share closes only one
			// screen.
			SPUtiles.setBoolean(this, "isShare", false);
			finish();
		}
	}
}
