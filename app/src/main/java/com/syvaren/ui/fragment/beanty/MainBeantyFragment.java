/*
 * Shows one beautician's appointment schedule for a chosen day, as either a grid or a scrollable
 * list. Setup reads optional customer arguments, fills header details from the logged-in user, and
 * fetches today's schedule; choosing another date in the week calendar fetches again.
 * appointInfoTast posts the query, keeps the first returned schedule, rounds the current time up
 * to a half hour, and update() rebuilds both views. Tapping an empty slot or a booking opens
 * AddAppointActivity with request code 100. A result of 110, or a successful delete or arrival
 * confirmation, runs the same fetch. One wait dialog is created lazily and shared by all three
 * requests.
 */
package com.syvaren.ui.fragment.beanty;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.syvaren.R;
import com.syvaren.activity.AddAppointActivity;
import com.syvaren.apputil.AppUtil;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.constant.AppointSoureceConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.fragment.base.BaseFragment;
import com.syvaren.ui.vo.UserInfoVO;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.ui.vo.appoint.BeautyInfoVO;
import com.syvaren.ui.vo.appoint.DateInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.AppointListener;
import com.syvaren.view.BeautyDayGridView;
import com.syvaren.view.BeautyDayListView;
import com.syvaren.view.HorizontalRadioListview;
import com.syvaren.view.dialog.BookedDialog;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainBeantyFragment extends BaseFragment {

    //显示是否切换view
    private boolean isList = true;

    /**
     * Taken from AppContext in init. Its beautid drives every schedule query, and its other fields
     * fill the header.
     */
    private UserInfoVO userInfo;

    //当前显示的时间
    private String curDate;

    //日历数据
    private List<DateInfoVO> dateInfoVOs = DateUtil.getOneWeekDateInfo();

    //预约数据
    private BeautyInfoVO beautyInfoVO = null;

    //当前时间（小时）
    private Double systemHour;

    private ScrollView mScroll;

    private BeautyDayGridView dayGridView;

    private BeautyDayListView dayListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_beanty_main, null);
        // Mobile and custid are read only when a name argument exists. Otherwise the defaults ""
        // and 0 stay.
        if (getArguments() != null && getArguments().getString("name") != null) {
            name = getArguments().getString("name");
            mobile = getArguments().getString("mobile");
            custid = getArguments().getInt("custid");
        }
        init(view);
        return view;
    }

    /**
     * These values are forwarded to AddAppointActivity only when a new booking is added, not when
     * one is modified.
     */
    private String name = "", mobile = "";
    private int custid;

    private void init(View view) {
        view.findViewById(R.id.header).setVisibility(View.GONE);
        userInfo = AppContext.getContext().getUserVO();
        progressView = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.id_change_view).setOnClickListener(this);
        view.findViewById(R.id.id_day_booking_layout).setOnClickListener(this);
        view.findViewById(R.id.id_week_booking_layout).setOnClickListener(this);

        TextView nameText = (TextView) view.findViewById(R.id.id_main_name);
        nameText.setText(userInfo.username);

        String shopStr = userInfo.orgname + "（" + userInfo.storename + "）";
        TextView shopText = (TextView) view.findViewById(R.id.id_main_shop);
        shopText.setText(shopStr);

        //获取当前时间
        TextView timeText = (TextView) view.findViewById(R.id.id_main_time);
        timeText.setText(DateUtil.formatDate(new Date(), "yyyy年MM月dd日"));

        //技师头像
        ImageView headImage = (ImageView) view.findViewById(R.id.id_head_image);
        // Appending "" converts the URL result to a string. If loading fails, Picasso shows the
        // my_head drawable instead.
        Picasso.with(getActivity()).load(AppUtil.getBeautyHeadImgUrl(userInfo.beautid) + "")
                .error(R.drawable.my_head).into(headImage);
        //日历控件
        HorizontalRadioListview listview = (HorizontalRadioListview) view.findViewById(R.id.date_select_id);
        // Each calendar pick overwrites curDate and refetches, so the views always show the last
        // selected day.
        listview.setRadioCheckListner(new HorizontalRadioListview.RadioCheckListner() {
            @Override
            public void onChekClick(String date) {
                curDate = date;
                //查询预约信息
                executeTast();
            }
        });
        // The calendar is filled with the week computed when the field was initialised.
        listview.init(dateInfoVOs);
        //GridView
        dayGridView = (BeautyDayGridView) view.findViewById(R.id.id_linear_layout);
        // The grid and the list each get their own listener instances. Both lead to the same add
        // and modify handling.
        dayGridView.setAddAppointListner(new AddPointClick());
        dayGridView.setModifyAppointListner(new ModifyAppointClick());
        //listlayout
        mScroll = (ScrollView) view.findViewById(R.id.id_scrollView);
        dayListView = (BeautyDayListView) view.findViewById(R.id.id_scrollView_layout);
        dayListView.setAddAppointListner(new AddPointClick());
        dayListView.setModifyAppointListner(new ModifyAppointClick());
        // Today is the first date queried, before the user picks anything in the calendar.
        curDate = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd HH:mm:ss");
        //查询预约信息
        executeTast();
    }

    private void executeTast() {
        String beautyid = userInfo.beautid;
        // The store id is always sent as null; only the beautician and date narrow the query.
        appointInfoTast(beautyid, null, curDate);
    }

    /*控制view的显示与隐藏*/
    private boolean isCurListView = true;

    /**
     * Changes only the view that is currently active: the grid when isCurListView is true,
     * otherwise the ScrollView that wraps the list.
     */
    private void setListVisibility(int val) {

        if (isCurListView) {
            if (dayGridView != null)
                dayGridView.setVisibility(val);
        } else {
            if (mScroll != null)
                mScroll.setVisibility(val);
        }

    }

    private void update() {

        // Visibility is set again on every rebuild, so the view chosen by the toggle stays shown
        // after a refetch.
        if (isCurListView) {
            dayGridView.setVisibility(View.VISIBLE);
            mScroll.setVisibility(View.GONE);
        } else {
            dayGridView.setVisibility(View.GONE);
            mScroll.setVisibility(View.VISIBLE);
        }
        if (beautyInfoVO != null) {
            // Bookings are keyed by begin time. If two bookings share a begin time, the later one
            // replaces the earlier in the map.
            Map<Double, BeautyAppointInfoVO> map = new HashMap<>();
            for (BeautyAppointInfoVO vo : beautyInfoVO.app_list) {
                map.put(vo.getBeginTime(), vo);
            }

            // Counts half-hour slots. For a 9.0 to 18.0 day this is 18 slots; adding 0.5 before
            // truncating rounds to the nearest whole number.
            double totalHour = (beautyInfoVO.end_time - beautyInfoVO.start_time) * 2;
            double[] wtiemes = new double[(int) (totalHour + 0.5)];

            int index = 0;
            // Steps of 0.5 fill the slots with 9.0, 9.5, up to 17.5. The slot count and the loop
            // agree when the start and end are multiples of half an hour.
            for (double i = beautyInfoVO.start_time; i < beautyInfoVO.end_time; ) {
                wtiemes[index++] = i;
                i += 0.5;
            }
            // b is true only when the parsed selected date has the same millisecond value as
            // DateUtil.getToday(). It is passed to both views together with systemHour.
            Date curSelectDate = DateUtil.toUtilDate(curDate, "yyyy-MM-dd");
            boolean b;
            if (curSelectDate.getTime() == DateUtil.getToday().getTime()) {
                b = true;
            } else {
                b = false;
            }
            // Each view is cleared before init, so a refetch replaces the old slots instead of
            // adding to them.
            dayListView.clear();
            dayListView.init(wtiemes, map, beautyInfoVO.app_times, b, systemHour);


            dayGridView.clear();
            dayGridView.init(beautyInfoVO, map, beautyInfoVO.app_times, b, systemHour);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //处于调用预约列表再次刷新修改
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used for both adding and modifying. Only result code 110 triggers a
        // refetch; any other result leaves the schedule as it is.
        if (requestCode == 100 && resultCode == 110) {
            executeTast();
        }
    }

    class AddPointClick implements AppointListener.AddAppointListner {

        @Override
        public void onAddClick(double dayTime, String itemEndTime, String itemStartTime) {
            // Keeps only the date part of curDate. The tapped slot is then formatted on, for
            // example 14.5 becomes "14:30:00".
            String date = curDate.split(" ")[0];
            String time = date + " " + getTimeFormat(dayTime) + ":00";
            // Prefills a new booking with this beautician and the slot time, and passes it as a
            // Parcelable under "infoVO".
            BeautyAppointInfoVO infoVO = new BeautyAppointInfoVO();
            infoVO.beautyid = userInfo.beautid;
            infoVO.beautyname = beautyInfoVO.beautname;
            infoVO.a_time = time;
            Bundle bundle = new Bundle();
            bundle.putParcelable("infoVO", infoVO);

            Intent intent = new Intent(getActivity(), AddAppointActivity.class);
            intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_ADD.id);
            intent.putExtra("name", name);
            intent.putExtra("mobile", mobile);
            intent.putExtra("custid", custid);

            intent.putExtra("itemEndTime", itemEndTime);
            intent.putExtra("itemStartTime", itemStartTime);
            intent.putExtra("appAttime", beautyInfoVO.appAttime);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }

        /**
         * Reads the tenths digit of the hour value: 14.5 gives 145 % 10 = 5, so "14:30". 14.0
         * gives 0, so "14:00". Hours are not zero-padded, so 9.0 gives "9:00".
         */
        public String getTimeFormat(double dayTime) {

            double minute = ((dayTime) * 10) % 10;

            String hourStr;
            if (minute > 0)
                hourStr = String.valueOf((int) dayTime) + ":" + "30";
            else
                hourStr = String.valueOf((int) dayTime) + ":" + "00";
            return hourStr;
        }
    }

    class ModifyAppointClick implements AppointListener.ModifyAppointListner {
        @Override
        public void onModifyClick(final BeautyAppointInfoVO appointInfoVO, final String itemEndTime, final String itemStartTime) {
            modifyAppoint(appointInfoVO, itemEndTime, itemStartTime);
        }
    }

    //修改预约
    private void modifyAppoint(final BeautyAppointInfoVO appointInfoVO, final String itemEndTime, final String itemStartTime) {
        BookedDialog dialog = new BookedDialog(getActivity(), appointInfoVO, beautyInfoVO);
        // For status 2, the modify, confirm and delete actions are made INVISIBLE, which keeps
        // their space in the dialog layout. Any other status shows all three.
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

                // Modifying sends the existing booking with the BEAUTY_MODIFY type and no customer
                // extras. Its result also returns through request code 100.
                Bundle bundle = new Bundle();
                bundle.putParcelable("infoVO", appointInfoVO);
                bundle.putString("itemEndTime", itemEndTime);
                bundle.putString("itemStartTime", itemStartTime);
                bundle.putString("appAttime", beautyInfoVO.appAttime);
                Intent intent = new Intent(getActivity(), AddAppointActivity.class);
                intent.putExtra("type", AppointOperatorTypeConstant.BEAUTY_MODIFY.id);
                intent.putExtras(bundle);

                startActivityForResult(intent, 100);
            }

            @Override
            public void doDelete() {
                // Bookings whose source equals the YML id are not sent for deletion; only a toast
                // is shown.
                if (appointInfoVO.source == AppointSoureceConstant.YML.id) {
                    AppToast.show("不能删除");
                } else {
                    deleteBooked(appointInfoVO.aid);
                }
            }

            @Override
            public void doConfirm() {
                // Confirmation posts the booking id to the store-arrival command.
                storeArrivalTask(appointInfoVO.aid);
            }
        });
    }

    //删除预约
    private void deleteBooked(String aid) {
        deleteAppointTask(aid);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_change_view:
                // Both flags change together, so setListVisibility and update act on the view the
                // user has just chosen.
                isList = !isList;
                if (isList) {
                    dayGridView.setVisibility(View.VISIBLE);
                    mScroll.setVisibility(View.GONE);
                    isCurListView = true;
                } else {
                    dayGridView.setVisibility(View.GONE);
                    mScroll.setVisibility(View.VISIBLE);
                    isCurListView = false;
                }
                break;
        }
    }

    //技师时间表
    private void appointInfoTast(String beautid, String storeid, String date) {
        // Hides the progress view and shows the active schedule view before the request is sent.
        progressView.setVisibility(View.GONE);
        setListVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("beautid", beautid);
        params.put("storeid", storeid);
        params.put("date", date);
        String token = AppContext.getContext().getToken();
        // The wait dialog is built on first use and then reused by all three requests, which is
        // why it is a field.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);
        // The request is asynchronous. Both doSuccess and doFail dismiss the dialog.
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.QUERY_SCHEDULE, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(getActivity(), loading);
                Type type = new TypeToken<List<BeautyInfoVO>>() {
                }.getType();
                // The reply is parsed as a JSON array, and only its first element is used. A null
                // or empty list shows a toast and keeps the previous schedule.
                List<BeautyInfoVO> beautyInfoVOs = new Gson().fromJson(result, type);
                if (beautyInfoVOs != null && beautyInfoVOs.size() != 0) {
                    beautyInfoVO = beautyInfoVOs.get(0);
                    // systemHour is recomputed on every successful fetch, before update passes it
                    // to the views.
                    int minute = DateUtil.getMinute(getSysdate());
                    if (minute < 30)
                        systemHour = DateUtil.getHour(getSysdate()) + 0.5;
                    else
                        systemHour = DateUtil.getHour(getSysdate()) + 1.0;
                    update();
                } else {
                    AppToast.show("时间表为空！");
                }
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    //删除预约
    private void deleteAppointTask(String aid) {
        Map<String, Object> params = new HashMap<>();
        // Sends operation code "2" with the booking id to the appointment-operation command.
        params.put("operation", "2");
        params.put("aid", aid);
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.APPOINT_OPERATORE, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(getActivity(), loading);
                // After a successful delete, the schedule is fetched again so the removed booking
                // disappears.
                executeTast();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    //确认
    private void storeArrivalTask(String aid) {
        Map<String, Object> params = new HashMap<>();
        params.put("aid", aid);
        String token = AppContext.getContext().getToken();
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(getActivity(), loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(getActivity(), loading);
        HttpClientBase.postAsyn(getActivity(), token, BeauticianCommand.STORE_ARRIVAL, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(getActivity(), loading);
                AppToast.show("确认成功");
                // After the success toast, the schedule is refetched to show the confirmed state.
                executeTast();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(getActivity(), loading);
            }
        });
    }

    /**
     * Shared by the query, delete and confirm requests, and created lazily by whichever request
     * runs first.
     */
    public WaitDialog loading = null;

    /**
     * Found in init and hidden each time a schedule query starts.
     */
    private View progressView;


}
