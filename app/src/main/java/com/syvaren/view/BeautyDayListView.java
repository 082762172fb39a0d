/*
 * Lays out the same day as a vertical list with one row per timeList entry. An appointment
 * starting at an entry takes a single row and skips the entries it covers, counted in half-hour
 * steps. Appointment rows show start and end time, customer name, phone and item, are coloured by
 * status, and report taps to the modify listener. Free rows show the slot time and, when bookable,
 * report taps to the add listener. Both listeners also receive the first and last bookable times
 * that init saves from appTimes.
 */
package com.syvaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @discription 预约信息列表
 */
public class BeautyDayListView extends LinearLayout {
    private Context context;

    private AppointListener.AddAppointListner addAppointListner;

    private AppointListener.ModifyAppointListner modifyAppointListner;

    /**
     * String form of the last entry of appTimes; together with itemStartTime it is passed on every
     * tap.
     */
    private String itemEndTime;
    private String itemStartTime;

    public BeautyDayListView(Context context) {
        this(context, null);
    }

    public BeautyDayListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Removes every row; init only appends, so call this before rebuilding the list.
     */
    public void clear() {
        removeAllViews();

    }

    /**
     * @param appTimes       可预约的时间点
     * @param appointInfoMap 以开始时间为键的预约信息
     */
    public void init(double[] timeList, Map<Double, BeautyAppointInfoVO> appointInfoMap, List<Double> appTimes,
                     boolean isSelectToday, Double systemHour) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // appTimes must not be empty, or these lookups throw.
        itemEndTime = String.valueOf(appTimes.get(appTimes.size() - 1));
        itemStartTime = String.valueOf(appTimes.get(0));
        // i is a double, advanced by 1 for a free row or by the appointment's half-hour count.
        for (double i = 0, len = (double) timeList.length; i < len; ) {
            final double curTime = timeList[(int) i];
            // The boxed lookup uses Double.equals, so keys must equal the timeList values exactly.
            final BeautyAppointInfoVO curAppointVO = appointInfoMap.get(curTime);
            // Half-hour steps the appointment covers, e.g. 1.5 hours gives 3; it is 0 when no
            // appointment starts here.
            double timeCountNeedLength = curAppointVO != null ? (curAppointVO.getTimeLength() * 2) : 0;
            if (curAppointVO != null && timeCountNeedLength != 0) {
                LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.beauty_schedule_appointment_item, null);
                layout.setBackgroundResource(getitemColor(curAppointVO.status - 1));

                // One step or less shows only the start time and hides the end-time section.
                if (timeCountNeedLength <= 1) {
                    layout.findViewById(R.id.id_list_booked_more_time).setVisibility(GONE);
                } else {
                    layout.findViewById(R.id.id_list_booked_more_time).setVisibility(VISIBLE);
                    ((TextView) layout.findViewById(R.id.id_list_booked_end_time)).setText(""
                            + (int) curAppointVO.getEndTime());
                    // Any fractional end time reads as half past, e.g. 11.5 shows 11 and ":30".
                    if ((curAppointVO.getEndTime() * 10) % 10 > 0) {
                        ((TextView) layout.findViewById(R.id.timeText_booked2)).setText(":30");
                    } else {
                        ((TextView) layout.findViewById(R.id.timeText_booked2)).setText(":00");
                    }
                }
                // INVISIBLE hides the image but keeps its space, so the text stays aligned; only
                // source 0 shows it.
                if (curAppointVO.source != 0) {
                    layout.findViewById(R.id.id_list_booked_image).setVisibility(INVISIBLE);
                }

                ((TextView) layout.findViewById(R.id.id_list_booked_start_time)).setText(""
                        + (int) curAppointVO.getBeginTime());
                if ((curAppointVO.getBeginTime() * 10) % 10 > 0) {
                    ((TextView) layout.findViewById(R.id.timeText_booked)).setText(":30");
                } else {
                    ((TextView) layout.findViewById(R.id.timeText_booked)).setText(":00");
                }
                ((TextView) layout.findViewById(R.id.id_list_booked_name)).setText(curAppointVO.custname);
                ((TextView) layout.findViewById(R.id.id_list_booked_tel)).setText(curAppointVO.custtel);
                ((TextView) layout.findViewById(R.id.id_list_booked_item)).setText(curAppointVO.item_name);
                // Status 2 shows the confirmed marker; any other status hides it.
                if (curAppointVO.status == 2) {
                    layout.findViewById(R.id.id_list_booked_confirmed).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.id_list_booked_confirmed).setVisibility(View.GONE);
                }

                layout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (modifyAppointListner != null) {
                            modifyAppointListner.onModifyClick(curAppointVO, itemEndTime, itemStartTime);
                        }
                    }
                });

                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 1);
                addView(layout, layoutParams);
                // Skips the covered entries: with half-hour steps, a 1.5-hour appointment at 10.0
                // consumes 10.0, 10.5 and 11.0, and the next row starts at 11.5.
                i += timeCountNeedLength;
            } else {
                LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.beanty_schedule_free_item, null);
                ((TextView) layout.findViewById(R.id.id_list_no_booking_time)).setText("" + (int) curTime);
                if (String.valueOf(curTime).contains(".0")) {
                    ((TextView) layout.findViewById(R.id.timeText)).setText(":00");
                } else {
                    if (String.valueOf(curTime).contains(".5")) {
                        ((TextView) layout.findViewById(R.id.timeText)).setText(":30");
                    }
                }

                //是今天并且时间满足系统时间或不是今天
                if ((isSelectToday && curTime >= systemHour) || !isSelectToday) {
                    // A current slot is tappable only if appTimes lists it; unlisted ones keep the
                    // default look and get no handler.
                    if (appTimes.contains(curTime)) {
                        layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (addAppointListner != null) {
                                    addAppointListner.onAddClick(curTime, itemEndTime, itemStartTime);
                                }
                            }
                        });
                    }
                } else {
                    // A past slot of today is grey and marked not bookable, with no handler.
                    layout.setBackgroundResource(R.color.grid_bg_color);
                    ((TextView) layout.findViewById(R.id.appoint_status_desc_id)).setText("不可预约");
                }

                // Full-width rows with a 1-pixel bottom gap act as separators.
                LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, 1);
                addView(layout, layoutParams);
                i++;
            }
        }
    }

    public void setModifyAppointListner(AppointListener.ModifyAppointListner modifyAppointListner) {
        this.modifyAppointListner = modifyAppointListner;
    }

    public void setAddAppointListner(AppointListener.AddAppointListner addAppointListner) {
        this.addAppointListner = addAppointListner;
    }

    /**
     * Statuses 1 to 3 arrive here as indexes 0 to 2; any other index throws
     * IndexOutOfBoundsException.
     */
    public int getitemColor(int i) {
        List<Integer> integers = new ArrayList<Integer>();
        integers.add(R.color.color1);
        integers.add(R.color.color2);
        integers.add(R.color.color3);
        return integers.get(i);
    }
}
