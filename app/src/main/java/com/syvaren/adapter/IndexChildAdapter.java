/*
 * Builds each row of the home index list from an IndexChildVo, picking texts, icons and one of two
 * layouts from the user's role (AppUtil) and the row's title. It also attaches a click handler
 * that checks permissions before opening a screen. createView reuses recycled rows through a
 * ViewHolder kept in the view's tag, so each bind must set again any visibility or text it depends
 * on. On click, the row's icoType selects both the feature name checked against
 * SPApplication.integers and the target activity. An UpEvent carrying a status is posted on
 * EventBus before that activity starts.
 */
package com.syvaren.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.job.approval.CostActivity;
import com.syvaren.activity.job.approval.CpostActivity;
import com.syvaren.activity.job.daily.DailyActivity;
import com.syvaren.activity.job.sign.SigninActivity;
import com.syvaren.activity.job.stats.StaffStatsDetailActivity;
import com.syvaren.activity.job.stock.StockActivity;
import com.syvaren.activity.today.InviteActivity;
import com.syvaren.activity.today.TodayFilesActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.utils.StringUtil;
import com.syvaren.vo.IndexChildVo;
import com.syvaren.vo.IndexItem;
import com.syvaren.vo.UpEvent;
import com.syvaren.vo.stats.StatsInfoVO;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class IndexChildAdapter extends ConnAdapter<IndexChildVo> {

	public IndexChildAdapter(List<IndexChildVo> list, Context context) {
		super(list, context);
	}

	/**
	 * Caches the item_index child views so findViewById runs once per inflated row rather than on
	 * every bind.
	 */
	private static class ViewHolder {
		private TextView itemname;
		private TextView usedtime;
		private TextView username;
		private TextView status;
		private TextView dianText;
		private LinearLayout indexLayout;
		private LinearLayout indexLayout2;
		private TextView value3;
		private TextView value4;
		private TextView title;
		private TextView valuename1;
		private TextView value1;
		private TextView valuename2;
		private TextView value2;

		public ViewHolder(View view) {
			itemname = (TextView) view.findViewById(R.id.itemname);
			usedtime = (TextView) view.findViewById(R.id.usedtime);
			username = (TextView) view.findViewById(R.id.username);
			status = (TextView) view.findViewById(R.id.status);
			dianText = (TextView) view.findViewById(R.id.dian);
			indexLayout = (LinearLayout) view.findViewById(R.id.indexLayout);
			indexLayout2 = (LinearLayout) view.findViewById(R.id.indexLayout2);
			value3 = (TextView) view.findViewById(R.id.value3);
			value4 = (TextView) view.findViewById(R.id.value4);
			title = (TextView) view.findViewById(R.id.title);
			valuename1 = (TextView) view.findViewById(R.id.valuename1);
			value1 = (TextView) view.findViewById(R.id.value1);
			valuename2 = (TextView) view.findViewById(R.id.valuename2);
			value2 = (TextView) view.findViewById(R.id.value2);

		}
	}

	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated with attachToRoot false because the list attaches it itself. A
		// recycled row gets its holder back from the tag set here.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_index, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The status view is hidden on every bind because a recycled row may still show it from
		// another position. Only the case of a row with no appointments shows it again.
		viewHolder.status.setVisibility(View.INVISIBLE);
		// Beauty and consultant roles get per-title handling with indexLayout as the default
		// layout. Every other role takes the simpler branch further down.
		if (AppUtil.isBeauty() || AppUtil.isConsultant()) {
			viewHolder.value4.setVisibility(View.INVISIBLE);
			viewHolder.indexLayout.setVisibility(View.VISIBLE);
			viewHolder.indexLayout2.setVisibility(View.INVISIBLE);

			// The read icon is only the default left drawable for value3, and later title branches
			// may replace it. setCompoundDrawables needs explicit bounds, so they are set to the
			// drawable's minimum size.
			Drawable staffImage = AppContext.getContext().getResources().getDrawable(R.drawable.read_icon);
			staffImage.setBounds(0, 0, staffImage.getMinimumWidth(), staffImage.getMinimumHeight());
			viewHolder.value3.setCompoundDrawables(staffImage, null, null, null);

			// A null or empty value1 shows "暂无". Otherwise the unit suffix valueName3 is appended,
			// so "12" with "人" gives "12人".
			if (list.get(position).value1 == null) {
				viewHolder.value1.setText("暂无");
			} else if (list.get(position).value1.equals("")) {
				viewHolder.value1.setText("暂无");
			} else {
				viewHolder.value1.setText(list.get(position).value1 + list.get(position).valueName3);
			}
			if (list.get(position).value2 == null) {
				viewHolder.value2.setText("暂无");
			} else if (list.get(position).value2.equals("")) {
				viewHolder.value2.setText("暂无");
			} else {
				// Unlike value1, value2 plus its unit is passed through
				// StringUtil.handleStartListTextView with 20 and 110 before display.
				viewHolder.value2.setText(StringUtil.handleStartListTextView(list.get(position).value2 + list.get(position).valueName3, 20, 110));
			}
			// equals is called on title, so title must be non-null for these roles.
			if (list.get(position).title.equals("护理日志")) {
				viewHolder.value3.setText("待完善");
			} else if (list.get(position).title.equals("呈报审批")) {
				viewHolder.value3.setText("待审批");
			} else if (list.get(position).title.equals("日报目标")) {
				viewHolder.value3.setText("已完成");
				if (list.get(position).value1 != null) {
					if (!list.get(position).value1.equals("")) {
						viewHolder.value1.setText(list.get(position).value1 + "");
					}
				} else {
					viewHolder.value1.setText("" + "0%");
				}
				if (list.get(position).value2 != null) {
					if (!list.get(position).value2.equals("")) {
						viewHolder.value2.setText(list.get(position).value2 + "");
					}
				} else {
					viewHolder.value2.setText("" + "0%");
				}
			} else if (list.get(position).title.equals("今日预约")) {
				viewHolder.indexLayout.setVisibility(View.INVISIBLE);
				viewHolder.indexLayout2.setVisibility(View.VISIBLE);
				viewHolder.value4.setVisibility(View.VISIBLE);

				// Any exception during parsing or binding is caught and ignored, so the row keeps
				// whatever text and visibility were set before it.
				try {
					Type datasetListType = new TypeToken<List<IndexItem>>() {
					}.getType();
					List<IndexItem> infoVos = new Gson().fromJson(list.get(position).value1, datasetListType);
					viewHolder.usedtime.setVisibility(View.VISIBLE);
					viewHolder.username.setVisibility(View.VISIBLE);
					viewHolder.itemname.setVisibility(View.VISIBLE);
					// With more than one appointment, only the first is shown and dianText is made
					// visible. Exactly one appointment hides dianText. An empty list hides all
					// detail fields and shows status instead.
					if (infoVos.size() > 1) {
						String usetime;
						// usetime is a decimal-hour string: "9.5" becomes "9:30" and "14.0"
						// becomes "14:00".
						if ((infoVos.get(0).usetime.contains(".5"))) {
							usetime = infoVos.get(0).usetime.replace(".5", ":30");
						} else {
							usetime = infoVos.get(0).usetime.replace(".0", ":00");
						}
						viewHolder.usedtime.setText("" + usetime);
						viewHolder.username.setText(infoVos.get(0).customer);
						viewHolder.itemname.setText(StringUtil.handleStartListTextView(infoVos.get(0).item, 20, 260));
						viewHolder.dianText.setVisibility(View.VISIBLE);
					} else if (infoVos.size() == 1) {
						String usetime;
						if ((infoVos.get(0).usetime.contains(".5"))) {
							usetime = infoVos.get(0).usetime.replace(".5", ":30");
						} else {
							usetime = infoVos.get(0).usetime.replace(".0", ":00");
						}
						viewHolder.usedtime.setText("" + usetime);
						viewHolder.username.setText(infoVos.get(0).customer);
						viewHolder.itemname.setText(StringUtil.handleStartListTextView(infoVos.get(0).item, 20, 260));
						viewHolder.dianText.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.itemname.setVisibility(View.INVISIBLE);
						viewHolder.usedtime.setVisibility(View.INVISIBLE);
						viewHolder.username.setVisibility(View.INVISIBLE);
						viewHolder.dianText.setVisibility(View.INVISIBLE);
						viewHolder.status.setVisibility(View.VISIBLE);
					}
					// value3 shows its count with the unit, and value4 shows value2 as given.
					viewHolder.value3.setText(list.get(position).value3 + list.get(position).valueName3);
					viewHolder.value4.setText(list.get(position).value2);
				} catch (Exception e) {
				}
			} else {
				// Sign-in rows use the clock icon and show value1 and value2 without the unit,
				// with "暂无" for null or empty values. All other titles get the people icon and a
				// value3 with its unit.
				if (list.get(position).title.equals("今日签到")) {
					Drawable sign = AppContext.getContext().getResources().getDrawable(R.drawable.time_icon);
					sign.setBounds(0, 0, sign.getMinimumWidth(), sign.getMinimumHeight());
					viewHolder.value3.setCompoundDrawables(sign, null, null, null);

					viewHolder.value3.setText(list.get(position).value3 + list.get(position).valueName3);
					if (list.get(position).value1 == null) {
						viewHolder.value1.setText("暂无");
					} else if (list.get(position).value1.equals("")) {
						viewHolder.value1.setText("暂无");
					} else {
						viewHolder.value1.setText(list.get(position).value1 + "");
					}
					if (list.get(position).value2 == null) {
						viewHolder.value2.setText("暂无");
					} else if (list.get(position).value2.equals("")) {
						viewHolder.value2.setText("暂无");
					} else {
						viewHolder.value2.setText(list.get(position).value2 + "");
					}
				} else {
					staffImage = AppContext.getContext().getResources().getDrawable(R.drawable.peo_icon);
					staffImage.setBounds(0, 0, staffImage.getMinimumWidth(), staffImage.getMinimumHeight());
					viewHolder.value3.setCompoundDrawables(staffImage, null, null, null);

					viewHolder.value3.setText(list.get(position).value3 + list.get(position).valueName3);
				}

			}

			// This check runs after the title chain, so a rating row always ends with value2
			// followed by "分", overriding anything set earlier.
			if (list.get(position).title.equals("顾客评价")) {
				viewHolder.value2.setText(list.get(position).value2 + "分");
			}
		} else {
			// For other roles, value1 and value2 get the unit suffix with no empty check, and
			// rating rows use "分" instead of the unit.
			viewHolder.value1.setText(list.get(position).value1 + list.get(position).valueName3);

			if (list.get(position).title.equals("顾客评价")) {
				viewHolder.value2.setText(list.get(position).value2 + "分");
			} else {
				viewHolder.value2.setText(list.get(position).value2 + list.get(position).valueName3);
			}
			// Stock rows show value3 without a unit. The icon is then chosen by unit: "人" gives
			// the people icon and "元" the money icon.
			try {
				if (list.get(position).title.equals("库存")) {
					viewHolder.value3.setText("" + list.get(position).value3);
				} else {
					viewHolder.value3.setText(list.get(position).value3 + list.get(position).valueName3);
				}
				if (list.get(position).valueName3.equals("人")) {
					Drawable staffImage = AppContext.getContext().getResources().getDrawable(R.drawable.peo_icon);
					staffImage.setBounds(0, 0, staffImage.getMinimumWidth(), staffImage.getMinimumHeight());
					viewHolder.value3.setCompoundDrawables(staffImage, null, null, null);
				} else if (list.get(position).valueName3.equals("元")) {
					Drawable staffImage = AppContext.getContext().getResources().getDrawable(R.drawable.mon_icon);
					staffImage.setBounds(0, 0, staffImage.getMinimumWidth(), staffImage.getMinimumHeight());
					viewHolder.value3.setCompoundDrawables(staffImage, null, null, null);
				}
			} catch (Exception e) {
				// Reached when anything in the try block throws, for example a null valueName3
				// failing equals. value3 is then shortened by handleStartListTextView with 20 and
				// 260 and given the stock icon.
				viewHolder.value3.setText(StringUtil.handleStartListTextView(list.get(position).value3, 20, 260));
				Drawable staffImage = AppContext.getContext().getResources().getDrawable(R.drawable.sto_icon);
				staffImage.setBounds(0, 0, staffImage.getMinimumWidth(), staffImage.getMinimumHeight());
				viewHolder.value3.setCompoundDrawables(staffImage, null, null, null);
			}
		}
		// Both role branches end here. reId must be a valid drawable resource id, because
		// getDrawable is called on it directly.
		viewHolder.valuename1.setText(list.get(position).valueName1);
		viewHolder.valuename2.setText(list.get(position).valueName2);
		viewHolder.title.setText(list.get(position).title);
		Drawable imageUrl = AppContext.getContext().getResources().getDrawable(list.get(position).reId);
		imageUrl.setBounds(0, 0, imageUrl.getMinimumWidth(), imageUrl.getMinimumHeight());
		viewHolder.title.setCompoundDrawables(imageUrl, null, null, null);
		// A new listener is set on every bind and captures this position, so a recycled row opens
		// the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 用于权限校验判断的功能名
				String title;
				// icoType "5" to "8" map to fixed feature names for the permission check, and
				// other types use the title. The name is turned into a list by
				// StringUtil.stringToList, and every entry must be in SPApplication.integers for
				// access.
				if (list.get(position).icoType.equals("5")) {
					title = "今日日报,目标";
				} else if (list.get(position).icoType.equals("6")) {
					title = "库存";
				} else if (list.get(position).icoType.equals("7")) {
					title = "费用";
				} else if (list.get(position).icoType.equals("8")) {
					title = "统计";
				} else {
					title = list.get(position).title;
				}
				if (SPApplication.integers.containsAll(StringUtil.stringToList(title))) {
					Intent intent = new Intent();
					// icoType "0" to "8" each choose an activity. Type "8" opens the rating
					// statistics detail, passing a StatsInfoVO with type 4 as the "stats" extra.
					if (list.get(position).icoType.equals("0")) {
						intent.setClass(context, SigninActivity.class);
					} else if (list.get(position).icoType.equals("1")) {
						intent.setClass(context, AppointActivity.class);
					} else if (list.get(position).icoType.equals("2")) {
						intent.setClass(context, InviteActivity.class);
					} else if (list.get(position).icoType.equals("3")) {
						intent.setClass(context, TodayFilesActivity.class);
					} else if (list.get(position).icoType.equals("4")) {
						intent.setClass(context, CpostActivity.class);
					} else if (list.get(position).icoType.equals("5")) {
						intent.setClass(context, DailyActivity.class);
					} else if (list.get(position).icoType.equals("6")) {
						intent.setClass(context, StockActivity.class);
					} else if (list.get(position).icoType.equals("7")) {
						intent.setClass(context, CostActivity.class);
					} else if (list.get(position).icoType.equals("8")) {
						StatsInfoVO statsInfoVO = new StatsInfoVO();
						statsInfoVO.title = "顾客评价";
						statsInfoVO.type = 4;
						intent.putExtra("stats", statsInfoVO);
						intent.setClass(context, StaffStatsDetailActivity.class);
					}
					// The posted status is icoType parsed as an int, except "4", which posts 10.
					// The event is posted before startActivity.
					UpEvent upEvent = new UpEvent();
					// 发布状态事件
					if (list.get(position).icoType.equals("4")) {
						upEvent.setStatus(10);
					} else {
						upEvent.setStatus(Integer.parseInt(list.get(position).icoType));
					}
					EventBus.getDefault().post(upEvent);
					context.startActivity(intent);
				} else {
					// When the permission check fails, a toast is shown and nothing is started.
					AppToast.show("抱歉，收银不能使用此功能，请购买店务版或以上版本");
				}
			}
		});
		return convertView;
	}
}
