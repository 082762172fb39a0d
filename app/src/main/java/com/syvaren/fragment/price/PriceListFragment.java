/*
 * Lists priced entries (products, cards or items) page by page, with search, pull-to-refresh, a
 * category filter received over EventBus and, for some host screens, a multi-selection kept in
 * SPApplication.dataString and SPApplication.priceInfoVOs. onCreateView registers for events and
 * reads type, listtype, title and storeid from the arguments. init then wires the views and loads
 * page 1. execAsynQueryTypeTask builds the request from listtype and type and merges the reply
 * into mList. The title string decides whether the confirm button and check boxes show and what a
 * row tap does: toggle the selection or hand the item back to AddAppointActivity. Confirm posts
 * the selection as a PriceListVo and closes the activity.
 */
package com.syvaren.fragment.price;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.PriceListVo;
import com.syvaren.vo.price.ClassifyEvent;
import com.syvaren.vo.price.PriceInfoVO;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 商品列表
 */
public class PriceListFragment extends Fragment implements View.OnClickListener {

	private ListView mListView;
	private View mView;
	private MyAdapter mAdapter;
	private List<PriceInfoVO> mList = new ArrayList<PriceInfoVO>();
	private String name = "";
	/**
	 * 1-based page number. It is raised before a next-page load and lowered again when that load
	 * returns nothing or fails.
	 */
	private int page = 1;
	private int rows = 10;
	/**
	 * Both are set from a ClassifyEvent. Outside SAVE_PRO_INFO, classType is sent as a parameter
	 * key with classId as its value.
	 */
	private String classType = "";
	private String classId = "";
	/**
	 * type picks product, card or item handling, while listtype is the server command and picks
	 * the request shape.
	 */
	private int type;
	private int listtype;
	private TextView typeText;
	private EditText searchText;
	private SwipeRefreshLayout swipeRefreshLayout;
	public WaitDialog loading = null;
	private String title;
	private Button confirm;
	private TextView changeTab;
	/**
	 * null until the tab is tapped. Then it is "S2303" while the tab shows 赠送 and "S2302" while it
	 * shows 购买.
	 */
	private String mode;
	/**
	 * Makes the "no more data" toast show only once until a pull-to-refresh clears it.
	 */
	private boolean isfresh;
	private String storeid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_price_list, container, false);
		// Registered here and unregistered in onDestroy, not onDestroyView.
		EventBus.getDefault().register(this);
		if (getArguments() != null) {
			type = getArguments().getInt("type");
			listtype = getArguments().getInt("listtype");
			title = getArguments().getString("title");
			storeid = getArguments().getString("storeid");
		}

		init();
		return mView;
	}

	private void init() {

		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swrl);
		changeTab = (TextView) mView.findViewById(R.id.changetype);
		confirm = (Button) mView.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		typeText = (TextView) mView.findViewById(R.id.id_price_type);
		mListView = (ListView) mView.findViewById(R.id.id_price_listview);
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		searchText = (EditText) mView.findViewById(R.id.id_custom_searchText);
		// The search key stores the query, goes back to page 1 and reloads. Returning false leaves
		// the editor's default handling of the action in place.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					name = v.getText().toString();
					page = 1;
					execAsynQueryTypeTask(true);
				}
				return false;
			}
		});

		// init calls title.equals, so the arguments must carry a title.
		if (title.equals("CardListFragment")) {
			changeTab.setVisibility(View.VISIBLE);
			changeTab.setOnClickListener(this);
		}

		//用以判定底部是否显示confirm
		if (title.equals("ConSutionActivity") || title.equals("CardListFragment") || title.equals("InConSutionActivity")) {
			confirm.setVisibility(View.VISIBLE);
		} else {
			confirm.setVisibility(View.GONE);
		}

		execAsynQueryTypeTask(true);

		swipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// page is reset at once and again when the reload runs 2000 ms later. The
						// spinner is turned off once the reload has been issued.
						page = 1;
						isfresh = false;
						new Handler().postDelayed(new Runnable() {
							public void run() {
								page = 1;
								execAsynQueryTypeTask(true);
								//关闭更新
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 2000);
					}
				});


		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// When scrolling stops at the list end, the next page is requested after
						// 2000 ms. When a page comes back empty, page goes back.
						if (view.getLastVisiblePosition() != view.getCount() - 1) {
							break;
						}
						new Handler().postDelayed(new Runnable() {
							public void run() {
								page++;
								execAsynQueryTypeTask(true);
							}
						}, 2000);
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Six yyMMdd date digits followed by the full millisecond count, used as detailid when an
	 * entry is selected.
	 */
	public String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		long time = System.currentTimeMillis();
		String machineTime = sdf.format(curDate) + String.valueOf(time);
		return machineTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.confirm:
				PriceListVo priceListVo = new PriceListVo();
				// This is the same list object as SPApplication.priceInfoVOs, so the loop below
				// changes the shared entries themselves.
				priceListVo.priceInfoVOs = SPApplication.priceInfoVOs;
				// Only for CardListFragment: 2 for cards, 1 for items, otherwise it stays 0.
				int inflag = 0;
				if (title.equals("CardListFragment")) {
					if (type == BeauticianCommand.CARD_TYPE) {
						inflag = 2;
					} else if (type == BeauticianCommand.ITEM_TYPE) {
						inflag = 1;
					}

					for (int i = 0; i < priceListVo.priceInfoVOs.size(); i++) {
						priceListVo.priceInfoVOs.get(i).istype = inflag;
						// With the tab never tapped, entries get "S2302", the same code as 购买.
						if (mode == null) {
							priceListVo.priceInfoVOs.get(i).mode = "S2302";
						} else {
							priceListVo.priceInfoVOs.get(i).mode = mode;
						}
					}
				}

				EventBus.getDefault().post(priceListVo);
				getActivity().finish();
				break;

			case R.id.changetype://交互购买 赠送
				// Swaps the label and the mode together. Any other label leaves both unchanged.
				if (changeTab.getText().toString().equals("购买")) {
					changeTab.setText("赠送");
					mode = "S2303";
				} else if (changeTab.getText().toString().equals("赠送")) {
					changeTab.setText("购买");
					mode = "S2302";
				}
				break;
		}
	}

	/**
	 * EventBus calls this on the main thread. Only status 1 (a category change) reloads, starting
	 * again from page 1, and only the page shown, whose tab the category was chosen for.
	 */
	public void onEventMainThread(ClassifyEvent info) {
		if (!getUserVisibleHint()) return;
		switch (info.getStatus()) {
			case 1:
				page = 1;
				classType = info.getClassType();
				classId = info.getClassId();
				execAsynQueryTypeTask(false);
				break;
		}
	}

	private void execAsynQueryTypeTask(final boolean flag) {
		// The callback uses this copy to decide between replacing and appending, so a later change
		// to page does not affect it.
		final int reqPage = page;
		Map<String, Object> params = new HashMap<String, Object>();
		// SAVE_PRO_INFO sends page and rows as numbers with a fixed parameter set for products or
		// cards. Other commands send them as strings with a name or prodname search key.
		if (listtype == BeauticianCommand.SAVE_PRO_INFO) {
			params.put("page", page);
			params.put("rows", rows);
			if (type == BeauticianCommand.PRODUCT_TYPE) {
				if (storeid != null) {
					params.put("storeid", storeid);
				}
				params.put("prodname", String.valueOf(name));
				params.put("customSetting", 0);
				params.put("stockType", "KCLX03");
				params.put("sqlId", "MgasProductMapper.queryProductStockList");
				params.put("type", classId);
			} else if (type == BeauticianCommand.CARD_TYPE) {
				params.put("name", String.valueOf(name));
				params.put("notcardtype", "KLX02");
				params.put("cardtype", classId);
				params.put("sqlId", "MgasCardMapper.queryCardList");
				params.put("status", "SYZT02");
				params.put("type", classId);
			}
		} else {
			params.put("page", String.valueOf(page));
			params.put("rows", String.valueOf(rows));
			if (title.equals("产品")) {
				params.put("prodname", String.valueOf(name));
			} else {
				params.put("name", String.valueOf(name));
			}
			params.put(classType, classId);
		}

		String token = AppContext.getContext().getToken();
		// listtype is passed as the command, so it also selects the endpoint.
		HttpClientBase.postAsyn(getActivity(), token, listtype, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				TypeToken<List<PriceInfoVO>> type = new TypeToken<List<PriceInfoVO>>() {
				};
				Gson gson = new Gson();
				List<PriceInfoVO> lists = gson.fromJson(request, type.getType());
				// A non-empty page 1 replaces the list and later pages append. An empty page 1
				// clears it, while an empty later page undoes the increment. For example, a scroll
				// from page 3 asks for 4, and if that is empty page goes back to 3.
				if (lists != null && lists.size() > 0) {
					if (reqPage == 1) {
						if (mList != null && mList.size() != 0) {
							mList.clear();
						}
					}
					mList.addAll(lists);
					mAdapter.notifyDataSetChanged();
				} else {
					if (reqPage == 1) {
						mList.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						page--;
					}
					if (!isfresh) {
						AppToast.show("暂无更多数据！");
						isfresh = true;
					}
				}
			}

			@Override
			public void doFail(String request) {
				// Uses the live page rather than reqPage and never goes below 1.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class MyAdapter extends SimpleBaseAdapter<PriceInfoVO> {

		public MyAdapter(Context context, List<PriceInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_price_info;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final PriceInfoVO vo = getItem(position);
			TextView nameText = (TextView) holder.getView(R.id.id_price_name);
			TextView priceText = (TextView) holder.getView(R.id.id_price_price);
			TextView stocknum = (TextView) holder.getView(R.id.id_price_stocknum);
			ImageView checkBox = (ImageView) holder.getView(R.id.checkbox);
			// The icon follows isIned first. Outside CardListFragment, an id already in dataString
			// then forces the selected state, so choices survive reloads.
			if (vo.isIned) {
				checkBox.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));
			} else {
				checkBox.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.nor_btn03));
			}

			if (!title.equals("CardListFragment") && (SPApplication.dataString.contains(vo.cardid) || SPApplication.dataString.contains(vo.itemid))) {
				vo.isIned = true;
				checkBox.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.sel_icon));
			}

			RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relative);

			if (listtype == BeauticianCommand.SAVE_PRO_INFO) {
				if (type == BeauticianCommand.CARD_TYPE) {
					nameText.setText(vo.name);
					// A blank count shows only the amount, "-99" means unlimited, and otherwise,
					// for example with cardamount 300 and times 10, it shows "300元/10次".
					if (StringUtil.isBlank(vo.times)) {
						priceText.setText(vo.cardamount + "元");
					} else if (vo.times.equals("-99")) {
						priceText.setText(vo.cardamount + "元/无限次");
					} else {
						priceText.setText(vo.cardamount + "元/" + vo.times + "次");
					}
				} else {
					if (vo.housename == null) {
						nameText.setText(vo.prodname);
					} else {
						nameText.setText(vo.prodname + "(" + vo.housename + ")");
					}
					priceText.setText("单价： " + vo.unitprice + "元");
				}

				// The stock line appears only when curstocknum is present.
				if (vo.curstocknum != null) {
					stocknum.setText("库存：" + vo.curstocknum + vo.unitname);
				} else {
					stocknum.setText("");
				}
			} else {
				nameText.setText(vo.name);
				priceText.setText("单价： " + vo.price + "元");
			}

			if (title.equals("ConSutionActivity") || title.equals("CardListFragment") || title.equals("InConSutionActivity")) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}

			relativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//预约消费管理 选择项目
					if (title.equals("ConSutionActivity") || title.equals("CardListFragment") || title.equals("InConSutionActivity")) {
						// Deselecting removes the id from dataString and each matching entry from
						// priceInfoVOs. Selecting adds the id, sets a class label and a detailid,
						// and appends the entry.
						if (vo.isIned) {
							vo.isIned = false;
							if (type == BeauticianCommand.CARD_TYPE) {
								if (SPApplication.dataString.contains("" + vo.cardid)) {
									SPApplication.dataString.remove("" + vo.cardid);
								}

								for (int i = 0; i < SPApplication.priceInfoVOs.size(); i++) {
									// Matches by cardid. Entries without a cardid are skipped.
									if (SPApplication.priceInfoVOs.get(i).cardid != null) {
										if (SPApplication.priceInfoVOs.get(i).cardid.equals(vo.cardid)) {
											SPApplication.priceInfoVOs.remove(i);
										}
									}
								}
							} else {
								if (SPApplication.dataString.contains("" + vo.itemid)) {
									SPApplication.dataString.remove("" + vo.itemid);
								}

								for (int i = 0; i < SPApplication.priceInfoVOs.size(); i++) {
									if (SPApplication.priceInfoVOs.get(i).itemid != null) {
										if (SPApplication.priceInfoVOs.get(i).itemid.equals(vo.itemid)) {
											SPApplication.priceInfoVOs.remove(i);
										}
									}
								}
							}
						} else {
							vo.isIned = true;
							if (type == BeauticianCommand.CARD_TYPE) {
								SPApplication.dataString.add("" + vo.cardid);
								vo.classtype = "卡项";
							} else if (type == BeauticianCommand.PRODUCT_TYPE) {
								SPApplication.dataString.add("" + vo.itemid);
								vo.classtype = "产品";
							} else {
								SPApplication.dataString.add("" + vo.itemid);
								vo.classtype = "项目";
							}
							// Gives each selected entry its own time-based id.
							vo.detailid = getTime();
							SPApplication.priceInfoVOs.add(vo);
						}

						// Redraws the rows so each check icon matches the new isIned.
						notifyDataSetChanged();
					} else {
						if (title.equals("AddAppointActivity")) {//预约
							Intent data = new Intent();
							data.putExtra("item_name", vo.name);
							data.putExtra("item_type", vo.type);
							data.putExtra("item_time", vo.totaltimes);
							data.putExtra("item_id", vo.itemid);
							data.putExtra("item_price", vo.price);
							// Returns the chosen item's fields to the calling activity with result
							// code 830 and closes this screen.
							getActivity().setResult(830, data);
							getActivity().finish();
						}
					}
				}
			});
			return convertView;
		}
	}
}
