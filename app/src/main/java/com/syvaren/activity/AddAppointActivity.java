/*
 * Builds and submits an appointment form for a beautician, in one of three modes chosen by the
 * intent's type: beautician add, beautician modify or manager add. onCreate reads the appointment
 * VO and customer extras, splits out the date parts and builds the list of selectable half-hour
 * slots. init then wires the rows and fills the defaults for the mode. Tapping a row opens a
 * picker or a child screen, and results come back through onActivityResult to update both the
 * shown text and the fields. The finish button checks duration and project, builds the request map
 * from the shown texts, refuses slots that overlap the beautician's leave ranges, and posts the
 * request.
 */
package com.syvaren.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaren.R;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.today.SelectCustomActivity;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.constant.beautician.BeauticianCommand;
import com.syvaren.ui.activity.appointment.BookerActivity;
import com.syvaren.ui.activity.appointment.RemarkActivity;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;
import com.syvaren.utils.network.HttpClientBase;
import com.syvaren.view.dialog.DialogHelper;
import com.syvaren.view.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppointActivity extends BaseActivity {

    private View mBookingTimeLayout, mSpendTimeLayout, mBookerLayout, mTelLayout, mProjectLayout, mRemarkLayout;
    private TextView mBookingTimeText, mSpendTimeText, mBookerText, mTelText, mProjectText, mRemarkText;

    /**
     * Shown customer name and phone; both are read back from the row texts just before submit, so
     * what is displayed is what gets sent.
     */
    private String bookerName = "", bookerTel = "";
    /**
     * Zero means not chosen yet and blocks submit; it is set by the duration picker, by a project
     * result or by the modify path.
     */
    private double spendTime = 0;// 项目耗时
    /**
     * Mode from the intent, compared with AppointOperatorTypeConstant ids; it picks the init path
     * and whether the request goes out as operation 1 with aid or as operation 0.
     */
    private int type;
    private List<String> itemEndList = new ArrayList<String>();
    /**
     * Arrival slot labels such as "9:30", built in onCreate; the time picker lists them and
     * manager add takes the first as its default.
     */
    private String[] nums = null;

    private BeautyAppointInfoVO appointVO;
    /**
     * Customer id; 0 means none, and then custname and custid are left out of the request.
     */
    private int bookid;
    /**
     * Date parts split from appointVO.a_time in onCreate; every picked slot is rebuilt on this
     * same date.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Comma-separated "start-end" ranges in decimal hours, such as "12-13.5,16-18"; null skips the
     * leave check.
     */
    private String appAttime = null;
    /**
     * Decimal-hour strings bounding the slot list; unless both are present, the fixed 9:00 to
     * 20:30 list is used.
     */
    private String itemEndTime;
    private String itemStartTime;
    public WaitDialog loading = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appont);
        // Assumes the extras carry infoVO and that its a_time reads like "yyyy-MM-dd H:mm:ss", or
        // the splits below index past their arrays.
        appointVO = (BeautyAppointInfoVO) getIntent().getExtras().get("infoVO");
        type = getIntent().getIntExtra("type", 0);
        appAttime = getIntent().getStringExtra("appAttime");
        bookerName = getIntent().getStringExtra("name");
        bookerTel = getIntent().getStringExtra("mobile");
        bookid = getIntent().getIntExtra("custid", 0);
        itemEndTime = getIntent().getStringExtra("itemEndTime");
        itemStartTime = getIntent().getStringExtra("itemStartTime");
        // Splitting on "-" leaves day and time together in s[2], so the space split then takes the
        // day alone.
        String[] s = appointVO.a_time.split("-");
        year = s[0];
        month = s[1];
        String[] s1 = s[2].split(" ");
        day = s1[0];
        if (itemEndTime != null && itemStartTime != null) {
            // For example, start "9" and end "11" give 9:00, 9:30, 10:00, 10:30, 11:00.
            List<String> list = getEndTimeFormat(Double.parseDouble(itemStartTime), Double.parseDouble(itemEndTime));
            // Copied into an array because getEndTimeFormat returns the shared itemEndList field,
            // which a later call would clear.
            nums = list.toArray(new String[list.size()]);
        } else {
            nums = new String[]{"9:00", "9:30", "10:00", "10:30", "11:00", "11:30", "12:00",
                    "12:30", "13:00", "13:30", "14:00", "14:30", "15:00",
                    "15:30", "16:00", "16:30", "17:00", "17:30", "18:00",
                    "18:30", "19:00", "19:30", "20:00", "20:30"};
        }

        // Runs after nums and the date parts are set, because the mode init methods read them.
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.head_title)).setText("预约信息");
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_booking_finish_btn).setOnClickListener(this);
        mBookingTimeLayout = findViewById(R.id.id_booking_time_2_shop);
        ((TextView) mBookingTimeLayout.findViewById(R.id.id_item_text)).setText("预约时间");
        mBookingTimeLayout.setOnClickListener(this);
        mBookingTimeText = (TextView) mBookingTimeLayout.findViewById(R.id.id_item_content);

        mSpendTimeLayout = findViewById(R.id.id_booking_spend_time);
        ((TextView) mSpendTimeLayout.findViewById(R.id.id_item_text)).setText("用时");
        mSpendTimeLayout.setOnClickListener(this);
        mSpendTimeText = (TextView) mSpendTimeLayout.findViewById(R.id.id_item_content);

        mBookerLayout = findViewById(R.id.id_booking_people);
        ((TextView) mBookerLayout.findViewById(R.id.id_item_text)).setText("客户");
        mBookerLayout.setOnClickListener(this);
        mBookerText = (TextView) mBookerLayout.findViewById(R.id.id_item_content);

        mTelLayout = findViewById(R.id.id_booking_tel);
        ((TextView) mTelLayout.findViewById(R.id.id_item_text)).setText("联系电话");
        mTelLayout.setOnClickListener(this);
        mTelText = (TextView) mTelLayout.findViewById(R.id.id_item_content);

        mProjectLayout = findViewById(R.id.id_booking_project);
        ((TextView) mProjectLayout.findViewById(R.id.id_item_text)).setText("项目");
        mProjectLayout.setOnClickListener(this);
        mProjectText = (TextView) mProjectLayout.findViewById(R.id.id_item_content);

        mRemarkLayout = findViewById(R.id.id_booking_remarks);
        ((TextView) mRemarkLayout.findViewById(R.id.id_item_text)).setText("备注");
        mRemarkLayout.setOnClickListener(this);
        mRemarkText = (TextView) mRemarkLayout.findViewById(R.id.id_item_content);


        // Any other type leaves the time, customer and phone rows blank.
        if (type == AppointOperatorTypeConstant.BEAUTY_ADD.id) {
            initBeautyAdd();
        } else if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) {
            initBeautyModify();
        } else if (type == AppointOperatorTypeConstant.MANAGER_ADD.id) {
            initManagerAdd();
        }
    }


    /**
     * The slot the beautician tapped in her day schedule, appointVO.a_time, is the default, e.g.
     * "2020-05-06 9:30:00".
     */
    private void initBeautyAdd() {
        String newTime = appointVO.a_time;
        mBookingTimeText.setText(newTime);
        mBookerText.setText(bookerName);
        mTelText.setText(bookerTel);
    }

    /**
     * Loads the stored appointment into the form; the duration is the VO's end time minus its
     * begin time, shown with 小时.
     */
    private void initBeautyModify() {
        bookerName = appointVO.custname;
        bookerTel = appointVO.custtel;
        if (appointVO.custid != null) {
            // parseInt throws if custid is not numeric; a null custid only shows a toast and
            // leaves every row blank.
            bookid = Integer.parseInt(appointVO.custid);
            mBookingTimeText.setText(appointVO.a_time);
            spendTime = appointVO.getEndTime() - appointVO.getBeginTime();
            mSpendTimeText.setText(spendTime + "小时");
            mBookerText.setText(appointVO.custname);
            // Hides the arrow and stops taps on the customer row, so the customer stays fixed
            // while modifying.
            mBookerLayout.findViewById(R.id.id_item_arrow).setVisibility(View.INVISIBLE);
            mBookerLayout.setClickable(false);
            mTelText.setText(appointVO.custtel);
            mProjectText.setText(appointVO.item_name);
            mRemarkText.setText(appointVO.message);
        } else {
            AppToast.show("数据异常，请重新刷新界面");
        }
    }

    /**
     * If the appointment day is today, the current clock time is the default. Otherwise the first
     * selectable slot is used, with ":00" seconds appended, e.g. "2020-05-06 9:00:00". The customer
     * is pre-filled from the intent, as on the beautician add path.
     */
    private void initManagerAdd() {
        String newTime;
        // Compares today with the first ten characters of a_time, the yyyy-MM-dd part; the clock
        // time keeps its seconds, such as 14:07:33.
        if (DateUtil.formatDate(new Date(), "yyyy-MM-dd").equals(appointVO.a_time.substring(0, 10))) {
            newTime = year + "-" + month + "-" + day + " " + DateUtil.formatDate(new Date(), "HH:mm:ss");
        } else {
            newTime = year + "-" + month + "-" + day + " " + nums[0] + ":00";
        }
        mBookingTimeText.setText(newTime);
        mBookerText.setText(bookerName);
        mTelText.setText(bookerTel);
    }

    /**
     * Lists half-hour labels from itemStartTime up to number inclusive, stepping by 0.5. Each
     * label comes from the decimal text, so 9.5 gives "9:30" and 10.0 gives "10:00". It clears and
     * returns the itemEndList field itself, and the list is empty if the start exceeds the end.
     */
    public List<String> getEndTimeFormat(double itemStartTime, double number) {
        itemEndList.clear();
        for (double i = itemStartTime; i <= number; i += 0.5) {
            String endTime;
            if (String.valueOf(i).contains(".5")) {
                endTime = (int) Math.floor(i) + ":30";
            } else {
                endTime = (int) Math.floor(i) + ":00";
            }
            itemEndList.add(endTime);
        }
        return itemEndList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_booking_time_2_shop:
                // Choosing a slot rewrites appointVO.a_time on the original date and shows it. The
                // leave check below reads the shown time, the one that is sent.
                new AlertDialog.Builder(this).setTitle("到店时间").setItems(nums, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedTime = nums[which];
                        // Picking "9:30" gives "yyyy-MM-dd 9:30:00" with an unpadded hour, which
                        // the leave check pads before parsing.
                        String newTime = year + "-" + month + "-" + day + " " + selectedTime + ":00";
                        appointVO.a_time = newTime;
                        mBookingTimeText.setText(appointVO.a_time);
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.id_booking_spend_time:
                // This local array shadows the nums field for the rest of the switch; the time
                // picker above still reads the field.
                final String[] nums = {"0.5", "1.0", "1.5", "2.0", "2.5", "3.0", "3.5", "4.0", "4.5", "5.0", "5.5", "6.0", "6.5", "7.0", "7.5", "8.0", "8.5", "9.0", "9.5", "10.0", "10.5", "11.0", "11.5", "12.0"};
                new AlertDialog.Builder(this).setTitle("项目耗时").setItems(nums, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A manual choice and a project result overwrite each other, so whichever
                        // comes last wins.
                        double selectedDouble = Double.parseDouble(nums[which]);
                        spendTime = selectedDouble;
                        mSpendTimeText.setText(spendTime + "小时");
                    }
                }).setNegativeButton("取消", null).show();

                break;

            case R.id.id_booking_people:
                Intent intent = new Intent(AddAppointActivity.this, SelectCustomActivity.class);
                // Request code 750; a 790 result fills the name and id and, for this request,
                // always the phone as well.
                intent.putExtra("req", 1);
                intent.putExtra("bookerName", bookerName);
                intent.putExtra("bookerTel", bookerTel);
                startActivityForResult(intent, 750);
                break;

            case R.id.id_booking_tel:
                Intent telIntent = new Intent(AddAppointActivity.this, BookerActivity.class);
                telIntent.putExtra("bookerName", bookerName);
                telIntent.putExtra("bookerTel", bookerTel);
                telIntent.putExtra("type", type);
                // Request code 760; a 790 or 800 result updates the customer or the phone.
                startActivityForResult(telIntent, 760);
                break;

            case R.id.id_booking_project:
                Intent projectIntent = new Intent(AddAppointActivity.this, PriceListActivity.class);
                projectIntent.putExtra("activity", "AddAppointActivity");
                // A 830 result sets the project name, its duration and appointVO.item.
                startActivityForResult(projectIntent, 820);
                break;
            case R.id.id_booking_remarks:
                // A 660 result fills the remark text.
                startActivityForResult(new Intent(this, RemarkActivity.class), 650);
                break;

            //确认预约
            case R.id.id_booking_finish_btn:
                // Both checks must pass before anything is sent; appointVO.item is only set by a
                // project result or came with the VO.
                if (spendTime == 0) {
                    AppToast.show("请选择花费时长");
                    break;
                }
                if (TextUtils.isEmpty(appointVO.item)) {
                    AppToast.show("请选择项目");
                    break;
                }
                String operation;
                if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) { // 修改
                    operation = "1";
                } else {
                    operation = "0";
                }


                Map<String, Object> paramMap = new HashMap<String, Object>();

                paramMap.put("beautid", appointVO.beautyid);
                // Sends the shown time, which on manager add for today is the clock time and not
                // appointVO.a_time.
                paramMap.put("a_time", mBookingTimeText.getText().toString());
                paramMap.put("usetime", String.valueOf(spendTime));
                if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) { // 修改
                    paramMap.put("aid", appointVO.aid);
                }

                if (!TextUtils.isEmpty(appointVO.item)) {
                    paramMap.put("item_id", appointVO.item);
                }

                bookerName = mBookerText.getText().toString();
                bookerTel = mTelText.getText().toString();
                // Name and id are sent as a pair; a name with bookid 0 sends neither.
                if (!TextUtils.isEmpty(bookerName) && bookid != 0) {
                    paramMap.put("custname", "" + bookerName);
                    paramMap.put("custid", "" + bookid);
                }
                if (!TextUtils.isEmpty(bookerTel)) {
                    paramMap.put("custtel", bookerTel);
                }

                if (!TextUtils.isEmpty(mRemarkText.getText())) {
                    try {
                        String remark = mRemarkText.getText().toString();
                        paramMap.put("message", remark);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                paramMap.put("operation", operation);
                /**
                 * 判断该预约的美容师是否在调休/请假中，是则不允许预约
                 */
                if (appAttime != null) {
                    /**
                     * 判断美容师是否在调休/请假中
                     * 1、拿到美容师的调休/请假时间段列表
                     * 2、根据点击的预约当前时间，判断是否在当前时间段
                     */
                    //请假/调休的时间段
                    List<String> appAtList = new ArrayList<String>();
                    // For example, "12-13.5,16-18" becomes the two ranges "12-13.5" and "16-18".
                    if (appAttime.contains(",")) {
                        for (int i = 0; i < appAttime.split(",").length; i++) {
                            appAtList.add(appAttime.split(",")[i]);
                        }
                    } else {
                        appAtList.add(appAttime);
                    }
                    //预约发起时间,格式如 yyyy-MM-dd HH:mm:ss,截取空格后面的时间
                    String[] a_time = mBookingTimeText.getText().toString().split(" ");
                    // Pads a one-digit hour so the fixed offsets below line up: "9:45:00" becomes
                    // "09:45:00".
                    if (a_time[1].indexOf(":") == 1) a_time[1] = "0" + a_time[1];
                    String time;

                    //切割点击之后的时间
                    if (a_time[1].subSequence(0, 1).equals("0")) {
                        time = (String) a_time[1].subSequence(1, 2);
                    } else {
                        time = (String) a_time[1].subSequence(0, 2);
                    }

                    //判断半点
                    if (Integer.valueOf((String) a_time[1].subSequence(3, 5)) > 30) {
                        time = (Integer.valueOf(time) + 1) + "";
                    } else if (Integer.valueOf((String) a_time[1].subSequence(3, 5)) > 0) {
                        time += ".5";
                    }

                    // Worked case: range "12-13.5" with start 11.5 and duration 1.0 gives 12 <
                    // 12.5 and 13.5 > 11.5, so it is refused; range "12.5-13" passes because 12.5
                    // is not below 12.5.
                    for (int y = 0; y < appAtList.size(); y++) {
                        // The booking is blocked when a range's start is before the rounded start
                        // plus duration and its end is after the rounded start. Any overlap is
                        // refused.
                        if (Double.parseDouble(appAtList.get(y).split("-")[0]) < Double.parseDouble(time) + spendTime && Double.parseDouble(appAtList.get(y).split("-")[1]) > Double.parseDouble(time)) {
                            Toast.makeText(AddAppointActivity.this, "该美容师调休或请假,暂无法进行预约！", Toast.LENGTH_LONG).show();
                            // Returns without sending, so the form stays open for another choice.
                            return;
                        }
                    }
                }
                //发送预约请求
                addAppointTask(paramMap);
                break;
            case R.id.navBack:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Branches are tried in order, and the 790 and 800 branches match on resultCode alone,
        // whatever the request.
        if (requestCode == 650 && resultCode == 660) {
            mRemarkText.setText(intent.getStringExtra("remark"));
        } else if (resultCode == 790) {
            bookerName = intent.getStringExtra("name");
            mBookerText.setText(bookerName);
            bookid = intent.getIntExtra("id", 0);

            // Any 790 result fills an empty phone; the 750 customer picker below always overwrites
            // it.
            if (mTelText.getText().toString().equals("")) {
                bookerTel = intent.getStringExtra("tel");
                mTelText.setText(bookerTel);
            }
            switch (requestCode) {
                case 750:
                    bookerTel = intent.getStringExtra("tel");
                    mTelText.setText(bookerTel);
                    break;
            }

        } else if (requestCode == 820 && resultCode == 830) {
            mProjectText.setText(intent.getStringExtra("item_name"));
            // item_time must parse as a number of hours, and it replaces any duration picked by
            // hand.
            spendTime = Double.parseDouble(intent.getStringExtra("item_time"));
            mSpendTimeText.setText(spendTime + "小时");
            // Stores the project id that the submit check requires.
            appointVO.item = intent.getStringExtra("item_id");
        } else if (resultCode == 800) {
            bookerTel = intent.getStringExtra("tel");
            mTelText.setText(bookerTel);
        }
    }

    /**
     * Shows the wait dialog and posts the map with the session token to APPOINT_OPERATORE. On
     * success it returns result code 110 to the caller and closes; on failure only the dialog
     * closes, leaving the form open to retry.
     */
    private void addAppointTask(Map<String, Object> params) {
        Log.e("params", params.toString());
        String token = AppContext.getContext().getToken();
        // The dialog is built on the first submit and reused by later ones.
        if (loading == null) {
            loading = DialogHelper.getWaitDialog(AddAppointActivity.this, loading, "正在处理...");
            loading.setCanceledOnTouchOutside(false);
        }
        WaitDialog.show(AddAppointActivity.this, loading);
        HttpClientBase.postAsyn(AddAppointActivity.this, token, BeauticianCommand.APPOINT_OPERATORE, params, new HttpClientBase.ResultCallback() {
            @Override
            public void doSuccess(String result) {
                WaitDialog.dismiss(AddAppointActivity.this, loading);
                setResult(110);//加入刷新数据
                finish();
            }

            @Override
            public void doFail(String request) {
                WaitDialog.dismiss(AddAppointActivity.this, loading);
            }
        });
    }
}
