/*
 * Drives the manager's main screen: the user header, a one-week date strip and a sub-area showing
 * one day's schedule. Picking a date sets curDate and calls executeTast, which posts a schedule
 * query for the user's store and that date. The success callback caches the parsed list in
 * beautyStyleList and calls update. update swaps sub_content to BeautyStyleFragment or
 * BeautyTimeStyleFragment according to isFistStyleView. The toggle button re-renders from the
 * cached list without a new request, and dataRefresh lets BeautyStyleFragment trigger a re-query.
 */
package com.syvaren.ui.fragment.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.appointment.ManagerDayDetailActivity;
import com.syvaren.ui.activity.appointment.ManagerWeekDetailActivity;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.ui.vo.appoint.DateInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.HorizontalRadioListview;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerMainFragment extends BaseFragment{

	/**
	 * Stays null until a response arrives, and until then update does nothing.
	 */
	private List<BeautyInfoVO> beautyStyleList;
	private List<DateInfoVO> dateInfoVOs = DateUtil.getOneWeekDateInfo();
	private FrameLayout detailFrameLayout;
	/**
	 * Filled only from fragment arguments and only forwarded to BeautyStyleFragment, along with
	 * name and mobile.
	 */
	private int custid;

	private UserInfoVO userInfo;
	/**
	 * True selects the per-beautician BeautyStyleFragment, false selects the time-slot view.
	 */
	private boolean isFistStyleView = true;
	private String name = "";
	private String mobile= "";
	private String curDate;

	private View mProgressbar;

	/**
	 * Handed to BeautyStyleFragment so it can reload the current date's schedule.
	 */
	private BeautyStyleFragment.IDataRefresh dataRefresh = new BeautyStyleFragment.IDataRefresh() {

		@Override
		public void refresh() {
			executeTast();
		}
	};
	
	/**
	 * Created on the first request and reused by all later ones.
	 */
	public WaitDialog loading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_manager_main, null);
		// Arguments are read only when "name" is present; otherwise mobile stays "" and custid
		// stays 0.
		if (getArguments() != null && getArguments().getString("name") != null) {
			name = getArguments().getString("name");
			mobile = getArguments().getString("mobile");
			custid = getArguments().getInt("custid");
		}
		init(rootView);
		return rootView;
	}

	@SuppressWarnings("deprecation")
	public void init(View view) {
		view.findViewById(R.id.header).setVisibility(View.GONE);
		// Must be set before executeTast runs, since the request reads userInfo.storeid.
		userInfo = AppContext.getContext().getUserVO();
		detailFrameLayout = (FrameLayout) view.findViewById(R.id.sub_content);
		mProgressbar = view.findViewById(R.id.progress_bar);
		view.findViewById(R.id.id_day_booking_layout).setOnClickListener(ManagerMainFragment.this);
		view.findViewById(R.id.id_week_booking_layout).setOnClickListener(ManagerMainFragment.this);
		view.findViewById(R.id.id_change_view).setOnClickListener(this);

		((TextView) view.findViewById(R.id.id_main_name)).setText(userInfo.username);
		String userShop = userInfo.orgname + "（" + userInfo.storename + "）";
		((TextView) view.findViewById(R.id.id_main_shop)).setText(userShop);

		((TextView) view.findViewById(R.id.id_main_time)).setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));

		// If loading the image fails, the my_head drawable is shown instead.
		Picasso.with(getActivity()).load("" + AppUtil.getBeautyHeadImgUrl(userInfo.beautid)).error(R.drawable.my_head)
				.into(((ImageView) view.findViewById(R.id.id_head_image)));

		HorizontalRadioListview radioListview = (HorizontalRadioListview) view.findViewById(R.id.date_select_id);

		radioListview.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {

			@Override
			public void onChekClick(String select) {
				// The selected date string replaces curDate before the reload, so the request and
				// the day-detail screen use it.
				curDate = select;
				executeTast();

			}
		});
		radioListview.init(dateInfoVOs);
		
		// The first load uses today, formatted with a time part, before any date is picked.
		curDate = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss");
		executeTast();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_day_booking_layout:
			// Only the day screen receives curDate; the week screen is started without extras.
			Intent intent = new Intent(getActivity(), ManagerDayDetailActivity.class);
			intent.putExtra("curDate", curDate);
			startActivity(intent);
			break;
		case R.id.id_week_booking_layout:
			startActivity(new Intent(getActivity(), ManagerWeekDetailActivity.class));
			break;
		case R.id.id_change_view:
			// Only the view is switched; no new request is made.
			isFistStyleView = !isFistStyleView;
			update();
			break;
		default:
			break;
		}
	}

	public void executeTast() {
		String storeId =  userInfo.storeid;
		// beautid is passed as null, so the query carries only store and date.
		appointInfoTast(null, storeId, curDate);
		
	}

	private void update() {
		if (beautyStyleList != null) {
			try {
				if (isFistStyleView) {
					// commitAllowingStateLoss lets the swap proceed even if it runs from a network
					// callback after state was saved, at the risk of the change being lost on
					// restore.
					BeautyStyleFragment beautyStyleFragment = BeautyStyleFragment.getInstance(0, beautyStyleList,
							dataRefresh, curDate,name,mobile,custid);
					getChildFragmentManager().beginTransaction().replace(R.id.sub_content, beautyStyleFragment).commitAllowingStateLoss();

				} else {
					BeautyTimeStyleFragment beautyTimeStyleFragment = BeautyTimeStyleFragment.getInstance(beautyStyleList);
					getChildFragmentManager().beginTransaction().replace(R.id.sub_content, beautyTimeStyleFragment).commitAllowingStateLoss();
				}
			} catch (Exception e) {

			}
		}

	}

	// 根据动态时间，来获取技师列表实际，服务数据
	@SuppressWarnings("unused")
	private void appointInfoTast(String beautid, String storeid, String time) {
		// Progress is shown through the WaitDialog rather than this bar.
		mProgressbar.setVisibility(View.GONE);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("beautid", beautid);
		params.put("storeid", storeid);
		params.put("date", time);
		String token = AppContext.getContext().getToken();

		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		// The dialog is shown before the post and dismissed in both callbacks.
		WaitDialog.show(getActivity(), loading);
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SCHEDULE, params,
				new HttpClientBase.ResultCallback() {

					@Override
					public void doSuccess(String result) {
						WaitDialog.dismiss(getActivity(), loading);
						Gson gson = new Gson();
						TypeToken<List<BeautyInfoVO>> typeToken = new TypeToken<List<BeautyInfoVO>>() {
						};
						// Gson returns null for an empty body, which is why null is handled next.
						List<BeautyInfoVO> list = gson.fromJson(result, typeToken.getType());
						beautyStyleList = list;
						if (beautyStyleList == null || beautyStyleList.size() == 0) {
							// update is skipped here, so any earlier child fragment stays in the
							// now hidden container.
							detailFrameLayout.setVisibility(View.GONE);
						} else {
							detailFrameLayout.setVisibility(View.VISIBLE);
							update();
						}

					}

					@Override
					public void doFail(String request) {
						// On failure only the dialog is dismissed, so the cached list and the
						// shown schedule stay as they were.
						WaitDialog.dismiss(getActivity(), loading);

					}
				});
	}
}
