/*
 * Builds one worker's day schedule as a grid of half-hour cells, three per row, from the start and
 * end hours, a map of appointments keyed by start time, and the list of bookable times. init pads
 * the cell array to whole rows, then walks it and starts a new horizontal row every third cell. A
 * free cell gets weight 1, while an appointment becomes one cell whose weight is the number of
 * half-hours it covers, split across rows when it overflows. Taps go to the add or modify
 * listener, together with the first and last bookable times saved by init.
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
import com.syvaren.ui.vo.appoint.BeautyInfoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @discription 美容师日排班表
 */
public class BeautyDayGridView extends LinearLayout {
    /**
     * Time value put in the padding cells that complete the last row; these cells are drawn with
     * empty text.
     */
    public static final int INVALID_TIME = -1;

    private Context context;

    private AppointListener.AddAppointListner addAppointListner;

    private AppointListener.ModifyAppointListner modifyAppointListner;
    /**
     * String form of the last entry of appTimes, set by init and passed to both listeners on every
     * tap.
     */
    private String itemEndTime;
    private String itemStartTime;

    public BeautyDayGridView(Context context) {
        this(context, null);
    }

    public BeautyDayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Removes every row; init only appends, so without this a second init stacks a new grid under
     * the old one.
     */
    public void clear() {
        removeAllViews();

    }

