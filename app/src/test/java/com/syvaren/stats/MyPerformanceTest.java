/*
 * Drives the personal performance screen as a consultant-type user. It loads the current day,
 * switches between the whole group and one staff member through the header popup, then moves to
 * week periods and steps back and forth. After each step it checks the last request the backend
 * received and the texts on screen. The staff choice and the period are kept independently, so
 * changing one must not reset the other.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.syvaren.R;
import com.syvaren.activity.job.PerformanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

/** My performance (PerformanceActivity): the figures of a period, for a consultant also of one staff member (GroupWindow). */
public class MyPerformanceTest extends StatsTestCase {

    @Test
    public void consultantReadsThePeriodForAllOrOneStaffMember() throws Exception {
        give("QUERY_PERFORMANCE.json", "[{\"type\":0,\"value\":1234.567,\"unit\":\"元\",\"value2\":\"80%\",\"unit2\":\"\"},"
                + "{\"type\":7,\"value\":3,\"unit\":\"单\",\"value2\":\"2\",\"unit2\":\"人\"}]");
        give("QUERY_GROUP_STAFF.json", "[{\"beautid\":7,\"beautname\":\"Lily\"},{\"beautid\":8,\"beautname\":\"Mia\"}]");
        login("S1206", "绩效");
        final Activity mine = Robolectric.buildActivity(PerformanceActivity.class).setup().get();
        // The yj line joins the type 7 row's value and value2 with their units; waiting for "3单
        // 2人" means the first answer has been drawn.
        waitFor(() -> texts(mine, R.id.id_performance_yj).equals("3单   2人"));

        // The screen opens on a single day: the start date read back here is today, and the end
        // date must equal it with no beautid sent.
        LocalDate today = LocalDate.parse(sent("QUERY_PERFORMANCE", "startDate"));
        assertEquals(today + " null", sent("QUERY_PERFORMANCE", "endDate", "beautid"));
        // The type 0 row is the personal figure: 1234.567 is shown with two decimals as 1234.57,
        // followed by its unit and its value2.
        assertEquals("绩效 1234.57元   80%", texts(mine, R.id.head_title, R.id.id_performance_my));

        mine.findViewById(R.id.head_more).performClick();
        // The staff popup is polled until both QUERY_GROUP_STAFF rows are in its list before one
        // is tapped.
        waitFor(() -> rows(popup().findViewById(R.id.window_listView)).size() == 2);
        tap(popup().findViewById(R.id.window_listView), "Mia");
        waitFor(() -> "8".equals(sent("QUERY_PERFORMANCE", "beautid")));
        assertEquals("Mia", texts(mine, R.id.id_performance_group_name));
        mine.findViewById(R.id.head_more).performClick();
        // window_all drops the staff choice: the next request carries beautid null and the name
        // label is hidden.
        popup().findViewById(R.id.window_all).performClick();
        waitFor(() -> sent("QUERY_PERFORMANCE", "beautid").equals("null"));
        assertEquals(View.GONE, mine.findViewById(R.id.id_performance_group_name).getVisibility());

        mine.findViewById(R.id.id_performance_date).performClick();
        choose("当周");
        // Weeks run Sunday to Saturday; previousOrSame keeps today if it is a Sunday and otherwise
        // steps back, so on a Wednesday the week starts three days earlier and ends at sunday + 6.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        waitFor(() -> sent("QUERY_PERFORMANCE", "startDate").equals(sunday.toString()));
        assertEquals(sunday.plusDays(6) + " 后一周", sent("QUERY_PERFORMANCE", "endDate") + " " + texts(mine, R.id.id_performance_after));
        mine.findViewById(R.id.id_performance_before).performClick();
        waitFor(() -> sent("QUERY_PERFORMANCE", "startDate").equals(sunday.minusDays(7).toString()));
        // Stepping back moves the start by exactly 7 days; the label shows that week with
        // zero-padded month and day, ending at sunday - 1, the day before the current week's
        // start.
        assertEquals(String.format("%02d月%02d日-%02d月%02d日", sunday.minusDays(7).getMonthValue(), sunday.minusDays(7).getDayOfMonth(),
                sunday.minusDays(1).getMonthValue(), sunday.minusDays(1).getDayOfMonth()), texts(mine, R.id.id_performance_date));
        // The earlier all-staff choice is still in force after the period change.
        assertEquals("null", sent("QUERY_PERFORMANCE", "beautid"));

        mine.findViewById(R.id.head_more).performClick();
        tap(popup().findViewById(R.id.window_listView), "Mia");
        waitFor(() -> "8".equals(sent("QUERY_PERFORMANCE", "beautid")));
        mine.findViewById(R.id.id_performance_after).performClick();
        // With a staff member chosen, stepping forward returns to the current week and keeps both
        // the sent beautid 8 and the shown name.
        waitFor(() -> sent("QUERY_PERFORMANCE", "startDate").equals(sunday.toString()));
        assertEquals("8 Mia", sent("QUERY_PERFORMANCE", "beautid") + " " + texts(mine, R.id.id_performance_group_name));
    }
}
