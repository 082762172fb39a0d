/*
 * Shows one of two lists, chosen once in init by user type: a grouped customer list for users who
 * are neither UserType.Master nor UserType.Amaldar, or a store list for those two types. In the
 * customer path, search, the filter window, pull-to-refresh and load-more each set the name,
 * filter or page fields and then call execAsynQueryInfoTask. Its success callback rebuilds cList
 * and mBackList, expands every group and refreshes the AssortView index. In the store path,
 * queryStoreTask fills mList, and each row opens QueryAllCustomActivity for its storeid. A call
 * event stores a mobile number and requests CALL_PHONE, and permissionSuccess then places the
 * call.
 */
package com.syvaren.fragment.beautician;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.custom.CustomDetailActivity;
import com.syvaren.activity.custom.QueryAllCustomActivity;
import com.syvaren.adapter.CustomListAdapter;
import com.syvaren.apputil.AppConst.UserType;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.MPermissionsFragment;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AssortView;
import com.syvaren.view.RefreshLayout;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.FilterListWindow;
import com.syvaren.vo.custom.CustomEvent;
import com.syvaren.vo.custom.CustomGroup;
import com.syvaren.vo.custom.CustomInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 美容师工作台筛选界面列表
 */
public class CustomFilterFragment extends MPermissionsFragment implements
		View.OnClickListener {
	/**
	 * Root of the inflated layout; every view lookup in init and in the query callback goes
	 * through it, so it must be set before init runs.
	 */
	private View mView;

	/**
	 * Shows the server-supplied total, read from the count field of the first loaded customer, not
	 * the local list size.
	 */
	private TextView numberText;

	private ListView listView;
	private MyAdapter mAdapter;
	/**
	 * Backing list for the store adapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same instance.
	 */
	private List<StoreInfoVO> mList = new ArrayList<StoreInfoVO>();

	/**
	 * Read once in init; it decides which list is shown and whether queryStoreTask caches its
	 * response.
	 */
	private String userType;
	/**
	 * Number from the latest call event, read later in permissionSuccess once the permission
	 * result arrives.
	 */
	private String mobile;

	/**
	 * 数据加载等待提示框
	 */
	public WaitDialog loading = null;
	/**
	 * Only set in the customer branch; while it is null, showWindow does nothing, and it is sent
	 * to the server only for master users.
	 */
	private String storeid;

	/**
	 * Created on first use and then reused, so its click listener is attached only once.
	 */
	private FilterListWindow mWindow = null;

	/**
	 * Search text; when it is non-empty, every query is forced back to page 1.
	 */
	private String name = "";
	private String beautician = "";
	private String adviser = "";
	private String salesstatus = "";

	private RefreshLayout refreshLayout;
	/**
	 * Value sent for the four query flags, so none of those extra queries is requested.
	 */
	public static final String QUERY_NO = "N";
	private TextView sumText;

	/**
	 * Handed to CustomListAdapter and only ever cleared and appended to, never reassigned, so the
	 * adapter keeps the same list.
	 */
	public List<CustomGroup> cList = new ArrayList<CustomGroup>();
	public List<CustomGroup> mBackList = new ArrayList<CustomGroup>();
	private ExpandableListView mListView;
	private com.syvaren.adapter.CustomListAdapter cAdapter;

	private EditText searchText;
	/**
	 * One-based page number, with rows customers per page.
	 */
	private int page = 1;
	private int rows = 20;
	private int tab;

	/**
	 * Scratch list holding the groups built from a single response before they are appended to
	 * cList and mBackList.
	 */
	public List<CustomGroup> dataList = new ArrayList<CustomGroup>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_beautician_custom_filter,
				container, false);
		init();
		return mView;
	}

	private void init() {
		numberText = (TextView) mView.findViewById(R.id.number);
		userType = AppContext.getContext().getUserType();
		// Users who are neither Master nor Amaldar get the customer list; those two types get the
		// store list in the else branch.
		if (!userType.equals(UserType.Master.getId())
				&& !userType.equals(UserType.Amaldar.getId())) {
			// Registration happens only in this branch, so call and edit events reach the fragment
			// only when the customer list is shown.
			EventBus.getDefault().register(this);
			mView.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.layout).setVisibility(View.GONE);
			storeid = AppContext.getContext().getUserVO().storeid;
			
				TextView filter = (TextView) mView
						.findViewById(R.id.head_more);
				filter.setVisibility(View.VISIBLE);
				Drawable drawable = getResources().getDrawable(
						R.drawable.custom_filter);
				// setCompoundDrawables draws the drawable at its current bounds, so the bounds are
				// set to its minimum size first; without them the icon would have no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				filter.setCompoundDrawables(drawable, null, null, null);
				filter.setOnClickListener(this);

			((TextView) mView.findViewById(R.id.head_title)).setText("客户");
			mView.findViewById(R.id.navBack).setVisibility(View.GONE);
			mView.findViewById(R.id.navBack).setOnClickListener(this);

			refreshLayout = (RefreshLayout) mView
					.findViewById(R.id.id_allcustom_refresh);
			refreshLayout.setColorSchemeResources(
					android.R.color.holo_red_light);
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Resetting to page 1 makes the success callback replace the list
							// instead of appending to it.
							page = 1;
							execAsynQueryInfoTask();
						}
					}, 2000);
				}
			});
			refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
				@Override
				public void onLoad() {
					refreshLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							// page advances before the request is sent; a failed load-more steps
							// it back.
							page++;
							execAsynQueryInfoTask();
							// Loading is cleared as soon as the request is sent, not when the
							// response comes back.
							refreshLayout.setLoading(false);
						}
					}, 1500);
				}
			});

			mListView = (ExpandableListView) mView
					.findViewById(R.id.id_allcustom_expandableListView);
			LinearLayout mLayout = new LinearLayout(getActivity());
			mLayout.setGravity(Gravity.CENTER);
			sumText = new TextView(getActivity());
			sumText.setVisibility(View.GONE);
			sumText.setText("");
			sumText.setTextSize(18);
			sumText.setPadding(16, 16, 16, 16);
			sumText.setTextColor(getResources().getColor(R.color.state));
			mLayout.addView(sumText, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Passing false for isSelectable keeps the footer from being selected or clicked like
			// a list item.
			mListView.addFooterView(mLayout, null, false);
			cAdapter = new CustomListAdapter(getContext(), cList, true);
			cAdapter.setItemClickListener(new CustomListAdapter.ItemClickListener() {
				@Override
				public void onClick(String custid, String name) {
					Intent intent = new Intent(getActivity(),
							CustomDetailActivity.class);
					// Only the customer id is passed on; the name argument is not used.
					intent.putExtra("custid", custid);
					startActivity(intent);
				}
			});

			mListView.setAdapter(cAdapter);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView,
						int scrollState) {
					Picasso picasso = Picasso.with(AppContext.getContext());
					// Picasso requests tagged with this scroll listener are paused only while the
					// list is flinging, and resume when it is idle or touch-scrolling.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						picasso.resumeTag(this);
					} else {
						picasso.pauseTag(this);
					}
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});

			mListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(
								ExpandableListView parent, View v,
								int groupPosition, long id) {
							// Consuming the group click stops taps from collapsing groups, so the
							// groups stay expanded after each load.
							return true;
						}
					});

			searchText = (EditText) mView
					.findViewById(R.id.id_custom_searchText);
			searchText
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView textView,
								int actionId, KeyEvent keyEvent) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH) {
								getText();
							}
							// Returning false lets the editor's default handling of the action
							// continue after the search starts.
							return false;
						}
					});
			execAsynQueryInfoTask();
		} else {
			((TextView) mView.findViewById(R.id.head)).setText("门店");
			mView.findViewById(R.id.nav).setVisibility(View.GONE);
			mView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.linearLayout).setVisibility(View.GONE);

			listView = (ListView) mView.findViewById(R.id.listView);
			mAdapter = new MyAdapter(getActivity(), mList);
			listView.setAdapter(mAdapter);
			// The store branch loads its list once here and has no refresh handling.
			queryStoreTask();
		}
	}


	private void getText() {
		name = searchText.getText().toString();
		execAsynQueryInfoTask();
	}

	/**
	 * 查询客户基本信息
	 */
	private void execAsynQueryInfoTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("queryBirthdate", QUERY_NO);
		params.put("queryLose", QUERY_NO);
		params.put("queryNew", QUERY_NO);
		params.put("queryArrear", QUERY_NO);
		params.put("beautician", beautician);
		params.put("adviser", adviser);
		params.put("salesstatus", salesstatus);
		// storeid is sent only for master users, and only after it has been set.
		if (AppUtil.isMaster()) {
			if (storeid != null) {
				params.put("storeid", storeid);
			}
		}
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			params.put("isappoint", tab);
		}
		params.put("rows", rows);
		// For example, after load-more has reached page 3, typing a name and searching sends page
		// 1, so a search always starts from the first page.
		if (name.equals("")) {
			// 设置分页参数
			params.put("page", page);
		} else {
			page = 1;
			params.put("page", page);
		}
		params.put("name", name);
		String token = AppContext.getContext().getToken();
		// The wait dialog is built once and reused for later queries.
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading,
					"正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		loading.show(getActivity(), loading);
		HttpClientBase
				.postAsyn(
						getActivity(),
						token,
						BeauticianCommand.QUERY_CUSTOM_LIST,
						params,
						new HttpClientBase.ResultCallback() {
							public void doSuccess(String result) {
								loading.dismiss(getActivity(), loading);
								refreshLayout.setRefreshing(false);
								TypeToken<List<CustomInfoVO>> typeToken = new TypeToken<List<CustomInfoVO>>() {
								};
								List<CustomInfoVO> cList = new Gson()
										.fromJson(result, typeToken.getType());
								// An empty or null result only shows a toast here; a null list
								// is skipped by the loop below.
								if (cList == null || cList.size() == 0) {
									AppToast.show("暂无客户");
								}
								dataList.clear();
								// Page 1 replaces the list and later pages append to it. A
								// non-empty search name also forces a replace, which covers page
								// having been advanced by load-more after the request was sent.
								if (page == 1) {
									CustomFilterFragment.this.cList
											.clear();
									mBackList.clear();
								} else {
									if (!name.equals("")) {
										page = 1;
										CustomFilterFragment.this.cList
												.clear();
										mBackList.clear();
									}
								}
								// Each customer becomes its own single-child group keyed by its
								// pinyin; three customers give three groups of one child each.
								for (int i = 0; cList != null && i < cList.size(); i++) {
									CustomGroup cGroup = new CustomGroup();
									cGroup.pinyin = cList.get(i).pinyin;
									cGroup.list = new ArrayList<CustomInfoVO>();
									cGroup.list.add(cList.get(i));
									dataList.add(cGroup);
								}
								CustomFilterFragment.this.cList
										.addAll(dataList);
								// 显示搜索客户回显总人数
								if (CustomFilterFragment.this.cList.size() == 0) {
									numberText.setVisibility(View.GONE);
								} else {
									numberText.setVisibility(View.VISIBLE);
									numberText.setText("总人数："
											+ CustomFilterFragment.this.cList
													.get(0).list.get(0).count);
								}

								// 获取展示客户列表
								mBackList.addAll(dataList);

								// 通知ListView更新UI
								cAdapter.notifyDataSetChanged();
								if (cAdapter != null
										|| CustomFilterFragment.this.cList != null) {
									// Every group is expanded after each load, which works
									// together with the consumed group click to keep the list
									// fully open.
									for (int i = 0; i < cAdapter
											.getGroupCount(); i++) {
										// 展开
										mListView.expandGroup(i);
									}
								}

								AssortView assortView = (AssortView) mView
										.findViewById(R.id.assort);
								assortView.setAssort(cAdapter.getAssort());
								assortView
										.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
											@Override
											public void onTouchAssortListener(
													String str) {
												// A touched index letter jumps to the first group
												// whose position in the adapter's assort list
												// matches it; letters that are not found do nothing.
												int position = cAdapter
														.getAssort().indexOf(
																str);
												if (position != -1) {
													mListView.setSelectedGroup(position);
												}
											}

											@Override
											public void onTouchAssortUP() {
											}
										});
								// Counts children over all groups, so it equals the number of
								// customers currently loaded.
								sumText.setText(cAdapter
										.getAllChildrenCount() + "位客户");
							}

							public void doFail(String request) {
								loading.dismiss(getActivity(), loading);
								refreshLayout.setRefreshing(false);
								// Stepping back lets the next load-more request the same page
								// again; page 1 is never decremented.
								if (page > 1) {
									page--;
								}
							}
						});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			getActivity().finish();
			break;

		case R.id.head_more:
			showWindow();
			break;

		default:
			break;
		}
	}

	private void showWindow() {
		// The filter window needs a store id, so nothing happens until storeid is set.
		if (storeid != null) {
			if (mWindow == null) {
				mWindow = new FilterListWindow(getActivity(), storeid);
				mWindow.setItemClickListener(new FilterListWindow.ItemClickListener() {
					@Override
					public void onClick(String beauticianId,
							String consultantId, String stateId) {
						// A filter choice restarts paging and replaces the three filter fields,
						// while any search name is kept.
						page = 1;
						beautician = beauticianId;
						adviser = consultantId;
						salesstatus = stateId;
						execAsynQueryInfoTask();
					}
				});
			}
			// The activity's decor view serves as the anchor for showAtLocation.
			View rootview = getActivity().getWindow().getDecorView();
			mWindow.showAtLocation(rootview, Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * Row adapter for the store branch; both the row and its more icon open that store's full
	 * customer list.
	 */
	private class MyAdapter extends SimpleBaseAdapter<StoreInfoVO> {

		public MyAdapter(Context context, List<StoreInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_store;
		}

		@Override
		public View getItemView(int position, View convertView,
				ViewHolder holder) {
			final StoreInfoVO vo = getItem(position);
			TextView nameText = holder
					.getView(R.id.window_item_store_name);
			TextView typeText = holder
					.getView(R.id.window_item_store_type);
			ImageView moreImg = holder
					.getView(R.id.window_item_store_more);
			moreImg.setVisibility(View.VISIBLE);
			moreImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("storeid", vo.storeid);
					intent.setClass(getActivity(),
							QueryAllCustomActivity.class);
					startActivity(intent);
				}
			});
			nameText.setText(vo.storename);
			String type = "";
			// Store type codes map to labels; any other code leaves the type text empty.
			switch (vo.type) {
			case "DMLX02":
				type = "总店";
				break;
			case "DMLX03":
				type = "分店";
				break;
			case "DMLX04":
				type = "加盟店";
				break;
			default:
				break;
			}
			typeText.setText(type);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("storeid", vo.storeid);
					intent.setClass(getActivity(),
							QueryAllCustomActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	private void queryStoreTask() {
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token,
				BeauticianCommand.QUERY_STORE,
				new HttpClientBase.ResultCallback() {
					public void doSuccess(String result) {
						// queryStoreTask is only called from the store branch, so this check
						// passes whenever it runs from init, and the raw JSON is stored under
						// "stock".
						if (userType.equals(UserType.Master.getId())
								|| userType.equals(UserType.Amaldar.getId())) {
							SPUtiles.setString(getActivity(), "stock", result);
						}
						TypeToken<List<StoreInfoVO>> typeToken = new TypeToken<List<StoreInfoVO>>() {
						};
						List<StoreInfoVO> list = new Gson().fromJson(result,
								typeToken.getType());
						// The list is replaced in place; on failure doFail leaves the previous
						// contents as they were.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}

					public void doFail(String request) {

					}
				});
	}

	/** 修改编辑标志或者拨打电话 **/
	public void onEventMainThread(CustomEvent info) {
		// State 1 sets the adapter's static edit flag and redraws. State 2 saves the number and
		// asks for CALL_PHONE with request code 2, which permissionSuccess matches.
		switch (info.getState()) {
		case 1:
			CustomListAdapter.flag = 1;
			cAdapter.notifyDataSetChanged();
			break;

		case 2:
			mobile = info.mobile;
			requestPermission(
					new String[] { Manifest.permission.CALL_PHONE }, 2);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		
		switch (requestCode) {
		case 2:
			// Numbers containing "*" or "x" are treated as masked and are not dialed; a toast is
			// shown instead.
			if (mobile != null && !(mobile.contains("*") || mobile.contains("x"))) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mobile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				AppToast.show("客户的手机号码有误,无法拨打");
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消消息事件
		EventBus.getDefault().unregister(this);
	}

}
