/*
 * Shows the signed-in user's avatar, today's date, a status text and a list of today's sign-in
 * records fetched from the server. Creating the view wires the three buttons, binds the adapter to
 * mList and starts the query. The sign-in and sign-out buttons store their flag in SIGN, then
 * check location permission and the network provider before opening SigninMapActivity. Results
 * come back through onActivityResult: a map result of 305 reloads the list, and any return from
 * the app settings screen repeats the check with the stored flag.
 */
package com.syvaren.fragment.sign;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.job.sign.SigninHistoryActivity;
import com.syvaren.activity.job.sign.SigninMapActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.SimpleBaseAdapter;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.CircleImageView;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.vo.signin.SigninTodayInfoVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MySigninFragment extends Fragment implements OnClickListener {

	/**
	 * Intent extra key under which the "0" (sign-in) or "1" (sign-out) flag is passed to
	 * SigninMapActivity.
	 */
	public static final String SIGNIN_TYPE = "type";

	private View mView;
	private TextView stateText;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Handed to the adapter once in init and afterwards only cleared and refilled, never
	 * reassigned, so the adapter and this field stay on the same list.
	 */
	private List<SigninTodayInfoVO> mList = new ArrayList<SigninTodayInfoVO>();

	/**
	 * Written by checkGPSIsOpen and set to true when the user dismisses the location dialog with
	 * Cancel.
	 */
	private boolean isOpen;
	/**
	 * Request code for the app details settings screen; onActivityResult matches it to re-run the
	 * location check after the user comes back.
	 */
	private int GPS_REQUEST_CODE = 10;

	/**
	 * Holds the last pressed button's flag so the check can be retried with the same flag after
	 * returning from settings.
	 */
	public String SIGN;

	/**
	 * Created lazily on the first query and reused by every later query.
	 */
	public WaitDialog loading = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_mysign, container, false);
		init();
		return mView;
	}

	private void init() {
		mView.findViewById(R.id.history).setOnClickListener(this);
		mView.findViewById(R.id.id_signin_in).setOnClickListener(this);
		mView.findViewById(R.id.id_signin_out).setOnClickListener(this);

		stateText = (TextView) mView.findViewById(R.id.id_signin_state);

		UserInfoVO userInfo = AppContext.getContext().getUserVO();

		CircleImageView headImage = (CircleImageView) mView.findViewById(R.id.id_signin_head);
		// Appending the current time makes each load URL different, so a cached copy of an older
		// avatar is not shown; on a load error the my_head drawable is used.
		Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "?" + System.currentTimeMillis()).error((R.drawable.my_head)).into(headImage);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		Date today = calendar.getTime();

		((TextView) mView.findViewById(R.id.id_signin_today)).setText(DateFormat.format("yyyy年MM月dd日", today) + "(" + DateUtil.getWeekStr(today) + ")");

		mListView = (ListView) mView.findViewById(R.id.id_signin_listView);
		mAdapter = new MyAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);

		// Runs on every view creation, so the list is fetched again whenever the fragment's view
		// is rebuilt.
		execAsynQueryTypeTask();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history:
			Intent intent = new Intent(getActivity(), SigninHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.id_signin_in:
			SIGN = "0";
			openGPSSettings(SIGN);
			break;
		case R.id.id_signin_out:
			SIGN = "1";
			openGPSSettings(SIGN);
			break;
		default:
			break;
		}

	}

	/**
	 * Returns true only when both fine and coarse location permissions are granted and the system
	 * has a network location provider; the GPS provider itself is not examined.
	 */
	private boolean checkGPSIsOpen(String flag) {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);// 取得地理位置管理器
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) { // Location permissions granted
			if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				isOpen = true; // Network location provider available
			} else {
				isOpen = false; // No network location provider
			}
		} else {
			isOpen = false;
		}

		return isOpen;
	}

	private void openGPSSettings(final String flag) {
		if (checkGPSIsOpen(flag)) {
			Intent intent = new Intent(getActivity(), SigninMapActivity.class);
			intent.putExtra(SIGNIN_TYPE, flag);
			// Request code 304 is what onActivityResult matches, together with result code 305, to
			// reload today's records.
			startActivityForResult(intent, 304);
		} else {
			initDialog(flag);
		}
	}

	private void initDialog(final String flag) {

		// The dialog cannot be dismissed by back or outside touch, so the user must choose Cancel
		// or Setting.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.notifyTitle).setMessage(R.string.gpsNotifyMsg)// 设置内容

				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {// 设置取消按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancel still opens the map screen with the same flag, continuing without
						// the permission and provider check.
						Intent intent = new Intent(getActivity(), SigninMapActivity.class);
						intent.putExtra(SIGNIN_TYPE, flag);
						startActivityForResult(intent, 304);
						isOpen = true;

					}

				}).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {// 设置确定按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's details page in system settings; GPS_REQUEST_CODE
						// brings control back to onActivityResult.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, GPS_REQUEST_CODE);
					}
				}).setCancelable(false).show();// 显示窗口

	}

	/**
	 * 查询今天的签到记录
	 */
	private void execAsynQueryTypeTask() {

		// Posts QUERY_SIGNIN_TODAY with only the session token and parses the reply as a JSON
		// array of today's records.
		String token = AppContext.getContext().getToken();

		// 动态显示进度条
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);

		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SIGNIN_TODAY, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String result) {

				if (loading != null) {
					WaitDialog.dismiss(getActivity(), loading);
				}

				TypeToken<List<SigninTodayInfoVO>> typeToken = new TypeToken<List<SigninTodayInfoVO>>() {
				};
				List<SigninTodayInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				// A null or empty result leaves mList and the adapter untouched and only shows the
				// not-signed-in texts.
				if (list == null || list.size() == 0) {
					stateText.setText("没签到");
					((TextView) mView.findViewById(R.id.id_signin_nodata)).setText("亲爱的您今天还没有签到哦~");
					return;
				}
				if (mList != null && mList.size() != 0) {
					mList.clear();
				}
				// Both branches show the first record's totaltime; with three records,
				// list.get(0).totaltime is shown and the other two only feed the list.
				if (list.size() == 1) {
					stateText.setText(list.get(0).totaltime + "小时");
				} else if (list.size() > 1) {
					stateText.setText(list.get(0).totaltime + "小时");
				}

				Drawable leftDrawable = AppContext.getContext().getResources().getDrawable(R.drawable.sign_time);
				// setCompoundDrawables draws nothing without bounds, so the icon is sized to its
				// own minimum width and height first.
				leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

				stateText.setCompoundDrawables(leftDrawable, null, null, null);
				((TextView) mView.findViewById(R.id.id_signin_nodata)).setText("");

				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void doFail(String request) {
				if (loading != null) {
					WaitDialog.dismiss(getActivity(), loading);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 304 && resultCode == 305) {
			execAsynQueryTypeTask();// 在这里调用刷新逻辑
		}
		// Matches after returning from settings whatever the result code, so the check runs again
		// and the dialog reappears if it still fails.
		if (requestCode == GPS_REQUEST_CODE) {
			openGPSSettings(SIGN);
		}
	}

	private class MyAdapter extends SimpleBaseAdapter<SigninTodayInfoVO> {

		/**
		 * Both arrays are indexed by vo.type, so each record's type must be 0 (sign-in) or 1
		 * (sign-out).
		 */
		private int[] imageIds = { R.drawable.sign_in_ic, R.drawable.sign_out_ic };
		private int[] bgIds = { R.drawable.sign_in_bg, R.drawable.sign_out_bg };

		public MyAdapter(Context context, List<SigninTodayInfoVO> data) {
			super(context, data);
		}

		@Override
		public int getItemResource() {
			return R.layout.item_signin_today;
		}

		@Override
		public View getItemView(int position, View convertView, ViewHolder holder) {
			SigninTodayInfoVO vo = getItem(position);
			TextView timeText = holder.getView(R.id.id_signin_today_time);
			TextView siteText = holder.getView(R.id.id_signin_today_site);
			TextView addressText = holder.getView(R.id.id_signin_today_address);
			ImageView typeImage = holder.getView(R.id.id_signin_today_typeimg);
			LinearLayout bgLayout = holder.getView(R.id.id_signin_today_bg);
			timeText.setText(vo.time);
			siteText.setText(vo.site);
			addressText.setText(vo.address);
			typeImage.setImageResource(imageIds[vo.type]);
			bgLayout.setBackgroundResource(bgIds[vo.type]);
			return convertView;
		}

	}
}
