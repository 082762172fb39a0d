/*
 * Shows a staff member's performance figures for a date range and refreshes them whenever the
 * range or staff filter changes. The range lives in shared fields: type picks day, week, month,
 * quarter or year; startDate and endDate hold the preset range; startStr and endStr hold what was
 * last sent. init, the period dialog, the previous and next buttons and the custom-date window all
 * update those fields, then call execAsynQueryTypeTask, either directly or through setDate. On
 * success the JSON list is parsed and updateView writes each entry into the TextView that its type
 * indexes.
 */
package com.syvaren.activity.job;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;
import com.syvaren.view.window.BillDateWindow;
import com.syvaren.view.window.GroupWindow;
import com.syvaren.vo.job.PerformanceInfoVO;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的绩效
 * 
 */
public class PerformanceActivity extends BaseActivity {

	/**
	 * Dialog entries, matched by index to the cases in imageChooseItem; index 5 opens the
	 * custom-date window instead of setting a preset.
	 */
	private String[] typeNames = new String[] { "当天", "当周", "当月", "当季", "当年","自定义" };

	/**
	 * Unit words for the previous and next labels, indexed by type; only indices 0 to 4 are ever
	 * used, because the custom entry never reaches this array.
	 */
	private String[] types = new String[] { "天", "周", "月", "季", "年" };

	private TextView beforeText;

	private TextView afterText;

	// 时间类型
	private int type = 0;

	private TextView dateText;

	// 今天的时间
	private Date todayDate;

	private BillDateWindow dateWindow = null;

	private Date startDate;

	private Date endDate;

	private String startStr;

	private String endStr;

	// 按 PerformanceInfoVO.type 索引的显示控件
	private int[] textId = new int[] { R.id.id_performance_my, R.id.id_performance_card,
			R.id.id_performance_wrok, R.id.id_performance_surprice, R.id.id_performance_total,
			R.id.id_performance_sales, R.id.id_performance_card_ranking, R.id.id_performance_yj,
			R.id.id_performance_tcc, R.id.id_performance_service, R.id.id_performance_item };

	private GroupWindow mWindow = null;

	// 当前筛选的员工,0 表示不筛选
	private int selectedBeautid = 0;

	public WaitDialog loading = null;


	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_performance;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		// 用户的类型
		String userType = AppContext.getContext().getUserType();

		if (userType.equals(AppConst.UserType.Consultant.getId())) {
			// 设置筛选按钮可见
			TextView filter = (TextView) findViewById(R.id.head_more);
			filter.setVisibility(View.VISIBLE);
			Drawable img = getResources().getDrawable(R.drawable.job_performance_screenstaff);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			filter.setCompoundDrawables(img, null, null, null);
			filter.setOnClickListener(this);
		}

		((TextView) findViewById(R.id.head_title)).setText("绩效");
		findViewById(R.id.navBack).setOnClickListener(this);
		findViewById(R.id.id_performance_date).setOnClickListener(this);

		beforeText = (TextView) findViewById(R.id.id_performance_before);
		afterText = (TextView) findViewById(R.id.id_performance_after);
		beforeText.setOnClickListener(this);
		afterText.setOnClickListener(this);

		dateText = (TextView) findViewById(R.id.id_performance_date);

		// 初始化时间
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		todayDate = calendar.getTime();

