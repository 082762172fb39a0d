/*
 * Builds or edits one appointment held in the BeautyAppointInfoVO passed as "infoVO", with the
 * "type" extra choosing how the rows are prefilled. Tapping a row opens a sub-screen
 * (BookerActivity for name and phone, ItemClassActivity for the project, RemarkActivity for the
 * remark) or a dialog (arrival time, duration). Dialogs and onActivityResult write into shared
 * state: appointVO.a_time, appointVO.item, spendTime and the booker fields. The finish button
 * checks that state, builds a parameter map and runs AppointOperateTast. On success that task
 * finishes this screen with result code 110.
 */
package com.syvaren.ui.activity.appointment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.apputil.DateUtil;
import com.syvaren.apputil.http.ReaderTast;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.reader.appoint.AppointOperateReader;
import com.syvaren.reader.base.ReaderBase;
import com.syvaren.ui.activity.base.BaseActivity;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.HashMap;
import java.util.Map;

public class BookingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the dialogs, onActivityResult and the finish button. a_time and item are
     * overwritten in place when the user picks a new time or project.
     */
    private BeautyAppointInfoVO appointVO;
    private int type ; // 预约操作类型，取值见 AppointOperatorTypeConstant
    /**
     * Zero means no duration has been chosen yet. Only the modify branch fills it at start, so in
     * both add modes the user must pick one before finishing.
     */
    private double spendTime = 0;  // 预约时长（单位：小时）
    /**
     * Forwarded to BookerActivity so it can prefill its fields. Both are replaced by a booker
     * result and reread from the row texts at submit time.
     */
    private String bookerName;
    private String bookerTel;

    private View mBookingTimeLayout;
    private View mSpendTimeLayout;
    private View mBookerLayout;
    private View mTelLayout;
    private View mBeauticianLayout;
    private View mProjectLayout;
    private View mRemarkLayout;

    private TextView mBookingTimeText;
    private TextView mSpendTimeText;
    private TextView mBookerText;
    private TextView mTelText;
    private TextView mProjectText;
    private TextView mRemarkText;
    private TextView mBeauticianText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appont_booking);
        try {
            // Any failure reading the extras is caught and logged, leaving appointVO and type at
            // their field defaults.
            appointVO = (BeautyAppointInfoVO)getIntent().getExtras().get("infoVO");
            type = getIntent().getIntExtra("type",0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        ((TextView) findViewById(R.id.head_title)).setText(R.string.title_appointment);
        findViewById(R.id.navBack).setOnClickListener(this);
        findViewById(R.id.id_booking_finish_btn).setOnClickListener(this);

        mBookingTimeLayout = findViewById(R.id.id_booking_time_2_shop);
        ((TextView) mBookingTimeLayout.findViewById(R.id.id_item_text)).setText("预约到店时间");
        mBookingTimeLayout.setOnClickListener(this);
        mBookingTimeText = (TextView) mBookingTimeLayout.findViewById(R.id.id_item_content);

        mSpendTimeLayout = findViewById(R.id.id_booking_spend_time);
        ((TextView) mSpendTimeLayout.findViewById(R.id.id_item_text)).setText("项目耗时");
        mSpendTimeLayout.setOnClickListener(this);
        mSpendTimeText = (TextView) mSpendTimeLayout.findViewById(R.id.id_item_content);

        mBookerLayout = findViewById(R.id.id_booking_people);
        ((TextView) mBookerLayout.findViewById(R.id.id_item_text)).setText("预约人");
        mBookerLayout.setOnClickListener(this);
        mBookerText = (TextView) mBookerLayout.findViewById(R.id.id_item_content);

        mTelLayout = findViewById(R.id.id_booking_tel);
        ((TextView) mTelLayout.findViewById(R.id.id_item_text)).setText("联系电话");
        mTelLayout.setOnClickListener(this);
        mTelText = (TextView) mTelLayout.findViewById(R.id.id_item_content);

        mBeauticianLayout = findViewById(R.id.id_booking_beautician);
        // The beautician row is display only: it takes no clicks and its arrow is hidden. Its text
        // comes from appointVO when a name is present.
        mBeauticianLayout.setClickable(false);
        ((TextView) mBeauticianLayout.findViewById(R.id.id_item_text)).setText("美容师");
        ((ImageView) mBeauticianLayout.findViewById(R.id.id_item_arrow)).setVisibility(View.INVISIBLE);
        mBeauticianText = (TextView) mBeauticianLayout.findViewById(R.id.id_item_content);
        if (appointVO.beautyname != null) {
            mBeauticianText.setText(""+appointVO.beautyname);
        }

        mProjectLayout = findViewById(R.id.id_booking_project);
        ((TextView) mProjectLayout.findViewById(R.id.id_item_text)).setText("项目");
        mProjectLayout.setOnClickListener(this);
        mProjectText = (TextView) mProjectLayout.findViewById(R.id.id_item_content);

        mRemarkLayout = findViewById(R.id.id_booking_remarks);
        ((TextView) mRemarkLayout.findViewById(R.id.id_item_text)).setText("备注");
        mRemarkLayout.setOnClickListener(this);
        mRemarkText = (TextView) mRemarkLayout.findViewById(R.id.id_item_content);

        // Each known type fills the rows differently. Any other value leaves every row except the
        // beautician empty.
        if (type == AppointOperatorTypeConstant.BEAUTY_ADD.id) {
            initBeautyAdd();
        } else if (type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id) {
            initBeautyModify();
        } else if (type == AppointOperatorTypeConstant.MANAGER_ADD.id) {
            initManagerAdd();
        }

    }



    /**
     * Both add modes show only the preset arrival time. The remaining rows stay blank for the user
     * to fill.
     */
    private void initBeautyAdd() {
        mBookingTimeText.setText(DateUtil.getShortHourDate(appointVO.a_time));
    }

    private void initBeautyModify() {
        bookerName = appointVO.custname;
        bookerTel = appointVO.custtel;
        mBookingTimeText.setText(DateUtil.getShortHourDate(appointVO.a_time));
        // Derived from the appointment's begin and end values. For example, begin 10 and end 12
        // give 2.0, and the row shows 2.0 followed by the hour unit.
        spendTime = (appointVO.getEndTime() - appointVO.getBeginTime());
        mSpendTimeText.setText(spendTime+"小时");
        mBookerText.setText(appointVO.custname);
        // When modifying, the booker row is hidden from editing (no arrow, not clickable). The
        // name can still be seen through the phone row, which opens BookerActivity with the type
        // that locks it.
        mBookerLayout.findViewById(R.id.id_item_arrow).setVisibility(View.INVISIBLE);
        mBookerLayout.setClickable(false);
        mTelText.setText(appointVO.custtel);
        mProjectText.setText(appointVO.item_name);
        mRemarkText.setText(appointVO.message);
    }

    private void initManagerAdd() {
        mBookingTimeText.setText(DateUtil.getShortHourDate(appointVO.a_time));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_booking_time_2_shop:
                // Takes a_time apart by position: "-" separates year, month and the rest; a space
                // splits the rest into day and clock; ":" gives the hour. Minutes and seconds are
                // ignored here.
                String[] s1 = appointVO.a_time.split("-");
                final int year = Integer.parseInt(s1[0]);
                final int month = Integer.parseInt(s1[1]);
                String[] s2 = s1[2].split(" ");
                final int day = Integer.parseInt(s2[0]);
                String[] s3 = s2[1].split(":");
                final int time = Integer.parseInt(s3[0]);
                final Dialog dateDialog = new Dialog(this);
                dateDialog.setTitle("到店时间");
                dateDialog.setContentView(R.layout.dialog_my_numberpicker);
                final TextView dateText = (TextView) dateDialog.findViewById(R.id.id_numberpicker_datetext); //日期显示文本
                final TextView timeText = (TextView) dateDialog.findViewById(R.id.id_numberpicker_timetext); //时间显示文本
                Button confirm = (Button) dateDialog.findViewById(R.id.id_numberpicker_confirm);
                Button cancel = (Button) dateDialog.findViewById(R.id.id_numberpicker_cancel);
                dateText.setText(year + "年" + month + "月" + day + "日");
                timeText.setText(time + "点");
                final DatePicker myDate = (DatePicker) dateDialog.findViewById(R.id.id_numberpicker_datepicker);
                // DatePicker months are zero-based, so the parsed month is lowered by one here and
                // raised by one again when shown.
                myDate.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int newyear, int newmonth, int newday) {
                        dateText.setText(newyear + "年" + (newmonth + 1) + "月" + newday + "日");
                    }
                });
                final NumberPicker myTime = (NumberPicker) dateDialog.findViewById(R.id.id_numberpicker_timepicker);
                // The hour picker covers a full day, 0 through 23, and starts at the parsed hour.
                myTime.setMaxValue(23);
                myTime.setMinValue(0);
                myTime.setValue(time);
                myTime.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        timeText.setText(newVal + "点");
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rebuilds a_time as year-month-day plus hour:00:00, with month, day and
                        // hour padded to two digits. For example, month index 2 becomes "03" and
                        // hour 9 becomes "09". Minutes and seconds are always reset to zero.
                        String newTime = myDate.getYear() + "-"
                                + ((myDate.getMonth() + 1) < 10 ? ("0" + (myDate.getMonth() + 1)) : (myDate.getMonth() + 1)) + "-"
                                + (myDate.getDayOfMonth() < 10 ? "0" + myDate.getDayOfMonth() : myDate.getDayOfMonth()) + " "
                                + (myTime.getValue() < 10 ? "0" + myTime.getValue() : myTime.getValue()) + ":" + "00:00";
                        appointVO.a_time = newTime;
                        mBookingTimeText.setText(DateUtil.getShortHourDate(appointVO.a_time));
                        // a_time changes only on confirm; the cancel button closes the dialog
                        // without touching it.
                        dateDialog.cancel();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dateDialog.cancel();
                    }
                });
                dateDialog.show();
                break;
            case R.id.id_booking_people:
                // Sent with request code 750, which onActivityResult does not check.
                Intent intent = new Intent(this,BookerActivity.class);
                intent.putExtra("bookerName",bookerName);
                intent.putExtra("bookerTel",bookerTel);
                // BookerActivity returns the name and phone with result code 800.
                startActivityForResult(intent,750);
                break;
            case R.id.id_booking_project:
                // The current beautician id is passed along. The chosen project comes back with
                // request 820 and result 830.
                Intent intent1 = new Intent(this, ItemClassActivity.class);
                intent1.putExtra("curBeautyId",appointVO.beautyid);
                startActivityForResult(intent1,820);
                break;
            case R.id.id_booking_remarks:
                startActivityForResult(new Intent(this, RemarkActivity.class), 650);
                break;
            case R.id.navBack:
                finish();
                break;
            case R.id.id_booking_spend_time:
                // The duration is chosen in whole hours from 1 to 12. Dismissing with the negative
                // button keeps the previous spendTime.
                final NumberPicker mNumPicker = new NumberPicker(this);
                mNumPicker.setMaxValue(12);
                mNumPicker.setMinValue(1);
                new AlertDialog.Builder(this)
                        .setTitle("项目耗时")
                        .setView(mNumPicker)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                spendTime = mNumPicker.getValue();
                                mSpendTimeText.setText(spendTime+"小时");
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.id_booking_tel:
                // Unlike the booker row, this passes the type, so in modify mode BookerActivity
                // locks the name and lets only the phone change.
                Intent intent2 = new Intent(this,BookerActivity.class);
                intent2.putExtra("bookerName",bookerName);
                intent2.putExtra("bookerTel",bookerTel);
                intent2.putExtra("type",type);
                startActivityForResult(intent2,760);
                break;
            case R.id.id_booking_finish_btn:
                // The check compares against exactly zero, the unset marker. Any picked value is
                // at least 1.
                if(spendTime == 0){
                    AppToast.show("请选择花费时长");
                    return;
                }
                // At least one of a project id or a remark is required. Either one alone is
                // enough.
                if(TextUtils.isEmpty(appointVO.item) && TextUtils.isEmpty(mRemarkText.getText())){
                    AppToast.show("请选择项目或填写备注说明");
                    return;
                }
                String operation;
                // "1" marks an edit of an existing appointment. Both add modes send "0".
                if(type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id)
                    operation = "1";
                else{
                    operation = "0";
                }
                Map<String,String> paramMap = new HashMap<String,String>();
                paramMap.put("beautid",appointVO.beautyid);
                paramMap.put("a_time", appointVO.a_time);
                // spendTime is a double, so the value is sent with a decimal part. For example, 3
                // is sent as "3.0".
                paramMap.put("usetime",String.valueOf(spendTime));
                // Only an edit sends the existing appointment id.
                if(type == AppointOperatorTypeConstant.BEAUTY_MODIFY.id)
                    paramMap.put("aid",appointVO.aid);
                if(!TextUtils.isEmpty(appointVO.item))
                    paramMap.put("item_id", appointVO.item);
                // The booker fields are read back from the displayed rows, so rows that are still
                // empty are left out of the request.
                bookerName = mBookerText.getText().toString();
                bookerTel = mTelText.getText().toString();
                if(!TextUtils.isEmpty(bookerName))
                    paramMap.put("custname", bookerName);
                if(!TextUtils.isEmpty(bookerTel))
                    paramMap.put("custtel", bookerTel);


                if(!TextUtils.isEmpty(mRemarkText.getText())){
                    try {
                        String remark = mRemarkText.getText().toString();
                        paramMap.put("message", remark);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                paramMap.put("operation",operation);
                new AppointOperateTast(this,paramMap).execute();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is matched by its request and result codes: 650 with 660 for the remark, and
        // 820 with 830 for the project. A result code of 800 is taken as a booker result whatever
        // the request was.
        if (requestCode == 650 && resultCode == 660) {
            // Remark results count only for request 650. The remark text is put straight into the
            // row that the finish checks read.
            mRemarkText.setText(data.getStringExtra("remark"));
        } else if(resultCode == 800){
            bookerName = data.getStringExtra("name");
            mBookerText.setText(bookerName);
            bookerTel = data.getStringExtra("tel");
            mTelText.setText(bookerTel);
            switch (requestCode){
                default:
                    break;
            }
        } else if (requestCode == 820 && resultCode == 830) {
            mProjectText.setText(data.getStringExtra("item_name"));
            // Storing the id in appointVO makes it satisfy the project-or-remark check and become
            // item_id in the request.
            appointVO.item = data.getStringExtra("item_id");
        }
    }

    /**
     * Shows the wait dialog as soon as it is constructed. doReader wraps the prepared parameters
     * in an AppointOperateReader. On success it hides the dialog, sets result code 110 and closes
     * the booking screen. Failures are left to the base class.
     */
    private class AppointOperateTast extends ReaderTast {

        /**
         * The empty map assigned here is always replaced by the constructor's argument.
         */
        private Map<String,String> paramMap = new HashMap<String, String>();
        public AppointOperateTast(Activity activity,Map<String,String> paramMap) {
            super(activity);
            this.paramMap = paramMap;
            showWaitDialog(BookingActivity.this, "正在处理...");
        }

        @Override
        public void doFail(ReaderBase reader) {
            super.doFail(reader);
        }

        @Override
        public ReaderBase doReader(String... params) throws Exception {
            return new AppointOperateReader(paramMap);
        }

        @Override
        public void doSuccess(ReaderBase reader) {
            hideWaitDialog(BookingActivity.this);
            BookingActivity.this.setResult(110);
            BookingActivity.this.finish();
        }
    }

}
