/*
 * Shows a store's appointment schedule for one day and lets the user switch between two fragment
 * layouts of it. init reads the store id and name from the launching Intent, builds a one-week
 * date strip and fetches today's schedule. Picking a date, or a refresh request from
 * BeautyStyleFragment through dataRefresh, fetches again for curDate. Each successful response
 * replaces dataList, and update() swaps the fragment in sub_content according to isFistStyleView,
 * which the change-view button flips.
 */
package com.syvaren.ui.activity.appointment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.fragment.manager.BeautyStyleFragment;
import com.syvaren.ui.fragment.manager.BeautyTimeStyleFragment;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.ui.vo.appoint.DateInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.HorizontalRadioListview;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老板美容师的界面
 */
public class BossDetailActivity extends BaseActivity {
	/**
	 * One week of dates for the date strip, built once when the activity object is created.
	 */
	private List<DateInfoVO> dateInfoVOs = DateUtil.getOneWeekDateInfo();
	private View mProgressbar;
	private FrameLayout detailFrameLayout;
	private String storeid;
	/**
	 * When true BeautyStyleFragment is shown, when false BeautyTimeStyleFragment; flipping it
	 * keeps dataList and only rebuilds the fragment.
	 */
	private boolean isFistStyleView = true;
	/**
	 * Date sent with each query; it starts as today with a time part, then takes whatever string
	 * the date strip reports on a pick.
	 */
	private String curDate;
	private List<BeautyInfoVO> dataList;
	
	/**
	 * Handed to BeautyStyleFragment so it can ask for a re-query of the same store and curDate.
	 */
	private BeautyStyleFragment.IDataRefresh dataRefresh = new BeautyStyleFragment.IDataRefresh() {
		
		@Override
		public void refresh() {
			executeTast();
			
		}
	};

	/**
	 * Created on the first query and reused for later ones.
	 */
	public WaitDialog loading = null;
	@Override
	public int getLayoutId() {
		return R.layout.activity_boss_appoint_detail;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		storeid = getIntent().getStringExtra("storeid");
		String storeName = getIntent().getStringExtra("storename");
		((TextView) findViewById(R.id.head_title)).setText(storeName);
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_change_view).setOnClickListener(this);
		mProgressbar = findViewById(R.id.progress_bar);
		detailFrameLayout = (FrameLayout)findViewById(R.id.sub_content);
		HorizontalRadioListview radioListview = (HorizontalRadioListview) findViewById(R.id.date_select_id);
		radioListview.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {
			@Override
			public void onChekClick(String select) {
				curDate = select;
				executeTast();
			}
		});
		radioListview.init(dateInfoVOs, false);
		// Set after the strip is initialised so the first query uses today; the strip's listener
		// only overwrites it when the user picks a date.
		curDate = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss");
		executeTast();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navBack:
			finish();
			break;
		case R.id.id_change_view:
			// Before any data has loaded update() does nothing, so the flipped style only takes
			// effect on the next successful load.
			isFistStyleView = !isFistStyleView;
			update();
			break;
		default:
			break;
		}
	}

	public void executeTast() {
		// The beautician id is always null here, so the query is made for the store and date
		// alone.
		appointInfoTast(null, storeid, curDate);
	}
	
	private void update(){
		// Null until the first successful response; an empty response still sets it, but then
		// update() is not called.
		if(dataList != null){
			// The swap runs later as a message on the current thread's looper rather than inside
			// the click or the callback itself.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					try{
						if(isFistStyleView){
							BeautyStyleFragment beautyStyleFragment = BeautyStyleFragment.getInstance(1,dataList,dataRefresh,curDate);
							// commitAllowingStateLoss lets the transaction go through even after
							// the activity state was saved, at the cost of the swap possibly not
							// surviving a restore.
							getSupportFragmentManager().beginTransaction().replace(R.id.sub_content, beautyStyleFragment).commitAllowingStateLoss();
						}else{
							getSupportFragmentManager().beginTransaction().replace(R.id.sub_content, BeautyTimeStyleFragment.getInstance(dataList)).commitAllowingStateLoss();;
						}
					}catch(Exception e){
						// Any failure while building or committing the fragment only shows a
						// toast, and the previous fragment stays.
						AppToast.show("操作异常，请重新刷新");
					}
					
				}
			});
		}
	}
	/**
	 * 获取预约信息
	 */
	private void appointInfoTast(String beautid, String storeid, String date) {
		mProgressbar.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautid", beautid);
		params.put("storeid", storeid);
		params.put("date", date);
		final String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(this, loading);
		HttpClientBase.postAsyn(this, token, BeauticianCommand.QUERY_SCHEDULE, params, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String result) {
				WaitDialog.dismiss(BossDetailActivity.this, loading);
				TypeToken<List<BeautyInfoVO>> typeToken = new TypeToken<List<BeautyInfoVO>>() {
				};
				Gson gson = new Gson();
				List<BeautyInfoVO> list = gson.fromJson(result, typeToken.getType());
				dataList = list;
				// A null or empty list hides the content area instead of showing an empty
				// fragment; the old fragment is left in place but out of sight.
				if(dataList == null || dataList.size() == 0){
					detailFrameLayout.setVisibility(View.GONE);
				}else{
					detailFrameLayout.setVisibility(View.VISIBLE);
					update();
				}
			}

			@Override
			public void doFail(String request) {
				// On failure only the dialog closes; dataList and the shown fragment keep the
				// previous result.
				WaitDialog.dismiss(BossDetailActivity.this, loading);
			}
		});
	}
}