    /**
     * 每行3格，每格半小时
     *
     * @param appTimes       可预约的时间点
     * @param appointInfoMap 以开始时间为键的预约信息
     */
    public void init(BeautyInfoVO beautyInfoVO, Map<Double, BeautyAppointInfoVO> appointInfoMap, List<Double> appTimes,
                     boolean selectIsToday, Double systemHour) {
        // Number of half-hour cells in the working day, e.g. start 9 and end 17.5 give 17.
        double length = (beautyInfoVO.end_time - beautyInfoVO.start_time) * 2;
        // appTimes must not be empty, or get(size - 1) and get(0) throw.
        itemEndTime = String.valueOf(appTimes.get(appTimes.size() - 1));
        itemStartTime = String.valueOf(appTimes.get(0));
        double count = 0;
        // Cells needed to fill the last row: 17 cells leave 17 % 3 = 2, so count is 1 and the
        // array has 18 entries, six rows.
        if (length % 3 > 0) {
            count = 3 - length % 3;
        }
        double[] workTimes = new double[(int) (length + count)];
        double start = beautyInfoVO.start_time;
        double end = beautyInfoVO.end_time;
        int index = 0;
        // Fills the slot start times in half-hour steps (9.0, 9.5, ... 17.0); sums of halves are
        // exact in a double, so the values do not drift.
        for (double i = start; i < end; i += 0.5) {
            workTimes[index] = i;
            index += 1;
        }
        if (count > 0) {
            for (int i = index; i < index + count; i++) {
                workTimes[i] = INVALID_TIME;
            }
        }
        LayoutInflater mInflater = LayoutInflater.from(context);
        LinearLayout linear = null;
        // Cells of the current appointment still to draw; it holds hours right after the map
        // lookup and half-hour cells once the first piece is drawn.
        double timeCountNeedLength = 0.0;
        // Kept across iterations, so a piece continued on the next row still knows which
        // appointment it belongs to.
        BeautyAppointInfoVO curAppointVO = null;
        // i is a double; with appointment lengths in half-hour steps it advances by whole cells,
        // so i % 3 == 0 marks the first cell of a row.
        for (double i = 0, len = workTimes.length; i < len; ) {
            if (i % 3 == 0) {
                linear = new LinearLayout(context);
                linear.setOrientation(LinearLayout.HORIZONTAL);
                // Zero height with weight 1 gives every row the same height.
                addView(linear, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            }

            double curTime = workTimes[(int) i];
            // An appointment continued from the previous row fills at most the rest of this row,
            // e.g. 3 cells needed with 3 free draws a 3-wide piece and clears the counter.
            if (timeCountNeedLength > 0) {
                double remainLength = (3 - (i % 3));
                if (timeCountNeedLength > remainLength) {
                    timeCountNeedLength -= remainLength;
                } else {
                    remainLength = timeCountNeedLength;
                    timeCountNeedLength = 0;
                }
                addSelectColumn(linear, mInflater, remainLength, curAppointVO);
                i += remainLength;
                continue;
            }

            // The boxed lookup uses Double.equals, so map keys must match the slot values exactly,
            // e.g. 10.0.
            curAppointVO = appointInfoMap.get(curTime);
            if (curAppointVO != null) {
                timeCountNeedLength = curAppointVO.getTimeLength();
            }

            // Free slot, or an appointment of zero length, which is drawn as a free cell.
            if (curAppointVO == null || timeCountNeedLength == 0) {
                LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.beauty_day_free_item, null);
                // Slot earlier than systemHour; padding cells hold -1, so they land here whenever
                // systemHour is not negative, and this is the only place they are blanked.
                if (curTime < systemHour) {
                    if (curTime == INVALID_TIME) {
                        ((TextView) layout.findViewById(R.id.id_content_text)).setText("");
                        ((TextView) layout.findViewById(R.id.timeText)).setText("");
                        ((TextView) layout.findViewById(R.id.id_date_text)).setText("");
                    } else {
                        // A past slot of today is grey and not bookable, whatever appTimes says.
                        if (selectIsToday) {
                            layout.setBackgroundResource(R.color.grid_bg_color);
                            ((TextView) layout.findViewById(R.id.id_content_text)).setText("" + (int) workTimes[(int) i]);
                            // String.valueOf of a whole or half value ends in ".0" or ".5", which
                            // selects the minutes suffix; the hour text is the integer part.
                            if (String.valueOf(curTime).contains(".0")) {
                                ((TextView) layout.findViewById(R.id.timeText)).setText(":00");
                            } else {
                                if (String.valueOf(curTime).contains(".5")) {
                                    ((TextView) layout.findViewById(R.id.timeText)).setText(":30");
                                }
                            }
                            ((TextView) layout.findViewById(R.id.id_date_text)).setText("不可预约");
                        } else {
                            ((TextView) layout.findViewById(R.id.id_content_text)).setText("" + (int) workTimes[(int) i]);
                            if (String.valueOf(curTime).contains(".0")) {
                                ((TextView) layout.findViewById(R.id.timeText)).setText(":00");
                            } else {
                                if (String.valueOf(curTime).contains(".5")) {
                                    ((TextView) layout.findViewById(R.id.timeText)).setText(":30");
                                }
                            }

                            // On another day an earlier hour still counts as bookable if appTimes
                            // lists it.
                            if (appTimes.contains(curTime)) {
                                ((TextView) layout.findViewById(R.id.id_date_text)).setText("可预约");
                            } else {
                                layout.setBackgroundResource(R.color.grid_bg_color);
                                ((TextView) layout.findViewById(R.id.id_date_text)).setText("不可预约");
                            }
                        }

                    }
                } else {
                    // Slot at or after systemHour: bookable exactly when appTimes lists it,
                    // otherwise grey.
                    if (appTimes.contains(curTime)) {
                        ((TextView) layout.findViewById(R.id.id_content_text)).setText("" + (int) workTimes[(int) i]);
                        if (String.valueOf(curTime).contains(".0")) {
                            ((TextView) layout.findViewById(R.id.timeText)).setText(":00");
                        } else {
                            if (String.valueOf(curTime).contains(".5")) {
                                ((TextView) layout.findViewById(R.id.timeText)).setText(":30");
                            }
                        }
                        ((TextView) layout.findViewById(R.id.id_date_text)).setText("可预约");
                    } else {
                        layout.setBackgroundResource(R.color.grid_bg_color);
                        ((TextView) layout.findViewById(R.id.id_content_text)).setText("" + (int) workTimes[(int) i]);
                        if (String.valueOf(curTime).contains(".0")) {
                            ((TextView) layout.findViewById(R.id.timeText)).setText(":00");
                        } else {
                            if (String.valueOf(curTime).contains(".5")) {
                                ((TextView) layout.findViewById(R.id.timeText)).setText(":30");
                            }
                        }
                        ((TextView) layout.findViewById(R.id.id_date_text)).setText("不可预约");
                    }
                }

                // Equivalent to !selectIsToday || curTime >= systemHour, so a past slot of today
                // never gets a click handler even when appTimes lists it.
                if ((selectIsToday && curTime >= systemHour) || !selectIsToday) {
                    if (appTimes.contains(curTime)) {
                        layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (addAppointListner != null) {
                                    // The listener is read at tap time, so one set after init
                                    // still receives taps.
                                    addAppointListner.onAddClick(curTime, itemEndTime, itemStartTime);
                                }
                            }
                        });
                    }
                }
                // Zero width with weight 1 makes each free cell a third of the row; the 1-pixel
                // right and bottom margins leave gaps that act as grid lines.
                LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                layoutParams.setMargins(0, 0, 1, 1);
                linear.addView(layout, layoutParams);
                i++;
            } else {
                // 预约时长以小时计，换算成半小时格数，超出本行的部分留到下一行
                double remainLength = (3 - (i % 3));
                // Example: a 2-hour appointment on the third cell of a row needs 4 cells with 1
                // left, so a 1-wide piece is drawn and 3 cells carry to the next row.
                if (timeCountNeedLength * 2 > remainLength) {
                    timeCountNeedLength = timeCountNeedLength * 2 - remainLength;
                } else {
                    // The appointment fits in this row and is drawn whole, e.g. 1 hour as 2 cells.
                    remainLength = timeCountNeedLength * 2;
                    timeCountNeedLength = 0;
                }
                addSelectColumn(linear, mInflater, remainLength, curAppointVO);
                i += remainLength;
            }
        }
    }

    /**
     * Any fractional part reads as half past: 9.5 gives 95 % 10 = 5, so "9:30", and 14.0 gives
     * "14:00".
     */
    public String getBeginTimeFormat(BeautyAppointInfoVO curAppointVO) {
        if ((curAppointVO.getBeginTime() * 10) % 10 > 0) {
            return (String.valueOf((int) curAppointVO.getBeginTime() + ":30"));
        } else {
            return (String.valueOf((int) curAppointVO.getBeginTime() + ":00"));
        }
    }

    /**
     * Applies the same rule as getBeginTimeFormat to the end time.
     */
    public String getEndTimeFormat(BeautyAppointInfoVO curAppointVO) {
        if ((curAppointVO.getEndTime() * 10) % 10 > 0) {
            return (String.valueOf((int) curAppointVO.getEndTime() + ":30"));
        } else {
            return (String.valueOf((int) curAppointVO.getEndTime() + ":00"));
        }
    }

    /**
     * Draws one piece of an appointment spanning remainLength cells; every piece of a split
     * appointment shows the same name and full time range and opens the same appointment.
     */
    public void addSelectColumn(LinearLayout linear, LayoutInflater mInflater, double remainLength, final BeautyAppointInfoVO curAppointVO) {
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.beauty_day_select_item, null);
        ((TextView) layout.findViewById(R.id.id_booked_name)).setText(curAppointVO.custname);
        ((TextView) layout.findViewById(R.id.id_booked_time)).
                setText(getBeginTimeFormat(curAppointVO) + "—" + getEndTimeFormat(curAppointVO));

        // Status 1 to 3 picks one of three colours; any other status makes getitemColor throw.
        layout.setBackgroundResource(getitemColor(curAppointVO.status - 1));
        // Source 0 shows the id_booked_is_yi view; for other sources it keeps the visibility set
        // in the layout.
        if (curAppointVO.source == 0) {
            layout.findViewById(R.id.id_booked_is_yi).setVisibility(VISIBLE);
        }
        // Status 2 shows the confirmed marker, and every other status hides it.
        if (curAppointVO.status == 2) {
            layout.findViewById(R.id.id_booked_confirmed).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.id_booked_confirmed).setVisibility(View.GONE);
        }
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifyAppointListner != null) {
                    modifyAppointListner.onModifyClick(curAppointVO, itemEndTime, itemStartTime);
                }
            }
        });
        // The weight is the cell count rounded up by getInt, so the piece is as wide as that many
        // free cells.
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, getInt(remainLength));
        layoutParams.setMargins(0, 0, 1, 1);
        linear.addView(layout, layoutParams);
    }

    /**
     * Indexes 0, 1 and 2 map to color1, color2 and color3; any other index throws
     * IndexOutOfBoundsException.
     */
    public int getitemColor(int i) {
        List<Integer> integers = new ArrayList<Integer>();
        integers.add(R.color.color1);
        integers.add(R.color.color2);
        integers.add(R.color.color3);
        return integers.get(i);
    }

    /**
     * Rounds any fractional part up: 1.5 gives 2, and 2.0 stays 2.
     */
    public int getInt(double timeLength) {
        int count = 0;
        if ((timeLength * 10) % 10 > 0) {
            count = (int) timeLength + 1;
        } else {
            count = (int) timeLength;
        }
        return count;
    }

    /**
     * Receives taps on bookable free cells; with null, those taps do nothing.
     */
    public void setAddAppointListner(AppointListener.AddAppointListner addAppointListner) {
        this.addAppointListner = addAppointListner;
    }

    public void setModifyAppointListner(AppointListener.ModifyAppointListner modifyAppointListner) {
        this.modifyAppointListner = modifyAppointListner;
    }
}
