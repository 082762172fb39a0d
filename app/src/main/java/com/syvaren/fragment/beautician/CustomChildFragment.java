/*
 * Shows one category of customers in a paged, pull-to-refresh list. The second argument is the
 * category string; it decides which header controls appear and which query flags go to the server,
 * and the first argument is the starting store id. Every reload sets page and then calls
 * execAsynQueryTypeTask, which builds a parameter map from the shared fields and posts it
 * asynchronously. A reload can come from the radio group, the search button, pull-down, scrolling
 * to the bottom, upData or showStorid. The callback replaces the list on page 1, appends
 * otherwise, and uses the batch size to decide whether more pages can load.
 */
package com.syvaren.fragment.beautician;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.adapter.NewCustomAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.custom.CustomInfoVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户列表，按类型分页查询
 */
public class CustomChildFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	// 客户列表Adapter
	private NewCustomAdapter newCustomAdapter;
	private RecyclerView recyclerView;
	// 共多少条
	private Button numBtn;

	// 相关店面ID
	private String storeidC;
	// 6s状态
	private String salesstatus = "";

	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout layout;

	private RelativeLayout lostLayout;
	/**
	 * One edit box is shared by 失客 and 到店次数: it holds days for one and visit counts for the other,
	 * and its text is read each time a query is built.
	 */
	private EditText lostEdit;

	private View lineView;

	private View view;
	// 筛选条件
	private List<String> adviserArray = new ArrayList<String>();
	private List<String> beauticianArray = new ArrayList<String>();
	private List<String> salesstatusArray = new ArrayList<String>();
	private List<String> professionalArray = new ArrayList<String>();

	@Override
	public void onPause() {
		super.onPause();
	}

	// 每页多少条
	private int rows = 20;
	// 当前页码
	private int page = 1;
	// 未到店天数
	private String loseday = "60";
	// 到店次数
	private String effecttime = "1";

	/**
	 * Set from each response: it becomes false once a page returns fewer than rows items or none,
	 * and the scroll listener asks for a next page only while it is true.
	 */
	private boolean canLoadMore = true;

	/**
	 * The adapter keeps this same list object. Page 1 clears it and later pages are appended in
	 * place, so changes show after notifyDataSetChanged.
	 */
	private List<CustomInfoVO> mList = new ArrayList<CustomInfoVO>();

	/**
	 * Created once by showDialog, shown by upData, and dismissed by the request callbacks or by
	 * showStorid when the store is unchanged.
	 */
	private WaitDialog loading = null;
	// 筛选关键字
	private String name = "";

	/**
	 * True for a pull-down refresh and false for a scroll-driven next page. On success it decides
	 * whether to scroll to the top; on failure it decides whether page is stepped back.
	 */
	boolean isRefresh = true;

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	/**
	 * Category name. It must be non-null before init runs, because init and every query compare it
	 * with fixed category strings.
	 */
	private String mParam2;
	private LinearLayoutManager linearLayoutManager;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment CustomChildFragment.
	 */
	public static CustomChildFragment newInstance(String param1, String param2) {
		CustomChildFragment fragment = new CustomChildFragment();
		Bundle args = new Bundle();
		// Values travel in the arguments Bundle, so onCreate can read them back, including when
		// the system recreates the fragment.
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public CustomChildFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, both params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_custom_child, container,
				false);
		init(view);
		return view;
	}

	@SuppressLint("ResourceAsColor")
	private void init(final View view) {
		// storeidC starts as the passed store id and later changes only through showStorid.
		storeidC = mParam1;
		layout = (RelativeLayout) view.findViewById(R.id.layout);

		lostLayout = (RelativeLayout) view.findViewById(R.id.lostLayout);
		lostEdit = (EditText) view.findViewById(R.id.loseday);

		numBtn = (Button) view.findViewById(R.id.numBtn);
		lineView = view.findViewById(R.id.lineView);

		// Only creates the wait dialog here; upData shows it later.
		showDialog();

		// 全部, and any name without a branch below, gets no header controls.
		if (!mParam2.equals("全部")) {
			if (mParam2.equals("客户关怀")) {
				layout.setVisibility(View.VISIBLE);
				((RadioButton) view.findViewById(R.id.birth)).setChecked(true);
				view.findViewById(R.id.birthview).setVisibility(View.VISIBLE);
				// 6s状态RadioGrop监听
				((RadioGroup) view.findViewById(R.id.custGroup))
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Switching tabs restarts from page 1. The birth tab clears
								// salesstatus so the query asks for birthdays; the date tab sends
								// a fixed status code instead.
								switch (checkedId) {
								case R.id.birth:
									view.findViewById(R.id.birthview)
											.setVisibility(View.VISIBLE);
									view.findViewById(R.id.dateview)
											.setVisibility(View.INVISIBLE);
									salesstatus = "";
									page = 1;
									execAsynQueryTypeTask();
									break;
								case R.id.date:
									view.findViewById(R.id.birthview)
											.setVisibility(View.INVISIBLE);
									view.findViewById(R.id.dateview)
											.setVisibility(View.VISIBLE);
									salesstatus = "LQGLZT05";
									page = 1;
									execAsynQueryTypeTask();
									break;
								default:
									break;
								}
							}
						});
			} else if (mParam2.equals("失客")) {
				// The searchin button re-queries through onClick, and the keyword label describes
				// what the number in the edit box means.
				lostLayout.setVisibility(View.VISIBLE);
				view.findViewById(R.id.searchin).setOnClickListener(this);
				((TextView) view.findViewById(R.id.keyword)).setText("天未到店消费客户");
				lostEdit.setText(loseday);
				// Puts the cursor after the prefilled value, for example after 60.
				lostEdit.setSelection(lostEdit.getText().length());
				
			} else if (mParam2.equals("到店次数")) {
				lostLayout.setVisibility(View.VISIBLE);
				view.findViewById(R.id.searchin).setOnClickListener(this);
				((TextView) view.findViewById(R.id.keyword)).setText("次到店消费客户");
				lostEdit.setText(effecttime);
				lostEdit.setSelection(lostEdit.getText().length());
			}
		}

		recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshLayout);

		swipeRefreshLayout.setOnRefreshListener(this);
		// 设置下拉刷新进度条的颜色
		swipeRefreshLayout.setColorSchemeColors(R.color.text_bk);

		// Loads the next page only when the last laid-out child ends exactly at the padded bottom
		// edge and is the adapter's final position. Requiring both stops a partly visible last
		// item from triggering a load.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(RecyclerView recyclerView,
							int newState) {
						super.onScrollStateChanged(recyclerView, newState);
					}

					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						// 得到当前显示的最后一个item的view
						View lastChildView = recyclerView.getLayoutManager()
								.getChildAt(
										recyclerView.getLayoutManager()
												.getChildCount() - 1);
						// 得到lastChildView的bottom坐标值
						if (lastChildView != null) {
							int lastChildBottom = lastChildView.getBottom();
							// 得到Recyclerview的底部坐标减去底部padding值，也就是显示内容最底部的坐标
							int recyclerBottom = recyclerView.getBottom()
									- recyclerView.getPaddingBottom();
							// 通过这个lastChildView得到这个view当前的position值
							int lastPosition = recyclerView
									.getLayoutManager().getPosition(
											lastChildView);
							//判断lastChildView的bottom值跟recyclerBottom
							// 判断lastPosition是不是最后一个position
							// 如果两个条件都满足则说明是真正的滑动到了底部
							if (lastChildBottom == recyclerBottom
									&& lastPosition == recyclerView
											.getLayoutManager().getItemCount() - 1) {
								// loadPictures(false) advances page before querying.
								if (canLoadMore) {
									loadPictures(false);
								}
							}
						}
					}
				});

		// The adapter receives mList and the category name.
		newCustomAdapter = new NewCustomAdapter(getActivity(), mList, mParam2);
		linearLayoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(newCustomAdapter);

		// First load: page 1 with the default field values.
		execAsynQueryTypeTask();
	}

	/**
	 * A refresh resets page to 1; a load-more increments it, for example from 2 to 3, and doFail
	 * steps it back if that request fails.
	 */
	private void loadPictures(boolean isRresh) {
		if (isRresh) {
			page = 1;
			isRefresh = true;
		} else {
			page++;
			isRefresh = false;
		}
		execAsynQueryTypeTask();
	}

	public void showDialog() {
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading,
					"正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 判断空，请求数据
	 * 
	 * @param storeid
	 * @param nameEdit
	 * @param inflag
	 */
	public void showStorid(final String storeid, final String nameEdit,
			final boolean inflag) {
		// The work is posted to a Handler, so it runs after the caller returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (mParam2 == null) {
					AppToast.show("客户数据异常，请尝试重新登录");
					return;
				} else {
					// The keyword is stored first so that any query issued below uses it.
					name = nameEdit;
					// inflag forces a page-1 reload whatever the store check below decides.
					if (inflag) {
						page = 1;
						execAsynQueryTypeTask();
					}
					// A null storeid reloads; the same store as before only dismisses the wait
					// dialog; a different store is saved to storeidC and reloads from page 1.
					if (storeid == null) {
						page = 1;
						execAsynQueryTypeTask();
					} else if (storeid.equals(storeidC)) {
						WaitDialog.dismiss(getActivity(), loading);
					} else {
						storeidC = storeid;
						page = 1;
						execAsynQueryTypeTask();
					}
				}
			}
		});
	}

	/**
	 * 传入 adviserArray，beauticianArray，salesstatusArray，professionalArray
	 * 
	 * @param sixsString
	 *            6s状态
	 * @param receptsString
	 *            顾问
	 * @param beatysString
	 *            美容师
	 * @param professionalsString
	 *            专家
	 */
	public void upData(List<String> sixsString, List<String> receptsString,
			List<String> beatysString, List<String> professionalsString) {
		// The four filter lists are replaced rather than merged, and the list starts again from
		// page 1.
		WaitDialog.show(getActivity(), loading);
		page = 1;
		beauticianArray.clear();
		salesstatusArray.clear();
		adviserArray.clear();
		professionalArray.clear();

		// The fields keep their own list objects, so initParam always puts these same lists into
		// the map; each argument must be non-null for addAll.
		beauticianArray.addAll(beatysString);
		salesstatusArray.addAll(sixsString);
		adviserArray.addAll(receptsString);
		professionalArray.addAll(professionalsString);

		// 赋值后刷新页面
		execAsynQueryTypeTask();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchin:
			page = 1;
			// Only blank text and the exact text 0 are refused with a toast; page is reset to 1 in
			// either case.
			if (lostEdit.getText().toString().equals("0")
					|| lostEdit.getText().toString().equals("")) {
				AppToast.show("查询时间不能为空或为0");
			} else {
				execAsynQueryTypeTask();
			}
			break;
		}
	}

	private void execAsynQueryTypeTask() {
		Map<String, Object> params = new HashMap<String, Object>();

		// 关键字查询
		params.put("name", name);

		if (mParam2.equals("指定客") || mParam2.equals("服务客")
				|| mParam2.equals("非指定客")) {
			// 指定客 sends isappoint 0, while 服务客 and 非指定客 send 1. initParam with an empty key then
			// adds empty single-value filters and sets every flag to N.
			if (mParam2.equals("指定客")) {
				params.put("isappoint", 0);
			} else {
				params.put("isappoint", 1);
			}
			initParam(params, "");
		}

		if (mParam2.equals("欠款")) {
			params.put("queryArrear", "Y");
		}

		// 失客 and 到店次数 send the edit box text as typed, not the loseday or effecttime fields.
		if (mParam2.equals("失客")) {
			params.put("loseday", lostEdit.getText().toString());
			params.put("queryLose", "Y");
		}
		if (mParam2.equals("到店次数")) {
			params.put("effecttime", lostEdit.getText().toString());
			params.put("queryEffect", "Y");
		}

		if (mParam2.equals("客户关怀")) {
			if (!salesstatus.equals("")) {
				params.put("salesstatus", salesstatus);
			} else {
				params.put("queryBirthdate", "Y");
			}
		}

		// 全部 is the only category that sends the four filter lists set by upData.
		if (mParam2.equals("全部")) {
			initParam(params, "all");
		}

		// 分页
		params.put("rows", String.valueOf(rows));
		// Both paging values go as strings, for example rows 20 and page 3.
		params.put("page", String.valueOf(page));
		// With no store id, the key is left out.
		if (storeidC != null) {
			params.put("storeid", storeidC);
		}

		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token,
				BeauticianCommand.QUERY_CUSTOM_LIST, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						// The dialog and the refresh spinner are cleared before parsing.
						if (loading != null) {
							WaitDialog.dismiss(getActivity(), loading);
						}
						swipeRefreshLayout.setRefreshing(false);

						// TypeToken keeps the generic element type so Gson builds CustomInfoVO
						// items; the result must be a JSON array.
						Type type = new TypeToken<List<CustomInfoVO>>() {
						}.getType();
						List<CustomInfoVO> list = new Gson().fromJson(result,
								type);

						// Page 1 replaces the list and later pages append.
						if (page == 1) {
							mList.clear();
						}
						if (list != null && list.size() > 0) {
							// A short page marks the end. With rows 20, a third page of 7 items is
							// appended and loading stops; a full page of exactly 20 keeps loading
							// open.
							if (list.size() < rows) {
								canLoadMore = false;
								newCustomAdapter.canLoad(false);
							} else {
								canLoadMore = true;
								newCustomAdapter.canLoad(true);
							}
							// Only pull-down refreshes scroll back to the top.
							if (isRefresh) {
								if (swipeRefreshLayout != null
										&& swipeRefreshLayout.isRefreshing()) {
									swipeRefreshLayout.setRefreshing(false);
								}
								recyclerView.smoothScrollToPosition(0);
							}

							mList.addAll(list);
							newCustomAdapter.notifyDataSetChanged();
						} else {
							if (mList != null && mList.size() == 0) {
							}
							// A null or empty batch also ends loading; on page 1 the list was
							// already cleared, so the view empties.
							canLoadMore = false;
							newCustomAdapter.canLoad(false);
							newCustomAdapter.notifyDataSetChanged();
						}
						
						
						if (mList.size() > 0) {
							// The total is the count field of the first item, as sent by the
							// server, not mList.size().
							numBtn.setText(" 总：" + mList.get(0).count + " 人 ");
							numBtn.setVisibility(View.VISIBLE);
						} else {
							numBtn.setVisibility(View.GONE);
						}
						
						

					}

					@Override
					public void doFail(String request) {
						// On failure the loading footer is turned off. A failed load-more puts
						// page back, for example from 3 to 2, so the next scroll asks for page 3
						// again.
						WaitDialog.dismiss(getActivity(), loading);
						swipeRefreshLayout.setRefreshing(false);
						newCustomAdapter.canLoad(false);
						if (!isRefresh && page > 1) {
							page--;
						}
					}
				});

	}

	@Override
	public void onRefresh() {
		// loadPictures(true) resets page to 1 and marks the load as a refresh.
		swipeRefreshLayout.setRefreshing(true);
		loadPictures(true);

	}

	/**
	 * 给请求参数赋值
	 * 
	 * @param params
	 * @param keyValue
	 */
	private void initParam(Map<String, Object> params, String keyValue) {
		// With all, each filter goes as its list under an Array key; any other key sends empty
		// single-value fields instead.
		if (keyValue.equals("all")) {
			params.put("adviserArray", adviserArray);
		} else {
			params.put("adviser", "");
		}

		if (keyValue.equals("all")) {
			params.put("beauticianArray", beauticianArray);
		} else {
			params.put("beautician", "");
		}
		if (keyValue.equals("all")) {
			params.put("salesstatusArray", salesstatusArray);
		} else {
			params.put("salesstatus", "");
		}
		if (keyValue.equals("all")) {
			params.put("professionalArray", professionalArray);
		} else {
			params.put("professional", "");
		}

		// These flags are always N, so for categories that call this method only isappoint and the
		// filter keys narrow the query.
		params.put("queryArrear", "N");
		params.put("queryBirthdate", "N");
		params.put("queryLose", "N");
		params.put("queryEffect", "N");
		params.put("queryNew", "N");
	}
}
