/*
 * Lets the user pick a start and end time and hands them back to the caller as "yyyy-MM-dd
 * HH:mm:ss" strings. A radio group switches between two modes held in type: mode 0 takes free date
 * and time picks from four buttons, and mode 1 offers three half-day or whole-day presets built
 * from today's date. init restores any range passed in through the intent and sets up the views,
 * and the picker dialogs write their formatted text straight into the buttons. onClick later reads
 * those buttons back and returns the range through setResult.
 */
package com.syvaren.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvaren.R;
import com.syvaren.apputil.toast.AppToast;
import com.syvaren.ui.activity.base.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeActivity extends BaseActivity {

    /**
     * Date buttons for the start (1) and end (2); their label text is the chosen date, and confirm
     * reads it back from them.
     */
    private Button dateBt1, dateBt2;
    private Button timeBt1, timeBt2;
    /**
     * Start and end of the range as "yyyy-MM-dd HH:mm:ss"; these are seeded from the intent and
     * rebuilt on confirm.
     */
    private String timeFirst;
    private String timeSecord;
    /**
     * Selected mode: 0 means free date and time picks, 1 means half-day or whole-day presets. It
     * is set in init from the "timeType" extra and changed by the radio group listener.
     */
    private int type = 0;
    /**
     * Today's date, zero-padded to two digits for month and day; it is filled once in init and
     * used only to build the mode 1 presets.
     */
    private String year;
    private String month;
    private String day;
    /**
     * Shared calendar used only to seed the picker dialogs. Nothing here changes it after picks,
     * so every dialog opens on the current date and time.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_time;
    }

    /**
     * Opens the pickers for the four buttons, and on confirm builds and returns the range. The
     * result is sent back with result code 3 and extras "timeFirst", "timeSecord" and "type".
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.navBack:
                finish();
                break;
            case R.id.date1:
                // Each picker writes its formatted value into the button it was opened from, so
                // date1/time1 hold the start and date2/time2 hold the end.
                showDatePickerDialog(TimeActivity.this, 0, dateBt1, calendar);
                break;
            case R.id.time1:
                showTimePickerDialog(TimeActivity.this, 2, timeBt1, calendar);
                break;
            case R.id.date2:
                showDatePickerDialog(TimeActivity.this, 0, dateBt2, calendar);
                break;
            case R.id.time2:
                showTimePickerDialog(TimeActivity.this, 2, timeBt2, calendar);
                break;

            case R.id.onConfirm:
                Intent intent = new Intent();
                if (type == 0) {
                    // In mode 0 all four buttons must have left their placeholder labels; if any
                    // is still unset a toast is shown and nothing is returned.
                    if (dateBt1.getText().toString().equals("请选择日期")
                            || dateBt2.getText().toString().equals("请选择日期")
                            || timeBt1.getText().toString().equals("请选择时间")
                            || timeBt2.getText().toString().equals("请选择时间")) {
                        AppToast.show("请正确选择日期和时间");
                        return;
                    }
                    // Date and time are joined by one space, which is the same separator init
                    // splits on when the range comes back in.
                    timeFirst = dateBt1.getText().toString() + " " + timeBt1.getText().toString();
                    timeSecord = dateBt2.getText().toString() + " " + timeBt2.getText().toString();
                } else if (type == 1) {
                    // date3 is the first half of today, running from 00:00:00 to 12:00:00 on the
                    // same date.
                    if (((RadioButton) findViewById(R.id.date3)).isChecked()) {
                        timeFirst = year + "-" + month + "-" + day + " 00:00:00";
                        timeSecord = year + "-" + month + "-" + day + " 12:00:00";
                    }
                    // date4 is the second half of today, running from 12:00:00 to 00:00:00 on the
                    // following date.
                    if (((RadioButton) findViewById(R.id.date4)).isChecked()) {
                        timeFirst = year + "-" + month + "-" + day + " 12:00:00";
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
                        try {
                            Date nowDate = df1.parse(year + "-" + month + "-" + day);
                            // Adds 86,400,000 ms (24 h) to midnight of today and formats the
                            // result back to yyyy-MM-dd to get the next date's midnight as the end
                            // point.
                            Date newDate2 = new Date(nowDate.getTime() + (3600 * 24 * 1000));

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String dateOk = simpleDateFormat.format(newDate2);

                            timeSecord = dateOk + " 00:00:00";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // date5 is the whole of today, running from 00:00:00 to 00:00:00 on the
                    // following date, computed the same way as for date4.
                    if (((RadioButton) findViewById(R.id.date5)).isChecked()) {
                        timeFirst = year + "-" + month + "-" + day + " 00:00:00";
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
                        try {
                            Date nowDate = df1.parse(year + "-" + month + "-" + day);
                            Date newDate2 = new Date(nowDate.getTime() + (3600 * 24 * 1000));

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String dateOk = simpleDateFormat.format(newDate2);

                            timeSecord = dateOk + " 00:00:00";
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }
                intent.putExtra("timeFirst", timeFirst);
                intent.putExtra("timeSecord", timeSecord);
                intent.putExtra("type", type);
                // Result code 3 is what the calling activity receives together with the extras
                // above.
                setResult(3, intent);
                finish();
                break;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // The "type" extra only chooses the header title; the mode itself comes from the separate
        // "timeType" extra read below.
        if (getIntent().getIntExtra("type", 0) == 1) {
            ((TextView) findViewById(R.id.head_title)).setText("请假");
        } else {
            ((TextView) findViewById(R.id.head_title)).setText("休息");
        }
        findViewById(R.id.navBack).setOnClickListener(this);
        // 设置日期文本
        dateBt1 = (Button) findViewById(R.id.date1);
        dateBt1.setOnClickListener(this);
        dateBt2 = (Button) findViewById(R.id.date2);
        dateBt2.setOnClickListener(this);
        // 设置时间文本
        timeBt1 = (Button) findViewById(R.id.time1);
        timeBt1.setOnClickListener(this);
        timeBt2 = (Button) findViewById(R.id.time2);
        timeBt2.setOnClickListener(this);

        // Builds today's date parts with two-digit padding. Calendar.MONTH is zero-based, so 1 is
        // added: a month index of 2 becomes "03", and day 7 becomes "07".
        year = calendar.get(Calendar.YEAR) + "";
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }
        if (calendar.get(Calendar.DATE) < 10) {
            day = "0" + calendar.get(Calendar.DATE);
        } else {
            day = "" + calendar.get(Calendar.DATE);
        }

        // Overwrites the field default with the requested mode, and the radio buttons and visible
        // sections are then set to match it.
        type = getIntent().getIntExtra("timeType", 0);
        if (type == 0) {
            ((RadioButton) findViewById(R.id.type1)).setChecked(true);
            if (getIntent().getStringExtra("timeFirst") != null) {
                timeFirst = getIntent().getStringExtra("timeFirst");
                // The incoming strings must contain a space separating the date from the time,
                // because index 1 of the split is read without a length check.
                String[] dateStr1 = timeFirst.split(" ");
                dateBt1.setText(dateStr1[0] + "");
                timeBt1.setText(dateStr1[1] + "");
            }
            if (getIntent().getStringExtra("timeSecord") != null) {
                timeSecord = getIntent().getStringExtra("timeSecord");
                String[] dateStr2 = timeSecord.split(" ");
                dateBt2.setText(dateStr2[0] + "");
                timeBt2.setText(dateStr2[1] + "");
            }
            findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear2).setVisibility(View.VISIBLE);
            findViewById(R.id.linear3).setVisibility(View.GONE);
        } else if (type == 1) {
            ((RadioButton) findViewById(R.id.type2)).setChecked(true);
            if (getIntent().getStringExtra("timeFirst") != null
                    && getIntent().getStringExtra("timeSecord") != null) {
                timeFirst = getIntent().getStringExtra("timeFirst");
                timeSecord = getIntent().getStringExtra("timeSecord");

                // The preset is inferred from the times, and the order of the checks matters. A
                // start at 12:00:00 means date4, otherwise an end at 12:00:00 means date3, and
                // otherwise both at 00:00:00 means date5.
                if (timeFirst.contains("12:00:00")) {//一天后半天
                    ((RadioButton) findViewById(R.id.date3)).setChecked(false);
                    ((RadioButton) findViewById(R.id.date4)).setChecked(true);
                    ((RadioButton) findViewById(R.id.date5)).setChecked(false);
                } else {
                    if (timeSecord.contains("12:00:00")) {// 一天前半天
                        ((RadioButton) findViewById(R.id.date3)).setChecked(true);
                        ((RadioButton) findViewById(R.id.date4)).setChecked(false);
                        ((RadioButton) findViewById(R.id.date5)).setChecked(false);
                    } else {
                        if (timeFirst.contains("00:00:00") && timeSecord.contains("00:00:00")) {
                            ((RadioButton) findViewById(R.id.date3)).setChecked(false);
                            ((RadioButton) findViewById(R.id.date4)).setChecked(false);
                            ((RadioButton) findViewById(R.id.date5)).setChecked(true);
                        }
                    }
                }
            }

            // Mode 1 hides the two free date and time rows and shows only the preset row.
            findViewById(R.id.linearLayout).setVisibility(View.GONE);
            findViewById(R.id.linear2).setVisibility(View.GONE);
            findViewById(R.id.linear3).setVisibility(View.VISIBLE);
        } else {
            ((RadioButton) findViewById(R.id.type1)).setChecked(true);
            ((RadioButton) findViewById(R.id.date3)).setChecked(true);
        }

        // The radio group listener is attached only after the initial setChecked calls above, so
        // those calls do not fire it and do not reset type.
        findViewById(R.id.onConfirm).setOnClickListener(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.radioGroup);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching mode updates type and swaps the visible rows. Picks already made in
                // the hidden mode are kept in the buttons and radio buttons.
                switch (checkedId) {
                    case R.id.type1:
                        type = 0;
                        findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.linear2).setVisibility(View.VISIBLE);
                        findViewById(R.id.linear3).setVisibility(View.GONE);
                        break;
                    case R.id.type2:
                        type = 1;
                        findViewById(R.id.linearLayout).setVisibility(View.GONE);
                        findViewById(R.id.linear2).setVisibility(View.GONE);
                        findViewById(R.id.linear3).setVisibility(View.VISIBLE);

                        // When entering mode 1 with no preset chosen, date3 is checked so confirm
                        // always has a preset to build from.
                        if (!((RadioButton) findViewById(R.id.date3)).isChecked()
                                && !((RadioButton) findViewById(R.id.date4)).isChecked()
                                && !((RadioButton) findViewById(R.id.date5)).isChecked()) {
                            ((RadioButton) findViewById(R.id.date3)).setChecked(true);
                        }

                        break;
                }
            }
        });
    }

    /**
     * 设置日期，格式为 yyyy-MM-dd
     */
    public static void showDatePickerDialog(Activity activity, int themeResId, final Button tv,
                                            Calendar calendar) {
        // 直接创建一个DatePickerDialog对话框实例，并将它显示出来
        new DatePickerDialog(activity, themeResId,
                // 绑定监听器(How the parent is notified that the date is set.)
                new DatePickerDialog.OnDateSetListener() {
                    // Pads month and day to two digits so the text matches yyyy-MM-dd. monthOfYear
                    // is zero-based: monthOfYear 2 and dayOfMonth 7 give "-03-07" after the year.
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String month = "" + (monthOfYear + 1);
                        String day = "" + dayOfMonth;
                        if ((monthOfYear + 1) < 10) {
                            month = "0" + (monthOfYear + 1);
                        }
                        if (dayOfMonth < 10) {
                            day = "0" + dayOfMonth;
                        }
                        tv.setText(year + "-" + month + "-" + day);
                    }
                }
                // 设置初始日期
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DATE)).show();
    }

    /**
     * 设置时间，格式为 HH:mm:00
     */
    public static void showTimePickerDialog(Activity activity, int themeResId, final Button tv, Calendar calendar) {
        // 直接创建一个TimePickerDialog对话框实例，并将它显示出来
        new TimePickerDialog(activity, themeResId,
                // 绑定监听器
                new TimePickerDialog.OnTimeSetListener() {
                    // Builds "HH:mm:00" with two-digit padding, so hour 9 and minute 5 give
                    // "09:05:00". Seconds are always 00 because the dialog does not pick them.
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String day = "" + hourOfDay;
                        String time = "" + minute;
                        if (hourOfDay < 10) {
                            day = "0" + hourOfDay;
                        }
                        if (minute < 10) {
                            time = "0" + minute;
                        }
                        tv.setText(day + ":" + time + ":00");
                    }
                }
                // 设置初始时间
                , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                // true表示采用24小时制
                true).show();
    }

}
