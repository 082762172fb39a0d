/*
 * Drives a four-tab sales dashboard: it loads a list of report configurations, then requests
 * detail data for each configuration over the chosen date range and store, and hands the JSON to
 * four NewStatesFragment pages. On start, initView fixes today's date and the store scope,
 * initPager builds the pages and tab headers, and queryListTask fetches the configuration list,
 * whose reply ends in setDate. Each later change rewrites the shared date and store fields and
 * re-runs querySQLTask per configuration. Such changes are a preset period, a step back or
 * forward, a custom range or a store pick. Results reach the fragments by direct initFun calls or
 * by NewStatesVo events on the default EventBus, told apart by a state number.
 */
package com.syvaren.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.fragment.beautician.NewStatesFragment;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.StoreInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.StoreListWindow;
import com.syvaren.vo.city.NewStatesVo;
import com.syvaren.vo.stats.StatsInfoVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业绩看板
 *
 */
public class NewStatsActivity extends BaseActivity {

	/**
	 * Index of the current preset period into types, from 0 for a day to 4 for a year.
	 * setBeforeDate and setAfterDate switch on it, and only a preset choice changes it.
	 */
	private int type = 0;

	private RelativeLayout relativeLayout;
	private TextView storeText;
	private TextView dateText;
	private TextView beforeText;
	private TextView afterText;
	private StoreListWindow mWindow = null;
	private BillDateWindow dateWindow = null;
	/**
	 * Picker entries at positions 0 to 4 line up with types and with the step cases, while
	 * position 5 opens the custom date window.
	 */
	private String[] typeNames = {"当天","当周","当月","当季","当年","自定义"};
	private String[] types = {"天","周","月","季","年"};
	/**
	 * Tab captions in page order, so title[i] labels fragment i+1.
	 */
	private String[] title = {"销售额","耗卡额","客流","总负债"};
	/**
	 * setTab fills texts and lines in call order, so index i in each matches tab i and pager page
	 * i.
	 */
	private List<TextView> texts=new ArrayList<TextView>();
	private List<View> lines=new ArrayList<View>();
	
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> fragmentList=new ArrayList<Fragment>();
	private NewStatesFragment newStatesFragment1;
	private NewStatesFragment newStatesFragment2;
	private NewStatesFragment newStatesFragment3;
	private NewStatesFragment newStatesFragment4;
	
	
	
	/**
	 * mParam1 keeps the raw configuration list JSON and mParam2 the latest detail reply; each
	 * reply overwrites mParam2 before passing it on.
	 */
	private String mParam1;
	private String mParam2;
	/**
	 * These are the yyyy-MM-dd strings sent with detail requests; the custom range writes them
	 * directly and leaves startDate and endDate untouched.
	 */
	private String startStr;
	private String endStr;
	private String storeid;
	private List<StoreInfoVO> storeList;
	private Date startDate;
	private Date endDate;
	/**
	 * Captured once in initView, so preset periods are computed from the day the screen opened.
	 */
	private Date todayDate;
	
	
	/**
	 * Parsed configuration list; its child ids are sent as configId and compared by position to
	 * route each detail reply.
	 */
	private StatsInfoVO infoVO = null;
	
