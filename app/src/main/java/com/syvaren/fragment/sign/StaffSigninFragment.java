/*
 * Shows the sign-in records of a store's staff for a single day. The chosen day lives in sendDate;
 * the previous and next buttons shift it by one day and the date picker replaces it, and every
 * change passes through setDate, which updates the label and the date string and then queries the
 * server with date and storeid. When arguments are present and the host is SigninActivity, a store
 * listener replaces storeid and queries again. Each staff row shows a name and total hours above a
 * nested list of that person's entries, padded to at least two lines.
 */
package com.syvaren.fragment.sign;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.activity.job.sign.SigninActivity;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.NoScrollListView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.signin.SigninInfoVO;
import com.syvaren.vo.signin.SigninStateInfoVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaffSigninFragment extends Fragment implements OnClickListener {

	private View mView;
	private GroupAdapter mAdapter;
	private ListView mListView;
	private List<SigninInfoVO> mList = new ArrayList<SigninInfoVO>();
	/**
	 * Server form of sendDate, "yyyy-MM-dd", sent as the "date" parameter.
	 */
	private String date;
	private SwipeRefreshLayout swipeRefreshLayout;

	public WaitDialog loading = null;
	private TextView dateText;

	/**
	 * Stays null when the fragment has no arguments, and is then sent as null in the query.
	 */
	private String storeid;

	private Date sendDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_staffsign, container, false);

		// The store listener is registered only when arguments exist and the host activity is
		// SigninActivity.
		if (getArguments() != null) {
			storeid = getArguments().getString("storeid");

			if (getActivity() instanceof SigninActivity) {
				SigninActivity instance = (SigninActivity) getActivity();
				instance.setStoreListener(new SigninActivity.StoreListener() {

					@Override
					public void getStore(String storeid) {

						StaffSigninFragment.this.storeid = storeid;
						queryStaffTask();
					}
				});
			}
		}

		init();

		return mView;
	}

	private void init() {
		mView.findViewById(R.id.id_staffsign_last).setOnClickListener(this);
		mView.findViewById(R.id.id_staffsign_next).setOnClickListener(this);

		dateText = (TextView) mView.findViewById(R.id.id_staffsign_date);
		dateText.setOnClickListener(this);

		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swrl);
		mListView = (ListView) mView.findViewById(R.id.id_staffsign_listView);
		mAdapter = new GroupAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		// Called after the adapter is set, because it triggers the first query whose result fills
		// mList.
		initDate();

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling only hides the spinner; no reload is started.
				swipeRefreshLayout.setRefreshing(false);

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		sendDate = calendar.getTime();
		setDate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_staffsign_last:
			setLastDate();
			break;
		case R.id.id_staffsign_date:
			DateChoose();
			break;
		case R.id.id_staffsign_next:
			setNextDate();
			break;

		default:
			break;
		}

	}

	/**
	 * Calendar handles rollover, so stepping back from the first of a month lands on the last day
	 * of the previous month.
	 */
	private void setLastDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		sendDate = calendar.getTime();
		setDate();
	}

	private void setNextDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(sendDate);
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		sendDate = calendar.getTime();
		setDate();
	}

	private void setDate() {
		dateText.setText(DateFormat.format("yyyy年MM月dd日", sendDate).toString());
		date = DateFormat.format("yyyy-MM-dd", sendDate).toString();
		queryStaffTask();
	}

	private void DateChoose() {
		Calendar calendar = Calendar.getInstance();
		// The picker always opens on the current day, not on the day currently shown.
		calendar.setTimeInMillis(System.currentTimeMillis());
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() { // 绑定监听器

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						// monthOfYear is zero-based, hence the +1; the string is not zero-padded,
						// and setDate rewrites date in padded form from sendDate.
						date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						try {
							sendDate = sdf.parse(date);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						setDate();
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 查询门店员工在所选日期的签到记录
	 */
	private void queryStaffTask() {

		// 动态显示进度条
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("date", date);
		params.put("storeid", storeid);
		String token = AppContext.getContext().getToken();
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_STAFF_SIGN, params, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {

				WaitDialog.dismiss(getActivity(), loading);

				TypeToken<List<SigninInfoVO>> typeToken = new TypeToken<List<SigninInfoVO>>() {
				};
				List<SigninInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				// The list is cleared even when the parsed result is null, so a null reply shows
				// an empty list.
				mList.clear();
				if (list != null) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {

				WaitDialog.dismiss(getActivity(), loading);
			}
		});
	}

	private class GroupAdapter extends SimpleBaseAdapter<SigninInfoVO> {

		public GroupAdapter(Context context, List<SigninInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_group;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {

			SigninInfoVO vo = getItem(position);
			TextView dateText = holder.getView(R.id.id_history_list_date);
			TextView view = holder.getView(R.id.id_history_list_day);
			TextView totaltimeText = holder.getView(R.id.id_history_list_total);
			NoScrollListView listView = holder.getView(R.id.id_history_list_list);

			dateText.setText(vo.beautname);
			totaltimeText.setText(vo.totaltime + "小时");
			// A single entry gets a placeholder of type -1 appended to vo.list itself; on later
			// binds the size is two, so the placeholder is not added twice.
			if (vo.list.size() == 1) {
				SigninStateInfoVO addVO = new SigninStateInfoVO();
				addVO.type = -1;
				vo.list.add(addVO);
			}

			// A new child adapter is built on each bind, since convertView may be reused for a
			// different staff member.
			listView.setAdapter(new ChildAdapter(context, vo.list));
			return convertView;
		}

	}

	private class ChildAdapter extends SimpleBaseAdapter<SigninStateInfoVO> {

		/**
		 * Indexed by vo.type: 0 for sign-in, 1 for sign-out; -1 is handled separately below.
		 */
		private int[] imageIds = { R.drawable.sign_in_ic, R.drawable.sign_out_ic };

		public ChildAdapter(Context context, List<SigninStateInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_history_child;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			SigninStateInfoVO vo = getItem(position);
			TextView timeText = holder.getView(R.id.id_history_list_time);
			TextView siteText = holder.getView(R.id.id_history_list_site);
			ImageView typeImage = holder.getView(R.id.id_history_list_typeimg);
			timeText.setText(vo.time);
			siteText.setText(vo.site);
			if (vo.type == -1) {
				// The placeholder uses INVISIBLE rather than GONE so the icon still takes its
				// space and the two lines stay aligned.
				typeImage.setImageResource(imageIds[1]);
				typeImage.setVisibility(View.INVISIBLE);
			} else {
				typeImage.setImageResource(imageIds[vo.type]);
				typeImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

}