		// The screen opens on the day preset (type 0), so both ends are today and the first fetch
		// happens right away.
		startDate = todayDate;
		endDate = todayDate;
		dateText.setText(DateFormat.format("yyyy年MM月dd日", todayDate).toString());
		setDate();

	}

	
	/**
	 * Only the yyyy-MM-dd part of each Date is sent, so a range from 9:30 to 9:30 on the same day
	 * still covers the whole day.
	 */
	private void setDate() {
		startStr = DateFormat.format("yyyy-MM-dd", startDate).toString();
		endStr = DateFormat.format("yyyy-MM-dd", endDate).toString();
		execAsynQueryTypeTask(startStr, endStr, selectedBeautid);
	}


	/**
	 * 更新视图
	 * 
	 * @param list
	 */
	protected void updateView(List<PerformanceInfoVO> list) {
		for (PerformanceInfoVO vo : list) {
			TextView tView = (TextView) findViewById(textId[vo.type]);
			// "#.##" keeps at most two decimals and drops trailing zeros, so 3.456 shows as 3.46
			// and 4.0 as 4; value2 is added as it is.
			tView.setText(new DecimalFormat("#.##").format(vo.value) + vo.unit + "   " + vo.value2 + vo.unit2);
		}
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
		case R.id.id_performance_date:
			imageChooseItem(typeNames);
			break;
		case R.id.id_performance_before:
			setBeforeDate();
			break;
		case R.id.id_performance_after:
			setAfterDate();
			break;
		}
	}

	
	/**
	 * The window and its listener are created once and then reused on every later click.
	 */
	private void showWindow() {
		if (mWindow == null) {
			mWindow = new GroupWindow(this);

			mWindow.setItemClickListener(new GroupWindow.ItemClickListener() {

				
				public void onClick(String beautname, int beautid) {
					selectedBeautid = beautid;
					// Uses startStr and endStr rather than the Date fields, so a custom range
					// stays in force when the staff member changes.
					execAsynQueryTypeTask(startStr, endStr, beautid);

					TextView groupname = (TextView) findViewById(R.id.id_performance_group_name);
					if (beautname != null) {
						groupname.setVisibility(View.VISIBLE);
						groupname.setText(beautname);
					} else {
						groupname.setVisibility(View.GONE);
					}
				}
			});
		}

		mWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * 查看前天数的值
	 */
	private void setBeforeDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		// Each case starts from startDate, which the presets always put at the start of a period,
		// so the previous period is found from that start.
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			calendar.add(Calendar.DAY_OF_MONTH, -7);
			// A week runs from Sunday through Saturday.
			// Stepping back 7 days first keeps the result in the week before the current start.
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			// From the first of a month, going back one month gives the first of the previous
			// month; adding the month back and subtracting one day gives that month's last day.
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();

			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			calendar.add(Calendar.MONTH, -3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			// The quarter number comes from the end month's zero-based index: June is index 5, and
			// 5/3+1 gives quarter 2.
			dateText.setText(DateFormat.format("yyyy年第", endDate)
					+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, -1);
			// Resetting to day 1 after stepping back a year gives the first of January, and adding
			// a year and subtracting a day gives the last day of that year.
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		// Any other type leaves the range as it is, but setDate below still fetches it again.
		default:
			break;
		}
		// The fetch passes the staff filter chosen in GroupWindow, so it is kept
		// whenever the date range moves.
		setDate();
	}

	
	/**
	 * Mirrors setBeforeDate with the steps going forward; the end of each period is still found as
	 * the next start minus one day.
	 */
	private void setAfterDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		switch (type) {
		case 0:
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			startDate = calendar.getTime();
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
			break;
		case 1:
			// Moving 7 days forward before snapping to Sunday lands in the following week.
			calendar.add(Calendar.DAY_OF_MONTH, 7);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			startDate = calendar.getTime();
			calendar.add(Calendar.DAY_OF_MONTH, 6);

			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("MM月dd日", startDate) + "-" + DateFormat.format("MM月dd日", endDate));
			break;
		case 2:
			calendar.add(Calendar.MONTH, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年MM月", startDate));
			break;
		case 3:
			calendar.add(Calendar.MONTH, 3);
			startDate = calendar.getTime();
			calendar.add(Calendar.MONTH, 3);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年第", endDate)
					+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
			break;
		case 4:
			calendar.add(Calendar.YEAR, 1);
			calendar.set(Calendar.DAY_OF_YEAR, 1);
			startDate = calendar.getTime();
			calendar.add(Calendar.YEAR, 1);
			calendar.add(Calendar.DAY_OF_YEAR, -1);
			endDate = calendar.getTime();
			dateText.setText(DateFormat.format("yyyy年", startDate));
			break;
		default:
			break;
		}
		setDate();
	}
	/**
	 * 日期选择框
	 * 
	 * @param items
	 */
	private void imageChooseItem(CharSequence[] items) {
		// Every preset is computed from todayDate, not from the current range, so choosing a
		// preset jumps back to the period that contains today.
		AlertDialog imageDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(todayDate);
						switch (item) {
						case 0: // 当天
							startDate = todayDate;
							endDate = todayDate;
							dateText.setText(DateFormat.format("yyyy年MM月dd日", startDate));
							break;
						case 1: // 当周
							calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
							startDate = calendar.getTime();
							calendar.add(Calendar.DAY_OF_MONTH, 6);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("MM月dd日", startDate) + "-"
									+ DateFormat.format("MM月dd日", endDate));
							break;
						case 2: // 当月
							// The day is set to 1 before any month change, so that on the 31st a
							// move into a 30-day month does not roll over into the month after.
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							startDate = calendar.getTime();
							calendar.add(Calendar.MONTH, 1);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年MM月", startDate));
							break;
						case 3:// 当季
							calendar.set(Calendar.DAY_OF_MONTH, 1);
							// Converts the zero-based month to 1 to 12 and moves to the first
							// month of its quarter: August (8) becomes index 6, which is July.
							int month = calendar.get(Calendar.MONTH) + 1;
							if (month >= 1 && month <= 3) {
								calendar.set(Calendar.MONTH, 0);
							} else if (month >= 4 && month <= 6) {
								calendar.set(Calendar.MONTH, 3);
							} else if (month >= 7 && month <= 9) {
								calendar.set(Calendar.MONTH, 6);
							} else if (month >= 10 && month <= 12) {
								calendar.set(Calendar.MONTH, 9);
							}
							startDate = calendar.getTime();
							calendar.add(Calendar.MONTH, 3);
							calendar.add(Calendar.DAY_OF_MONTH, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年第", endDate)
									+ String.valueOf(calendar.get(Calendar.MONTH) / 3 + 1) + "季度");
							break;
						case 4:// 当年
							calendar.set(Calendar.DAY_OF_YEAR, 1);
							startDate = calendar.getTime();
							calendar.add(Calendar.YEAR, 1);
							calendar.add(Calendar.DAY_OF_YEAR, -1);
							endDate = calendar.getTime();
							dateText.setText(DateFormat.format("yyyy年", startDate));
							break;
						case 5:
							// Custom only opens the window; type, the labels and the range stay as
							// they are until the window reports a choice.
							showDateWindow();
							break;
						default:
							break;
						}
						// The check keeps item 5 away from types, which has only five entries, and
						// avoids a fetch before the custom dates are chosen.
						if (item != 5) {
							type = item;
							beforeText.setText("前一" + types[item]);
							afterText.setText("后一" + types[item]);
							beforeText.setVisibility(View.VISIBLE);
							afterText.setVisibility(View.VISIBLE);
							setDate();
						}
					}
				}).create();
		imageDialog.show();
	}
	/**
	 * 自定义时间
	 */
	private void showDateWindow() {
        if (dateWindow == null) {
            dateWindow = new BillDateWindow(this);
            dateWindow.setWindowTitle("自定义日期");
            dateWindow.setDateClickListener(new BillDateWindow.DateClickListener() {
                @Override
                public void onClick(String startDate, String endDate) {
                    beforeText.setVisibility(View.GONE);
                    afterText.setVisibility(View.GONE);
                    startStr = startDate;
                    endStr = endDate;
                    dateText.setText(startDate + "至" + endDate);
                    execAsynQueryTypeTask(startStr, endStr, selectedBeautid);
                }
            });
        }
        dateWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
	}

	
	/**
	 * 显示我的绩效
	 * @param startDateStr
	 * @param endDateStr
	 * @param beautid
	 */
	private void execAsynQueryTypeTask(String startDateStr, String endDateStr, int beautid) {
		// 参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("startDate", startDateStr);
		params.put("endDate", endDateStr);
		// A staff id of 0 means no filter, so the key is added with a null value instead of 0.
		if (beautid != 0) {
			params.put("beautid", beautid);
		} else {
			params.put("beautid", null);
		}
		String token = AppContext.getContext().getToken();

		// 用于显示加载动画
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(this, loading);
		
		HttpClientBase.postAsyn(this,token,BeauticianCommand.QUERY_PERFORMANCE, params, new HttpClientBase.ResultCallback() {

			public void doSuccess(String result) {
                // 取消动画
                WaitDialog.dismiss(PerformanceActivity.this, loading);
				
				// 构造类型
				TypeToken<List<PerformanceInfoVO>> typeToken = new TypeToken<List<PerformanceInfoVO>>() {
				};
				// 转为对象
				List<PerformanceInfoVO> list = new Gson().fromJson(result, typeToken.getType());
				if (list != null) {
					// 更新视图
					updateView(list);
				}
			}

			
			// On failure the dialog is only dismissed, so the figures from the previous successful
			// fetch stay on screen.
			public void doFail(String request) {
                // 取消动画
                WaitDialog.dismiss(PerformanceActivity.this, loading);
			}
		});

	}

	

}