	/**
	 * One wait dialog is shared by the list request and every detail request, created on first
	 * use.
	 */
	public WaitDialog loading = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_stats;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The fragments and tab views must exist before queryListTask, since its reply leads to
		// detail replies that call initFun on newStatesFragment1 to 4.
		initView();
		initPager();
		queryListTask();
	}
	
	private void initView(){
		((TextView) findViewById(R.id.head_title)).setText("业绩看板");
		
		findViewById(R.id.navBack).setOnClickListener(this);
		relativeLayout=(RelativeLayout) findViewById(R.id.relative);
		findViewById(R.id.id_performance_date).setOnClickListener(this);
		beforeText=(TextView) findViewById(R.id.id_performance_before);
		afterText=(TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);
		dateText=(TextView) findViewById(R.id.id_performance_date);
		storeText = (TextView) findViewById(R.id.id_performance_store);
		
		Calendar ca = Calendar.getInstance();
		ca.setTimeInMillis(System.currentTimeMillis());
		todayDate=ca.getTime();
		startDate=todayDate;
		endDate=todayDate;
		// Both bounds start at today, so the first load covers the current day, matching type 0.
		dateText.setText(DateFormat.format("yyyy年MM月dd日",todayDate).toString());
		//判断运营和店长或者老板
		SPApplication app=AppContext.getContext();
		// Masters get a header store picker and start with an empty storeid shown as 全部门店; others
		// are fixed to their own store and the label is hidden. Only this branch loads storeList
		// and makes head_more clickable.
		if(AppUtil.isMaster()){
			
			TextView moreText = (TextView) findViewById(R.id.head_more);
			Drawable d = getResources().getDrawable(R.drawable.store_choose);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			moreText.setCompoundDrawables(d, null, null, null);
			moreText.setVisibility(View.VISIBLE);
			moreText.setOnClickListener(this);

			storeList = app.getUserVO().storeList;
			storeid = "";
			storeText.setText("全部门店");
			storeText.setVisibility(View.VISIBLE);
			
		}else{
			storeid=app.getUserVO().storeid;
			storeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * On success the body is kept in mParam1, parsed into infoVO, and setDate starts the detail
	 * queries. On failure only the dialog closes; infoVO stays null, so later period or store
	 * changes send no detail requests.
	 */
	private void queryListTask(){
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", "3");
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(NewStatsActivity.this, token,
				BeauticianCommand.GET_STATS_LIST, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(NewStatsActivity.this, loading);
						mParam1=result;
						TypeToken<StatsInfoVO> typeToken = new TypeToken<StatsInfoVO>(){};
						infoVO = new Gson().fromJson(result, typeToken.getType());
						setDate();
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(NewStatsActivity.this, loading);
					}
				});
	}

	/**
	 * Formats startDate and endDate into request strings, broadcasts them with storeid as a state
	 * 1 NewStatesVo, then issues one detail request per configuration. The broadcast goes out even
	 * while infoVO is null.
	 */
	private void setDate() {
		startStr=DateFormat.format("yyyy-MM-dd",startDate).toString();
		endStr=DateFormat.format("yyyy-MM-dd",endDate).toString();
		NewStatesVo vo=new NewStatesVo();
		vo.state=1;
		vo.startStr=startStr;
		vo.endStr=endStr;
		vo.storeid=storeid;
		EventBus.getDefault().post(vo);
		
		if(infoVO!=null){
			for(StatsInfoVO i:infoVO.child){
				// Children with a null id are skipped here. The store and custom-date paths skip
				// them as well, so querySQLTask never sends a null configId.
				if(i.id!=null){
					querySQLTask(i.id);
				}
			}
		}
		
	}
	
	/**
	 * Sends one detail request for configuration id. The reply is routed by which child of infoVO
	 * has that id: the first child feeds all four fragments through initFun, while the second,
	 * third and fourth are posted with state 2, 3 and 4. An id matching none of them is dropped.
	 * id is final so each callback knows its configuration even when replies return out of order.
	 */
	private void querySQLTask(final String id){
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("configId", id);
		params.put("startDate", startStr);
		params.put("endDate", endStr);
		params.put("storeid", storeid);
		String token=AppContext.getContext().getToken();
		HttpClientBase.postAsyn(NewStatsActivity.this, token,
				BeauticianCommand.QUERY_STATS_DETAIL, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(NewStatsActivity.this, loading);
						mParam2=result;
						if(id.equals(infoVO.child.get(0).id)){
							newStatesFragment1.initFun("", mParam2,storeid);
							newStatesFragment2.initFun("", mParam2,storeid);
							newStatesFragment3.initFun("", mParam2,storeid);
							newStatesFragment4.initFun("", mParam2,storeid);
						}else if(id.equals(infoVO.child.get(1).id)){
							NewStatesVo vo=new NewStatesVo();
							vo.state=2;
							vo.mParam=mParam2;
							EventBus.getDefault().post(vo);
						}else if(id.equals(infoVO.child.get(2).id)){
							NewStatesVo vo=new NewStatesVo();
							vo.state=3;
							vo.mParam=mParam2;
							EventBus.getDefault().post(vo);
						}else if(id.equals(infoVO.child.get(3).id)){
							NewStatesVo vo=new NewStatesVo();
							vo.state=4;
							vo.mParam=mParam2;
							EventBus.getDefault().post(vo);
						}
					}

					@Override
					public void doFail(String request) {
						WaitDialog.dismiss(NewStatsActivity.this, loading);
					}
				});
	}

	
	/**
	 * mParam1 and mParam2 are still null here because init calls this before queryListTask; the
	 * fragments receive data later through initFun and events.
	 */
	private void initPager(){
		fragmentList.clear();
		
		mViewPager=(ViewPager) findViewById(R.id.viewpager);
		newStatesFragment1=NewStatesFragment.newInstance(mParam1, mParam2,"1");
		newStatesFragment2=NewStatesFragment.newInstance(mParam1, mParam2,"2");
		newStatesFragment3=NewStatesFragment.newInstance(mParam1, mParam2,"3");
		newStatesFragment4=NewStatesFragment.newInstance(mParam1, mParam2,"4");
		
		
		fragmentList.add(newStatesFragment1);
		fragmentList.add(newStatesFragment2);
		fragmentList.add(newStatesFragment3);
		fragmentList.add(newStatesFragment4);
		
		
		// With four pages, a limit of 3 keeps every page alive alongside the shown one, so all
		// four fragments stay in place for the pushed data.
		mViewPager.setOffscreenPageLimit(3);
		mAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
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
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The fourth page, 总负债, hides the date and store bar in relativeLayout; setTab
				// applies the same rule to tab clicks.
				if(position==3){
					relativeLayout.setVisibility(View.GONE);
				}else{
					relativeLayout.setVisibility(View.VISIBLE);
				}
				changeTab(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Tabs are registered in index order before changeTab(0) reads texts and lines by
		// position.
		setTab(findViewById(R.id.id_price_tab_item0),0);
		setTab(findViewById(R.id.id_price_tab_item1),1);
		setTab(findViewById(R.id.id_price_tab_item2),2);
		setTab(findViewById(R.id.id_price_tab_item3),3);
		
		changeTab(0);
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
		case R.id.id_performance_before:
			setBeforeDate();
			break;
		case R.id.id_performance_date:
			imageChooseItem(typeNames);
			break;
		case R.id.id_performance_after:
			setAfterDate();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Moves the range one period back from startDate according to type, then refreshes through
	 * setDate. Each case assumes startDate already starts its period, as imageChooseItem sets it.
	 */
	private void setBeforeDate(){
		Calendar ca = Calendar.getInstance();
		ca.setTime(startDate);
		switch (type) {
		case 0:
			ca.add(Calendar.DATE, -1);
			startDate=ca.getTime();
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
			break;
		case 1:
			ca.add(Calendar.DATE, -7);
			// The date first moves back 7 days and then snaps to Sunday, so the range
			// always starts on that week's first day and ends 6 days later, whatever weekday
			// startDate had.
			ca.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate=ca.getTime();
			ca.add(Calendar.DATE, 6);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// From the first of a month, one month back gives the previous month's first day;
			// adding the month back and subtracting a day gives that month's last day, whatever
			// its length.
			ca.add(Calendar.MONTH, -1);
			startDate=ca.getTime();
			ca.add(Calendar.MONTH, 1);
			ca.add(Calendar.DATE, -1);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月",startDate));
			break;
		case 3:
			ca.add(Calendar.MONTH, -3);
			startDate=ca.getTime();
			ca.add(Calendar.MONTH, 3);
			ca.add(Calendar.DATE, -1);
			endDate=ca.getTime();
			// The quarter number comes from the end month: month index 5 gives 5/3+1 = 2, shown as
			// 第2季度, with the year also taken from endDate.
			dateText.setText(DateFormat.format("yyyy年第",endDate)+String.valueOf(ca.get(Calendar.MONTH)/3+1)+"季度");
			break;
		case 4:
			// Back a year with DAY_OF_YEAR reset to 1 gives the previous year's first day; one
			// year on minus one day is its last day.
			ca.add(Calendar.YEAR, -1);
			ca.set(Calendar.DAY_OF_YEAR, 1);
			startDate=ca.getTime();
			ca.add(Calendar.YEAR, 1);
			ca.add(Calendar.DAY_OF_YEAR, -1);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年",startDate));
			break;
		default:
			break;
		}
		setDate();
	}
	
	/**
	 * Mirror of setBeforeDate, stepping one period forward with the same bounds and labels, then
	 * calling setDate.
	 */
	private void setAfterDate(){
		Calendar ca = Calendar.getInstance();
		ca.setTime(startDate);
		switch (type) {
		case 0:
			ca.add(Calendar.DATE, 1);
			startDate=ca.getTime();
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
			break;
		case 1:
			ca.add(Calendar.DATE, 7);
			ca.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate=ca.getTime();
			ca.add(Calendar.DATE, 6);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// The first add moves the start one month on; the second add plus minus one day finds
			// the end of that new month.
			ca.add(Calendar.MONTH, 1);
			startDate=ca.getTime();
			ca.add(Calendar.MONTH, 1);
			ca.add(Calendar.DATE, -1);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月",startDate));
			break;
		case 3:
			ca.add(Calendar.MONTH, 3);
			startDate=ca.getTime();
			ca.add(Calendar.MONTH, 3);
			ca.add(Calendar.DATE, -1);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年第",endDate)+String.valueOf(ca.get(Calendar.MONTH)/3+1)+"季度");
			break;
		case 4:
			ca.add(Calendar.YEAR, 1);
			ca.set(Calendar.DAY_OF_YEAR, 1);
			startDate=ca.getTime();
			ca.add(Calendar.YEAR, 1);
			ca.add(Calendar.DAY_OF_YEAR, -1);
			endDate=ca.getTime();
			dateText.setText(DateFormat.format("yyyy年",startDate));
			break;
		default:
			break;
		}
		setDate();
	}

	/**
	 * Shows the period picker; each preset is computed from todayDate, not from the range
	 * currently shown.
	 */
	private void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(NewStatsActivity.this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setItems(items, new DialogInterface.OnClickListener() {// 列表模式
							public void onClick(DialogInterface dialog, int item) {
								Calendar ca=Calendar.getInstance();
								ca.setTime(todayDate);
								switch (item) {
								case 0:
									startDate=todayDate;
									endDate=todayDate;
									dateText.setText(DateFormat.format("yyyy年MM月dd日",startDate));
									break;
								case 1:
									// 当周 runs Sunday to Saturday.
									ca.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
									startDate=ca.getTime();
									ca.add(Calendar.DATE, 6);
									endDate=ca.getTime();
									dateText.setText(DateFormat.format("MM月dd日", startDate)+"-"+DateFormat.format("MM月dd日", endDate));
									break;
								case 2:
									// Day 1 of today's month is the start; one month on minus one
									// day gives the last day, such as 31 for a 31-day month.
									ca.set(Calendar.DATE, 1);
									startDate=ca.getTime();
									ca.add(Calendar.MONTH, 1);
									ca.add(Calendar.DATE, -1);
									endDate=ca.getTime();
									dateText.setText(DateFormat.format("yyyy年MM月",startDate));
									
									break;
								case 3:
									ca.set(Calendar.DATE, 1);
									// MONTH is zero-based, so month runs 1 to 12 and each quarter
									// snaps to index 0, 3, 6 or 9. For month 8 the start is index
									// 6 and the end falls in index 8, labelled 8/3+1 = 3.
									int month = ca.get(Calendar.MONTH)+1;
									if(month>=1&&month<=3){
										ca.set(Calendar.MONTH, 0);
									}else if(month>=4&&month<=6){
										ca.set(Calendar.MONTH, 3);
									}else if(month>=7&&month<=9){
										ca.set(Calendar.MONTH, 6);
									}else if(month>=10&&month<=12){
										ca.set(Calendar.MONTH, 9);
									}
									startDate=ca.getTime();
									ca.add(Calendar.MONTH, 3);
									ca.add(Calendar.DATE, -1);
									endDate=ca.getTime();
									dateText.setText(DateFormat.format("yyyy年第",endDate)+String.valueOf(ca.get(Calendar.MONTH)/3+1)+"季度");
									break;
								case 4:
									ca.set(Calendar.DAY_OF_YEAR, 1);
									startDate=ca.getTime();
									ca.add(Calendar.YEAR, 1);
									ca.add(Calendar.DAY_OF_YEAR, -1);
									endDate=ca.getTime();
									dateText.setText(DateFormat.format("yyyy年",startDate));
									break;
								case 5:
									showDateWindow();
									break;
								default:
									break;
								}
								// The custom choice leaves type and the step buttons alone here,
								// since its window hides them and queries by itself; the guard
								// also keeps types[item] within its five entries.
								if(item!=5){
									type = item;
									beforeText.setText("前一"+types[item]);
									afterText.setText("后一"+types[item]);
									beforeText.setVisibility(View.VISIBLE);
									afterText.setVisibility(View.VISIBLE);
									setDate();
								}
							}
						}).create();
		imageDialog.show();
	}

	/**
	 * The window and listener are built once and reused. A pick writes startStr and endStr,
	 * broadcasts them as state 1 and re-queries each configuration, bypassing setDate, so the Date
	 * fields keep the last preset range.
	 */
	private void showDateWindow() {

		if (dateWindow == null) {
			dateWindow = new BillDateWindow(NewStatsActivity.this);
			dateWindow.setWindowTitle("自定义日期");

			dateWindow
					.setDateClickListener(new BillDateWindow.DateClickListener() {

						@Override
						public void onClick(String startDate, String endDate) {
							beforeText.setVisibility(View.GONE);
							afterText.setVisibility(View.GONE);
							startStr=startDate;
							endStr=endDate;
							dateText.setText(startDate+"至"+endDate);
							NewStatesVo vo=new NewStatesVo();
							vo.state=1;
							vo.startStr=startStr;
							vo.endStr=endStr;
							vo.storeid=storeid;
							EventBus.getDefault().post(vo);
							if(infoVO!=null){
								for(StatsInfoVO i:infoVO.child){
									if(i.id!=null){
										querySQLTask(i.id);
									}
								}
							}
						}
					});
		}

		dateWindow.showAtLocation(
				NewStatsActivity.this.getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);

	}
	
	


	/**
	 * Store picker for masters, built once from storeList. A pick updates storeid and its label
	 * and re-runs detail queries with the current date strings, posting no state 1 event.
	 */
	private void showWindow() {

		if (mWindow == null) {
			mWindow = new StoreListWindow(this, storeList, null);

			mWindow.setItemClickListener(new StoreListWindow.ItemClickListener() {

				@Override
				public void onClick(String store, String storeName) {
					storeid=store;
					storeText.setText(storeName);
					if(infoVO!=null){
						for(StatsInfoVO i:infoVO.child){
							if(i.id!=null){
								querySQLTask(i.id);
							}
						}
					}
				}
			});
		}

		mWindow.showAtLocation(NewStatsActivity.this.getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);

	}
	
	
	/**
	 * Wires tab num to switch pages and records its caption and underline; calls for tabs 0 to 3
	 * must come in order so list positions match pages.
	 */
	private void setTab(View view,final int num){
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(num==3){
					relativeLayout.setVisibility(View.GONE);
				}else{
					relativeLayout.setVisibility(View.VISIBLE);
				}
				changeTab(num);
			}
		});
		TextView tab=(TextView) view.findViewById(R.id.id_tab_text);
		tab.setText(title[num]);
		View line=view.findViewById(R.id.id_tab_line);
		texts.add(tab);
		lines.add(line);
	}
	
	/**
	 * Resets every caption colour and hides every underline, then highlights tab i and moves the
	 * pager there. When setCurrentItem changes page, onPageSelected calls this again with the same
	 * index, and that nested call asks for the page already shown, so it ends there.
	 */
	private void changeTab(int i){
		for(TextView text:texts){
			text.setTextColor(getResources().getColor(R.color.booked_text_color));
		}
		for(View view:lines){
			view.setVisibility(View.INVISIBLE);
		}
		texts.get(i).setTextColor(getResources().getColor(R.color.state));
		lines.get(i).setVisibility(View.VISIBLE);
		lines.get(i).setBackgroundResource(R.color.state);
		mViewPager.setCurrentItem(i);
	}
}
