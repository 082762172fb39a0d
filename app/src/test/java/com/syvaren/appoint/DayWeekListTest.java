/*
 * Covers the store's day and week lists, which a manager opens from AppointActivity. The day list
 * is checked for its requested date, its groups and the reuse of its group headers. For the week
 * list, the tests check the Monday-to-Sunday range it requests, paging in blocks of 15 when
 * scrolled to the end, and stopping after a short page. They also check that picking another week
 * starts again from row 0. The last test shows that a failed request is reported in a toast and
 * hides the progress bar.
 */
package com.syvaren.appoint;

import static com.syvaren.Screens.count;
import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.syvaren.activity.AppointActivity;
import com.syvaren.apputil.DateUtil;
import com.syvaren.ui.activity.appointment.ManagerDayDetailActivity;
import com.syvaren.ui.activity.appointment.ManagerWeekDetailActivity;
import com.syvaren.ui.vo.appoint.DateInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** The store's day list and week list, which the manager opens from the appointment screen. */
public class DayWeekListTest extends AppointCase {

    /**
     * Builds comma-joined rows w{from} to w{to-1}, all on the given day at 10:00; rows(0, 8, 0)
     * and rows(8, 15, 1) give 15 rows, 8 today and 7 tomorrow.
     */
    static String rows(int from, int to, int day) {
        StringBuilder b = new StringBuilder();
        for (int i = from; i < to; i++) {
            b.append(b.length() == 0 ? "" : ",").append("{\"aid\":\"w").append(i).append("\",\"a_time\":\"")
                    .append(day(day, "10:00:00")).append("\",\"usetime\":\"9-10\",\"custname\":\"C").append(i)
                    .append("\",\"beautname\":\"Anna\"}");
        }
        return b.toString();
    }

