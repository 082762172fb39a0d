/*
 * Shows a paged list of cost records for one selected day. Master users can also filter the list
 * by store. Every date change goes through setDate, which writes the query date and calls
 * refreshList, and picking a store sets storeid before calling refreshList too. queryCostListTask
 * posts the date, page, rows and storeid; its callback fills mList, which the adapter shares. A
 * counter raised by each page-1 query makes replies from older queries do nothing, and tapping a
 * row opens a report screen for that record.
 */
package com.syvaren.fragment.cost;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.job.approval.CostReportActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.vo.cost.CostListInfoVO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CostListFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private MyAdapter mAdapter;
	private ListView mListView;
	/**
	 * Sent as is in every query; the empty string belongs to the "全部" entry, and the store dialog
	 * replaces it.
	 */
	public String storeid = "";
	private TextView dateText,storeText;
	/**
	 * Choices for the store dialog: a "全部" entry with an empty id comes first, then the user's
	 * stores; the list stays empty for non-master users.
	 */
	private List<StoreInfoVO> storeInfoVOs=new ArrayList<StoreInfoVO>();
	private int rows=10;
	/**
	 * One-based page number; scrolling raises it before a request, and an empty or failed later
	 * page lowers it again.
	 */
	private int page=1;
	/**
	 * Raised only when a page-1 query starts; each callback compares it with the value it
	 * captured. For example, a page-2 request sent with 3 is still pending when the user taps next
	 * day, which raises it to 4, so that reply sees 3 != 4 and is dropped.
	 */
	private int queryGen;
	/**
	 * Holds the "yyyy-MM-dd" text sent as both startDate and endDate; it is derived from sendDate.
	 */
	private String date;
	private Date sendDate;
	private List<CostListInfoVO> mList = new ArrayList<CostListInfoVO>();
	/**
	 * Pull-to-refresh sets this to false and the first empty reply sets it to true, so the toast
	 * shows once until the next pull.
	 */
	private boolean isfresh;// 判断刷新时没有数据是否要弹Toast
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_cost_list, container, false);
		// init needs mView, so it runs only after inflation.
		init();			

		return mView;
	}

	/**
	 * 初始化View
	 */
	private void init() {
		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swrl);
		TextView note = (TextView) mView.findViewById(R.id.id_nothing);
		storeText=(TextView) mView.findViewById(R.id.id_cost_list_store);
		storeText.setVisibility(View.GONE);		
		// The store selector is shown only to master users, and it gets entries only if the user
		// has stores.
		if (AppUtil.isMaster()) {
			storeText.setVisibility(View.VISIBLE);
			if (AppContext.getContext().getUserVO().storeList.size()>0) {			
				storeid="";
				storeText.setText("全部");
				StoreInfoVO storeInfoVO=new StoreInfoVO();
				storeInfoVO.storename="全部";
				storeInfoVO.storeid="";
				storeInfoVOs.add(storeInfoVO);
				storeInfoVOs.addAll(AppContext.getContext().getUserVO().storeList);
			}

		}else {			
			storeText.setVisibility(View.GONE);
		}
		storeText.setOnClickListener(this);
		mView.findViewById(R.id.id_cost_list_last).setOnClickListener(this);
		mView.findViewById(R.id.id_cost_list_next).setOnClickListener(this);
		
		mListView = (ListView) mView.findViewById(R.id.id_cost_list_xListView);
		mListView.setEmptyView(note);
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		// initDate also assigns dateText and, through setDate, sends the first query, so it comes
		// after the adapter is attached.
		initDate();
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable(){
					public void run() {
						//在这里执行自己的刷新方法	
						page=1;
						isfresh=false;
						queryCostListTask();
					}
				}, 2000);
				// The spinner is hidden at once; the reload itself runs 2000 ms later.
				swipeRefreshLayout.setRefreshing(false); //隐藏刷新
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //当滑动停止时 AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 滑动停止后延时加载下一页
                    if (view.getLastVisiblePosition() != view.getCount() - 1) {
                        break;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	// A stop of scrolling at the bottom of the list requests the next
                        	// page after 2000 ms.
                        	page++;
                        	queryCostListTask();
                       }
                    }, 2000);
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    });		
	}
	/**
	 * Every date or store change ends here, so the list restarts at page 1 and queryGen moves on.
	 */
	public void refreshList(){
		page=1;
		queryCostListTask();
	}
	private void queryCostListTask(){
		Map<String, Object> params = new HashMap<String, Object>();		
		params.put("startDate", date);
		params.put("endDate", date);
		params.put("page", page);
		params.put("rows", rows);
		params.put("storeid", storeid);
		if (page == 1) {
			queryGen++;
		}
		// The generation and page are captured now, because scrolling or a new query may change
		// the fields before the reply arrives.
		final int gen = queryGen;
		final int reqPage = page;
		String token=AppContext.getContext().getToken();	
		HttpClientBase.postAsyn(getActivity(),token,BeauticianCommand.QUERY_COST_LIST, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				if (gen != queryGen) {
					return;
				}
				//http返回数据 json对象 转换成集合
				TypeToken<List<CostListInfoVO>> type = new TypeToken<List<CostListInfoVO>>() {
				};
				List<CostListInfoVO> list = new Gson().fromJson(
								result,
								type.getType());

				// A page-1 reply replaces the rows; later pages are appended.
				if (list != null&&list.size()>0) {
						if(reqPage==1){
							mList.clear();
						}											
						mList.addAll(list);										
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// An empty page 1 clears old rows so the empty view appears; an empty later
					// page keeps what is shown and lowers page back.
					if(reqPage==1){
						mList.clear();
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else if (page == reqPage) {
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
				if (gen != queryGen) {
					return;
				}
				// Follows the same rule as an empty reply, but shows no toast.
				if (reqPage == 1) {
					mList.clear();
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				} else if (page == reqPage) {
					page--;
				}
			}
		});
	}
	/**
	 * Draws each record in mList; the fragment changes that same list and then calls
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends SimpleBaseAdapter<CostListInfoVO> {

		public MyAdapter(Context context, List<CostListInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_cost_list;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			final CostListInfoVO vo = getItem(position);
			ImageView typeImage = (ImageView) holder.getView(R.id.item_cost_list_type);
			TextView nameText = (TextView) holder.getView(R.id.item_cost_list_name);
			TextView amountText = (TextView) holder.getView(R.id.item_cost_list_amount);
			TextView timeText = (TextView) holder.getView(R.id.item_cost_time);
			TextView examstatusText=(TextView) holder.getView(R.id.item_cost_list_examstatus);
			// Only types 0 and 1 set an icon.
			if (vo.type==0) {
				typeImage.setImageResource(R.drawable.cost_type_0);
			}else if (vo.type==1) {
				typeImage.setImageResource(R.drawable.cost_type_1);				
			}

			// Shows the first 10 characters of confirmtimeStr, which must be at least that long or
			// substring throws.
			timeText.setText("产生时间:"+vo.confirmtimeStr.substring(0, 10));
			nameText.setText(vo.name);		
			// Rounds half-up to two decimals; for example, 2.125 shows as "¥ 2.13" and 3.5 as "¥
			// 3.50".
			amountText.setText("¥ "+new BigDecimal(vo.amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString());			
			examstatusText.setText(vo.examstatusname);
			Drawable examstatusDrawable=null;
			// Status 1 gets the highlight icon and color; every other status uses the gray style.
			if (vo.examstatus==1) {
				examstatusDrawable=getResources().getDrawable(R.drawable.cost_examstatus_1);
				examstatusText.setTextColor(context.getResources().getColor(R.color.state_1));
			}else {
				examstatusDrawable=getResources().getDrawable(R.drawable.cost_examstatus_0);
				examstatusText.setTextColor(context.getResources().getColor(R.color.darkgray));
			}
			// setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
			// icon would not appear.
			examstatusDrawable.setBounds(0, 0, examstatusDrawable.getMinimumWidth(),
					examstatusDrawable.getMinimumHeight());
			examstatusText.setCompoundDrawables(examstatusDrawable, null, null, null);
			convertView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,CostReportActivity.class);	
					intent.putExtra("vo", vo);	
					 intent.putExtra("storeid", vo.storeid);
					// Request code 10010 marks results that come back from the report screen.
					startActivityForResult(intent, 10010);
				}
			});
			return convertView;
		}
		
	}
	@Override
	public void onClick(View v) {
		// The date text is also routed here, because initDate registers this listener on it.
		switch (v.getId()) {
		case R.id.id_cost_list_last:
			setLastDate();
			break;
		case R.id.id_cost_list_date:
			DateChoose();
			break;
		case R.id.id_cost_list_next:
			setNextDate();			
			break;
		case R.id.id_cost_list_store:
			storewindow();
			break;
		default:
			break;
		}	
	}
	private void storewindow(){	
		// The dialog adapter and the click handler both use this copy, so which maps to the same
		// entry in each.
		final List<StoreInfoVO> list1=new ArrayList<StoreInfoVO>();
		list1.addAll(storeInfoVOs);
		AlertDialog dialog=new AlertDialog.Builder(getActivity()).setAdapter(new SimpleBaseAdapter<StoreInfoVO>(getActivity(), list1) {
			
			@Override
			public int getItemResource() {
				return android.R.layout.simple_list_item_1;
			}
			
			@Override
			public View getItemView(int position, View convertView,
					ViewHolder holder) {
				StoreInfoVO vo=getItem(position);	
				TextView nameText=(TextView) holder.getView(android.R.id.text1);
				nameText.setText(vo.storename);
				return convertView;
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				storeid=list1.get(which).storeid;
				storeText.setText(""+list1.get(which).storename);
				// Only storeid changes; the current date is kept and the first page is asked for.
				refreshList();
			}
		}).create();
		dialog.show();
	}
	/**
	 * 选择时间
	 */
	private void DateChoose() {
		Calendar calendar = Calendar.getInstance();
		// The picker opens on today, not on the date currently shown.
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog d = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {			
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// monthOfYear counts from 0, hence the +1; the text is not zero-padded, for
				// example year-3-5, and setDate later rewrites it padded from sendDate.
				date = year + "-"
						+ (monthOfYear + 1) + "-" + dayOfMonth;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// If parsing fails, sendDate keeps its earlier value and setDate rebuilds date
					// from it.
					sendDate = sdf.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				setDate();
			}
		}, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	/**
	 * 时间初始化
	 */
	private void initDate() {
		dateText= (TextView) mView.findViewById(R.id.id_cost_list_date);
		dateText.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());		
		// The list starts on the current day.
		sendDate=calendar.getTime();
		setDate();
	}
	private void setLastDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		// Calendar carries across month and year, so stepping back from the 1st gives the last day
		// of the previous month.
		calendar.add(Calendar.DAY_OF_MONTH, -1);	
		sendDate=calendar.getTime();
		setDate();
	}

	private void setNextDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		// Same as setLastDate but one day forward, carrying into the next month or year.
		calendar.add(Calendar.DAY_OF_MONTH, 1);	
		sendDate=calendar.getTime();
		setDate();
	}

	private void setDate() {
		// The label uses the Chinese year-month-day form, while the query string below uses the
		// padded ISO form.
		CharSequence dateAndtimeSequence= DateFormat.format("yyyy年MM月dd日", sendDate);		
		dateText.setText(dateAndtimeSequence.toString());
		date= DateFormat.format("yyyy-MM-dd", sendDate).toString();
		// Each date change fetches page 1 again for the current store.
		refreshList();
	}
}
