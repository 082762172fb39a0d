/*
 * Shows a day's schedule per beautician as an always-expanded two-level list: each group is a
 * beautician, and each child is a time slot that is either a booked appointment or a filled-in
 * free gap. Callers get the single shared fragment through getInstance, which stores the settings
 * and runs convert to build each beautician's slot list and totals. notifyData then fills the list
 * right away or, if the view does not exist yet, sets needInit so init does it after inflation.
 * Tapping a slot opens a dialog whose actions either launch AddAppointActivity with request code
 * 100 or post to the server. Each successful post, and a 110 result from that activity, calls the
 * IDataRefresh callback so the owner can reload.
 */
package com.syvaren.ui.fragment.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.AddAppointActivity;
import com.syvaren.apputil.AppConst;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.constant.AppointSoureceConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.BookedDialog;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyStyleFragment extends BaseFragment {
	protected ExpandableListView listView;
	private List<BeautyInfoVO> beautyInfoVOList;
	private MyExpandableListAdapter expandableListAdapter = null;
	/**
	 * Set when data arrives before onCreateView has found listView, so init builds the list once
	 * the view exists.
	 */
	private boolean needInit = false;
	/**
	 * One instance shared by every caller; each getInstance call overwrites its fields instead of
	 * creating a new fragment.
	 */
	private static final BeautyStyleFragment instance = new BeautyStyleFragment();
	private IDataRefresh dataRefresh;
	/**
	 * A value of 1 hides the add-appointment controls in every group header.
	 */
	private int userType;
	/**
	 * Copied into a new appointment's a_time when a group header is tapped.
	 */
	private String  curDate;
	/**
	 * custid, name and mobile prefill AddAppointActivity when adding; only the seven-argument
	 * getInstance sets them, so the shorter overload keeps whatever an earlier call stored.
	 */
	private int custid;
	private String name = "";
	private String mobile = "";

	/**
	 * Runs convert before notifyData, since the adapter reads beautyInfoVOList and each group's
	 * newFormtAppList directly.
	 */
	public static BeautyStyleFragment getInstance(int userType, List<BeautyInfoVO> beautyinfoVOList, IDataRefresh dataRefresh, String curDate) {
		instance.userType = userType;
		instance.dataRefresh = dataRefresh;
		instance.curDate = curDate;
		instance.beautyInfoVOList = instance.convert(beautyinfoVOList);
		instance.notifyData(beautyinfoVOList);
		return instance;
	}

	/**
	 * Same as the four-argument overload, but also stores the customer name, mobile and id used to
	 * prefill a new appointment.
	 */
	public static BeautyStyleFragment getInstance(int userType, List<BeautyInfoVO> beautyinfoVOList, IDataRefresh dataRefresh, String curDate, String name, String mobile, int custid) {
		instance.name = name;
		instance.mobile = mobile;
		instance.userType = userType;
		instance.dataRefresh = dataRefresh;
		instance.curDate = curDate;
		instance.custid = custid;
		instance.beautyInfoVOList = instance.convert(beautyinfoVOList);
		instance.notifyData(beautyinfoVOList);
		return instance;
	}

	/**
	 * Fills the list immediately only when listView exists; otherwise the work waits for init.
	 */
	public void notifyData(List<BeautyInfoVO> beautyinfoVOList) {
		if (null == listView) {
			needInit = true;
		} else {
			initList();
		}
	}

	/**
	 * The adapter is created once and reused; later calls reattach it and call
	 * notifyDataSetChanged so it reads the replaced beautyInfoVOList. Every group is expanded
	 * because the group click listener in init stops the user from expanding or collapsing groups.
	 */
	private void initList() {
		if (expandableListAdapter == null) {
			expandableListAdapter = new MyExpandableListAdapter();
			listView.setAdapter(expandableListAdapter);
			for (int i = 0; i < beautyInfoVOList.size(); i++) {
				listView.expandGroup(i);
			}
		} else {
			listView.setAdapter(expandableListAdapter);
			expandableListAdapter.notifyDataSetChanged();
			for (int i = 0; i < beautyInfoVOList.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View localView = inflater.inflate(R.layout.fragment_expandable_list_common, null);
		init(localView);
		return localView;

	}

	public void init(View paramView) {
		// listView must be assigned before the needInit check, since initList uses it.
		listView = (ExpandableListView) paramView.findViewById(android.R.id.list);
		if (needInit) {
			initList();
		}
		// Returning true consumes group taps, so groups stay in the expanded state that initList
		// sets.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both AddAppointActivity launches use request code 100; only a result code of 110
		// triggers a reload, and any other result leaves the list as it is.
		if (requestCode == 100 && resultCode == 110 && dataRefresh != null) {
			dataRefresh.refresh();
		}
	}

	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		protected MyExpandableListAdapter() {
		}

		/**
		 * Children come from the newFormtAppList built by convert, not the raw app_list, so
		 * indexes include the free-gap rows.
		 */
		public Object getChild(int groupIndex, int childIndex) {
			return beautyInfoVOList.get(groupIndex).newFormtAppList.get(childIndex);
		}

		public long getChildId(int paramInt1, int paramInt2) {
			return 0;
		}

		/**
		 * Hours are stored as decimal numbers, and any fractional part prints as half past. For
		 * 9.5, 9.5*10 % 10 is 5, giving "9:30"; for 14.0 the remainder is 0, giving "14:00". 9.25
		 * also prints "9:30", since the code checks only whether a fraction exists.
		 */
		public String getBeginTimeFormat(BeautyAppointInfoVO appointInfoVO) {
			String beginTimeStr = "";
			if (appointInfoVO.getBeginTime() * 10 % 10 > 0) {
				beginTimeStr = (int) appointInfoVO.getBeginTime() + ":30";
			} else {
				beginTimeStr = (int) appointInfoVO.getBeginTime() + ":00";
			}
			return String.valueOf(beginTimeStr);
		}

		/**
		 * Same rule as getBeginTimeFormat, applied to the end time.
		 */
		public String getEndTimeFormat(BeautyAppointInfoVO appointInfoVO) {
			String endTimeStr = "";
			if (appointInfoVO.getEndTime() * 10 % 10 > 0) {
				endTimeStr = (int) appointInfoVO.getEndTime() + ":30";
			} else {
				endTimeStr = (int) appointInfoVO.getEndTime() + ":00";
			}
			return String.valueOf(endTimeStr);
		}

		// 为每一行设置数据
		public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			RowViewHolder viewHolder;
			if (null == convertView) {
				convertView = View.inflate(getActivity(), R.layout.item_beauty_day_work, null);
				viewHolder = new RowViewHolder();
				viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.id_fragment_list_layout);
				viewHolder.timesText = (TextView) convertView.findViewById(R.id.id_fragment_list_time);
				viewHolder.bookerText = (TextView) convertView.findViewById(R.id.id_fragment_list_name);
				viewHolder.projectText = (TextView) convertView.findViewById(R.id.id_fragment_list_project);
				viewHolder.lineView = convertView.findViewById(R.id.id_fragment_list_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RowViewHolder) convertView.getTag();
			}
			final BeautyAppointInfoVO appointInfoVO = (BeautyAppointInfoVO) getChild(groupIndex, childIndex);
			final BeautyInfoVO beautyInfoVO = (BeautyInfoVO) getGroup(groupIndex);
			viewHolder.timesText.setText(getBeginTimeFormat(appointInfoVO) + "—" + getEndTimeFormat(appointInfoVO));
			viewHolder.bookerText.setText(appointInfoVO.custname);
			// A source of -1 marks the free-gap rows that convert inserts; only real appointments
			// get the project name, black text and a click action.
			if (appointInfoVO.source != -1) {
				viewHolder.projectText.setText(appointInfoVO.item_name);
				viewHolder.timesText.setTextColor(getResources().getColor(android.R.color.black));
				viewHolder.bookerText.setTextColor(getResources().getColor(android.R.color.black));
				viewHolder.projectText.setTextColor(getResources().getColor(android.R.color.black));
				viewHolder.layout.setBackgroundResource(R.drawable.background_white_selector);
				//创建预约的那些人点击界面时弹出框框
                if (AppContext.getContext().getUserType().equals(AppConst.UserType.Beautician.getId()) && !AppContext.getContext().getUserVO().beautid.equals(beautyInfoVO.beautid)) {
					// Reached when the signed-in user is a beautician viewing another beautician's
					// group; such users get only a no-permission toast instead of the booking
					// dialog.
					viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
							Toast.makeText(getActivity(), "暂无权限操作", Toast.LENGTH_SHORT).show();
						}
                    });
				} else {
					viewHolder.layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							BookedDialog dialog = new BookedDialog(getActivity(), appointInfoVO, beautyInfoVO);
							// Master users see the dialog with all three action buttons removed
							// and no click listener attached, so it is view-only.
							if (AppUtil.isMaster()) {
								dialog.modifyText.setVisibility(View.GONE);
								dialog.confirmText.setVisibility(View.GONE);
								dialog.deleteText.setVisibility(View.GONE);
							} else {
								// Status 2 hides the buttons with INVISIBLE, which keeps their
								// layout space, whereas master uses GONE; the listener below is
								// still attached.
								if (appointInfoVO.status == 2) {
									dialog.modifyText.setVisibility(View.INVISIBLE);
									dialog.confirmText.setVisibility(View.INVISIBLE);
									dialog.deleteText.setVisibility(View.INVISIBLE);
								} else {
									dialog.modifyText.setVisibility(View.VISIBLE);
									dialog.confirmText.setVisibility(View.VISIBLE);
									dialog.deleteText.setVisibility(View.VISIBLE);
								}
								dialog.setClickListener(new BookedDialog.ClickListenerInterface() {

									@Override
									public void doModify() {
										Bundle bundle = new Bundle();
										bundle.putParcelable("infoVO", appointInfoVO);
										Intent intent = new Intent(getActivity(), AddAppointActivity.class);
										intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_MODIFY.id);
										intent.putExtra("itemEndTime", String.valueOf(beautyInfoVO.end_time));
										intent.putExtra("itemStartTime", String.valueOf(beautyInfoVO.start_time));
										intent.putExtra("appAttime", beautyInfoVO.appAttime);
										intent.putExtras(bundle);
										startActivityForResult(intent, 100);
									}

									@Override
									public void doDelete() {
										// Appointments whose source equals the YML constant are
										// refused with a toast instead of being deleted.
										if (appointInfoVO.source == AppointSoureceConstant.YML.id) {
											AppToast.show("预约不能删除");
										} else {
											deleteAppointTask(appointInfoVO.aid);
										}
									}

									@Override
									public void doConfirm() {
										// A non-null confirm_userId is treated as an already
										// approved booking, so the action records arrival;
										// otherwise it approves the booking.
										if (appointInfoVO.confirm_userId != null) {
											storeArrivalTask(appointInfoVO.aid);
										} else {
											storeApproveTask(appointInfoVO.aid);
										}
									}
								});
							}
						}
					});
				}
			} else {
				// Free-gap rows get empty project text, dimmed colors and a non-clickable layout.
				viewHolder.projectText.setText("");
				viewHolder.timesText.setTextColor(getResources().getColor(R.color.dim_foreground_material_dark));
				viewHolder.bookerText.setTextColor(getResources().getColor(R.color.dim_foreground_material_dark));
				viewHolder.layout.setClickable(false);
			}
			// The divider line shows only under the last slot of each group, separating one
			// beautician's block from the next.
			if (childIndex == getChildrenCount(groupIndex) - 1) {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lineView.setVisibility(View.GONE);
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return beautyInfoVOList.get(groupPosition).newFormtAppList.size();
		}

		public Object getGroup(int paramInt) {
			return beautyInfoVOList.get(paramInt);
		}

		public int getGroupCount() {
			return beautyInfoVOList.size();
		}

		public long getGroupId(int paramInt) {
			return 0;
		}

		// 为每一行设置数据
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder viewHolder;
			if (null == convertView) {
				convertView = View.inflate(getActivity(), R.layout.item_beauty_group, null);
				viewHolder = new GroupViewHolder();
				viewHolder.headImg = (ImageView) convertView.findViewById(R.id.id_fragment_item_beautician_head_image);
				viewHolder.beautyNameView = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_name);
				viewHolder.workStatusImg = (ImageView) convertView.findViewById(R.id.id_fragment_item_beautician_situation);
				viewHolder.totalhHourView = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_time_text);
				viewHolder.totalPersonViw = (TextView) convertView.findViewById(R.id.id_fragment_item_beautician_people_text);
				viewHolder.addAppointView = convertView.findViewById(R.id.appoind_add_id);
				viewHolder.addImage = (ImageView) convertView.findViewById(R.id.id_fragment_item_new_booking_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GroupViewHolder) convertView.getTag();
			}

			final BeautyInfoVO beautyInfoVO = (BeautyInfoVO) getGroup(groupPosition);
			// The working span is end_time minus start_time; getWorkStatus compares it with the
			// booked hours that convert summed.
			viewHolder.workStatusImg.setImageResource(getWorkStatus(beautyInfoVO.end_time - beautyInfoVO.start_time, beautyInfoVO.totalHour));
			// The current time is appended as a query parameter, so each load uses a distinct URL
			// and a cached head image is not reused; my_head is shown when loading fails.
			Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(beautyInfoVO.beautid) + "?random=" + System.currentTimeMillis()).error(R.drawable.my_head).into(viewHolder.headImg);
			viewHolder.beautyNameView.setText(beautyInfoVO.beautname);
			viewHolder.totalhHourView.setText(String.valueOf(beautyInfoVO.totalHour));
			viewHolder.totalPersonViw.setText(String.valueOf(beautyInfoVO.totalPerson));
			if (BeautyStyleFragment.this.userType == 1) {
				viewHolder.addAppointView.setVisibility(View.GONE);
				viewHolder.addImage.setVisibility(View.GONE);
			} else {
				viewHolder.addAppointView.setVisibility(View.VISIBLE);
				viewHolder.addImage.setVisibility(View.VISIBLE);
			}
			// Master and Amaldar users get no header click action; other users tap the header to
			// add an appointment for that beautician on curDate.
			if (AppContext.getContext().getUserType().equals(AppConst.UserType.Master.getId()) || AppContext.getContext().getUserType().equals(AppConst.UserType.Amaldar.getId())) {
				convertView.setOnClickListener(null);
			} else {
				//创建预约
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The new appointment carries only the beautician's id and name and the
						// date; customer details go as separate extras taken from the values given
						// to getInstance.
						BeautyAppointInfoVO vo = new BeautyAppointInfoVO();
						vo.beautyid = beautyInfoVO.beautid;
						vo.beautyname = beautyInfoVO.beautname;
						vo.a_time = curDate;
						Bundle bundle = new Bundle();
						bundle.putParcelable("infoVO", vo);
						Intent intent = new Intent(getActivity(), AddAppointActivity.class);
						intent.putExtra("type", AppointOperatorTypeConstant.MANAGER_ADD.id);
						intent.putExtra("name", name);
						intent.putExtra("mobile", mobile);
						intent.putExtra("custid", custid);
						intent.putExtra("itemEndTime", String.valueOf(beautyInfoVO.end_time));
						intent.putExtra("itemStartTime", String.valueOf(beautyInfoVO.start_time));
						intent.putExtra("appAttime", beautyInfoVO.appAttime);
						intent.putExtras(bundle);
						startActivityForResult(intent, 100);
					}
				});
			}
			return convertView;
		}

		// 组控制工作状态显示不同的图片
		private int getWorkStatus(double normalTime, double totalHour) {
			int workStatus = R.drawable.work_status_free_r;
			if (normalTime <= 1) {
				return workStatus;
			}
			double percent = (totalHour * 100) / normalTime;
			if (percent < 25) {
				workStatus = R.drawable.work_status_free_r;
			} else if (percent < 50) {
				workStatus = R.drawable.work_status_normal_r;
			} else if (percent < 100) {
				workStatus = R.drawable.work_status_busy_r;
			} else {
				workStatus = R.drawable.work_status_full_r;
			}
			return workStatus;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Children are not selectable through the list; taps are handled by the click listener on
		 * each row's layout.
		 */
		public boolean isChildSelectable(int paramInt1, int paramInt2) {
			return false;
		}

		public class GroupViewHolder {
			public ImageView headImg;
			public TextView beautyNameView;
			public ImageView workStatusImg;
			public TextView totalhHourView;
			public TextView totalPersonViw;
			public View addAppointView;
			public ImageView addImage;
		}

		public class RowViewHolder {
			public TextView timesText;
			public TextView bookerText;
			public TextView projectText;
			public LinearLayout layout;
			public View lineView;
		}
	}

	/**
	 * Turns each beautician's app_list into a timeline in newFormtAppList, filling gaps with
	 * placeholder rows whose custname is "无预约" and source is -1, and stores booked hours and
	 * appointment count. The VOs are updated in place and collected into a new list; a null or
	 * empty input gives an empty list, never null.
	 */
	private List<BeautyInfoVO> convert(List<BeautyInfoVO> beautyinfoVOList) {
		List<BeautyInfoVO> newBeautyInfoVOList = null;
		if (beautyinfoVOList != null && beautyinfoVOList.size() != 0) {
			newBeautyInfoVOList = new ArrayList<BeautyInfoVO>();
			for (BeautyInfoVO beauinfotVO : beautyinfoVOList) {
				List<BeautyAppointInfoVO> newAppointInfoList = new ArrayList<BeautyAppointInfoVO>();
				double curWork = beauinfotVO.start_time;
				double totalHour = 0;
				// Walks app_list from last to first, so the timeline follows that reverse order,
				// and adds a gap row only when an entry begins after curWork. Example: start 9,
				// end 18, with entries visited as 10–11 then 13–14, gives gap 9.0-10.0,
				// appointment, gap 11.0-13.0, appointment, gap 14.0-18.0, and a totalHour of 2.
				for (int index = beauinfotVO.app_list.size() - 1; index >= 0; index--) {
					BeautyAppointInfoVO appointInfoVO = beauinfotVO.app_list.get(index);
					double beginTime = appointInfoVO.getBeginTime();
					double endTime = appointInfoVO.getEndTime();
					if (beginTime > curWork) {
						BeautyAppointInfoVO infoVo = new BeautyAppointInfoVO();
						infoVo.usetime = curWork + "-" + beginTime;
						infoVo.custname = "无预约";
						infoVo.source = -1;
						newAppointInfoList.add(infoVo);
					}
					newAppointInfoList.add(appointInfoVO);
					// curWork becomes this entry's end time, so the next entry adds a gap only if
					// it starts later; touching or overlapping entries add none.
					curWork = endTime;
					totalHour = totalHour + (endTime - beginTime);
				}
				// The trailing gap covers the time from the last end to end_time; with an empty
				// app_list this yields one gap spanning the whole working day.
				if (curWork < beauinfotVO.end_time) {
					BeautyAppointInfoVO infoVo = new BeautyAppointInfoVO();
					infoVo.usetime = curWork + "-" + beauinfotVO.end_time;
					infoVo.custname = "无预约";
					infoVo.source = -1;
					newAppointInfoList.add(infoVo);
				}
				beauinfotVO.newFormtAppList = newAppointInfoList;
				beauinfotVO.totalHour = totalHour;
				// Counts real appointments only, not the gap rows.
				beauinfotVO.totalPerson = beauinfotVO.app_list.size();
				newBeautyInfoVOList.add(beauinfotVO);
			}
		} else {
			newBeautyInfoVOList = new ArrayList<BeautyInfoVO>();
		}
		return newBeautyInfoVOList;
	}

	/**
	 * 界面刷新接口
	 */
	public interface IDataRefresh {
		/**
		 * Implemented by the owner to reload the schedule; called after each successful server
		 * action and after a 110 result from AddAppointActivity, and skipped when null.
		 */
		void refresh();
	}

	/**
	 * One wait dialog shared by the three server tasks; deleteAppointTask builds it only when it
	 * is null, while the other two rebuild it through DialogHelper on every call.
	 */
	public WaitDialog loading = null;

	/**
	 * 删除预约task
	 */
	private void deleteAppointTask(String aid) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("operation", "2");
		param.put("aid", aid);
		final String token = AppContext.getContext().getToken();
		if (loading == null) {
			loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
			loading.setCanceledOnTouchOutside(false);
		}
		WaitDialog.show(getActivity(), loading);
		// The dialog is dismissed on both success and failure; only success triggers a reload, and
		// a failure gives no message beyond the dialog closing.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.APPOINT_OPERATORE, param, new HttpClientBase.ResultCallback() {

			@Override
			public void doSuccess(String request) {
				WaitDialog.dismiss(getActivity(), loading);
				if (dataRefresh != null) {
					dataRefresh.refresh();
				}
			}

			@Override
			public void doFail(String error) {
				WaitDialog.dismiss(getActivity(), loading);
			}
		});
	}
	/**
	 *	确认到店
	 */
	private void storeArrivalTask(String aid) {
		Map<String,Object> param = new HashMap();
		param.put("aid", aid);
		String token = AppContext.getContext().getToken();
		loading = DialogHelper.getWaitDialog(getActivity(),loading,"正在处理...");
		loading.setCanceledOnTouchOutside(false);
		WaitDialog.show(getActivity(),loading);
		// Posts to STORE_ARRIVAL; success closes the dialog, shows a confirmation toast and
		// reloads.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.STORE_ARRIVAL, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String request) {
				WaitDialog.dismiss(getActivity(), loading);
				AppToast.show("确认成功");
				if (dataRefresh != null) {
					dataRefresh.refresh();
				}
			}
			@Override
			public void doFail(String error) {
				WaitDialog.dismiss(getActivity(),loading);
			}
		});
	}
	/**
	 *	确认预约
	 */
	private void storeApproveTask(String aid) {
		Map<String,Object> param = new HashMap();
		param.put("aid",aid);
		String token = AppContext.getContext().getToken();
		loading = DialogHelper.getWaitDialog(getActivity(),loading,"正在处理...");
		loading.setCanceledOnTouchOutside(false);
		WaitDialog.show(getActivity(),loading);
		// Posts to QUERY_COMFIRM_APPOINT for bookings without a confirm_userId, with the same
		// dismiss, toast and reload flow as storeArrivalTask.
		HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_COMFIRM_APPOINT, param, new HttpClientBase.ResultCallback() {
			@Override
			public void doSuccess(String request) {
				WaitDialog.dismiss(getActivity(),loading);
				AppToast.show("确认成功");
				if(dataRefresh!=null){
					dataRefresh.refresh();
				}
			}
			@Override
			public void doFail(String error) {
				WaitDialog.dismiss(getActivity(),loading);
			}
		});
	}
}