    /**
     * Logs in as manager with an empty schedule and returns once the first schedule request has
     * been made.
     */
    AppointActivity managerScreen() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_SCHEDULE.json", "[]");
        final AppointActivity screen = launch(AppointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointActivity.class));
        waitFor(() -> backend.last("QUERY_SCHEDULE") != null);
        return screen;
    }

    @Test
    public void dayListOfThePickedDateGroupsTheStoresBookingsBySource() throws Exception {
        AppointActivity screen = managerScreen();
        give("BEAUTY_APPOINT_DAY_COMM.json", "[{\"beautid\":\"b1\",\"beautname\":\"Anna\",\"app_list\":["
                + "{\"usetime\":\"10-11\",\"custname\":\"Lin\",\"custtel\":\"139\",\"item_name\":\"Facial\"},"
                + "{\"usetime\":\"12-13\",\"custname\":\"Qian\"}]},"
                + "{\"beautid\":\"b2\",\"beautname\":\"Bea\",\"app_list\":[{\"usetime\":\"14-15\","
                + "\"custname\":\"Wu\"}]}]");
        DateInfoVO second = DateUtil.getOneWeekDateInfo().get(1);
        // Picking the second date-strip cell makes the day list open on tomorrow.
        tap(screen, second.prefix + "\n" + second.shortDate);
        tap(screen, "日预约");
        final ManagerDayDetailActivity day = next(ManagerDayDetailActivity.class);
        waitFor(() -> shows(day, "Wu"));

        // The manager's day list is keyed by storeid, not beautid.
        assertSent("{\"storeid\":\"s1\",\"date\":\"" + day(1) + "\"}", backend.last("BEAUTY_APPOINT_DAY_COMM"));
        // usetime "10-11" is shown as 10点-11点, and YML is shown with its empty-group text.
        for (String text : new String[] {"易预约/其他", "YML", "暂无预约", "Lin", "139", "Facial", "10点-11点", "Qian",
                "12点-13点", "Bea", "14点-15点"}) {
            assertTrue(text, shows(day, text));
        }
        // a header shown for the empty group and then reused for a group with bookings no longer says so
        ExpandableListView list = day.findViewById(android.R.id.list);
        // The header is the parent of the YML text, passed back in as the reusable view for group
        // 1.
        View header = (View) find(list, "YML").getParent();
        list.getExpandableListAdapter().getGroupView(1, true, header, list);
        assertNull(find(header, "暂无预约"));
    }

    @Test
    public void weekListPagesOnAtTheBottomAndMovesByWeek() throws Exception {
        AppointActivity screen = managerScreen();
        // 15 rows are exactly one fetchSize page, so reaching the end asks for more.
        give("BEAUTY_APPOINT_WEEK_COMM.json", "[" + rows(0, 8, 0) + "," + rows(8, 15, 1) + "]");
        tap(screen, "周预约");
        final ManagerWeekDetailActivity week = next(ManagerWeekDetailActivity.class);
        waitFor(() -> shows(week, "C0"));

        final Date monday = monday();
        String from = DateUtil.formatDate(monday, "yyyy-MM-dd HH:mm:ss");
        String to = DateUtil.formatDate(DateUtil.addDay(monday, 6), "yyyy-MM-dd HH:mm:ss");
        // The week runs from Monday to Monday plus 6 days, starting at row 0 with a page of 15,
        // all sent as strings.
        assertSent("{\"storeid\":\"s1\",\"startDate\":\"" + from + "\",\"endDate\":\"" + to
                + "\",\"firstRow\":\"0\",\"fetchSize\":\"15\"}", backend.last("BEAUTY_APPOINT_WEEK_COMM"));
        // The week title uses MM月dd日 for Monday, while the day groups use M月d日.
        assertTrue(shows(week, DateUtil.formatDate(monday, "MM月dd日")) && shows(week, "9点-10点"));
        assertTrue(shows(week, DateUtil.formatDate(DateUtil.getToday(), "M月d日")));

        // The next reply is two rows on the day after tomorrow, which forms a third group.
        give("BEAUTY_APPOINT_WEEK_COMM.json", "[" + rows(15, 17, 2) + "]");
        scrollToEnd(week);
        final ExpandableListView list = week.findViewById(android.R.id.list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // The next page starts at row 15, the number of rows already loaded.
        assertEquals("15", sent("BEAUTY_APPOINT_WEEK_COMM", "firstRow"));
        assertEquals(DateUtil.formatDate(DateUtil.addDay(DateUtil.getToday(), 2), "M月d日"),
                list.getExpandableListAdapter().getGroup(2));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
        // This page had 2 rows, fewer than 15, so scrolling again sends no request and the count
        // stays at 2.
        scrollToEnd(week);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a short page is the last", 2, count("BEAUTY_APPOINT_WEEK_COMM"));

        tap(week, "选择周");
        // Choosing week item 0 reloads from row 0 and replaces the rows; the reply still set is
        // the two-row page, so C15 shows and C0 is gone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shows(week, "C15") && !shows(week, "C0"));
        assertTrue(shows(week, "上周") && shows(week, DateUtil.formatDate(DateUtil.addDay(monday, -7), "MM月dd日")));
        assertEquals(DateUtil.formatDate(DateUtil.addDay(monday, -7), "yyyy-MM-dd HH:mm:ss"),
                sent("BEAUTY_APPOINT_WEEK_COMM", "startDate"));
        assertEquals("0", sent("BEAUTY_APPOINT_WEEK_COMM", "firstRow"));

        give("BEAUTY_APPOINT_WEEK_COMM.json", "[]");
        tap(week, "选择周");
        // With an empty reply, choosing item 2 leaves only the empty text.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> shows(week, "暂无预约"));
        assertFalse(shows(week, "C0"));
    }

    /** Monday of this week, the week's first day. */
    static Date monday() {
        Date day = DateUtil.getToday();
        Calendar c = Calendar.getInstance();
        // Steps back one day at a time until the calendar reads Monday, resetting it after each
        // step; on a Wednesday this takes two steps.
        for (c.setTime(day); c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY; c.setTime(day)) {
            day = DateUtil.addDay(day, -1);
        }
        return day;
    }

    /** Scrolls the list to its end and lets it come to rest, as a user's fling does. */
    static void scrollToEnd(ManagerWeekDetailActivity week) {
        ExpandableListView list = week.findViewById(android.R.id.list);
        // Scrolls three list heights, past the end of the content, then waits 100 ms for the list
        // to settle.
        list.scrollListBy(list.getHeight() * 3);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // The idle scroll state is delivered to the screen's listener directly, as a fling coming
        // to rest would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aListTheServerRefusesSaysWhy() throws Exception {
        loggedIn(MANAGER);
        // No reply is set for the day command, so the request fails.
        final ManagerDayDetailActivity day = launch(ManagerDayDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerDayDetailActivity.class)
                        .putExtra("curDate", day(0)));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no data for command BEAUTY_APPOINT_DAY_COMM", ShadowToast.getTextOfLatestToast());
        // After the failure, the progress bar is hidden.
        assertFalse(day.findViewById(com.syvaren.R.id.progress_bar).isShown());
    }
}
