/*
 * Follows a logged-in beautician through her own screens, checking what each screen sends and
 * shows. IndexActivity loads today's schedule, and a tap on the date strip reloads it for tomorrow
 * from the DAY fixture. A free cell of the grid opens the booking form with the day's hours, and
 * tapping a booking leads to an arrival confirmation. The second test opens the day and week
 * detail screens directly. Both tests check that the requests are keyed by her beautid b1.
 */
package com.syvaren.appoint;

import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaren.R;
import com.syvaren.activity.AddAppointActivity;
import com.syvaren.apputil.DateUtil;
import com.syvaren.ui.activity.appointment.BeautyDayDetailActivity;
import com.syvaren.ui.activity.appointment.BeautyWeekDetailActivity;
import com.syvaren.ui.activity.appointment.IndexActivity;
import com.syvaren.ui.vo.appoint.DateInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A beautician's own day: the grid and list of her schedule, and her day and week lists. */
public class BeautyDayTest extends AppointCase {

    /**
     * One beautician working from 9 to 12 in half-hour slots, with a single booking tomorrow at
     * 10:00 that runs from 10 to 11; day(1, ...) is evaluated once, when the class loads.
     */
    static final String DAY = "[{\"beautid\":\"b1\",\"beautname\":\"Anna\",\"start_time\":9,\"end_time\":12,"
            + "\"app_times\":[9,9.5,10,10.5,11,11.5],\"app_list\":[{\"aid\":\"a1\",\"a_time\":\"" + day(1, "10:00:00")
            + "\",\"usetime\":\"10-11\",\"custname\":\"Lin\",\"custtel\":\"139\",\"item_name\":\"Facial\","
            + "\"source\":0,\"status\":1}]}]";

    @Test
    public void beauticianBooksAFreeSlotOfHerDayAndConfirmsAnArrival() throws Exception {
        loggedIn(BEAUTICIAN);
        give("QUERY_SCHEDULE.json", "[]");
        final IndexActivity screen = launch(IndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        // With an empty schedule, two toasts are expected on start; the later one is the
        // empty-schedule message.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("时间表为空！", ShadowToast.getTextOfLatestToast());
        // The first load asks for today, keyed by the logged-in user's beautid.
        assertSent("{\"beautid\":\"b1\",\"date\":\"" + day(0) + "\"}", backend.last("QUERY_SCHEDULE"));

        give("QUERY_SCHEDULE.json", DAY);
        give("STORE_ARRIVAL.json", "{}");
        DateInfoVO tomorrow = DateUtil.getOneWeekDateInfo().get(1);
        // A date-strip cell shows its prefix and short date on two lines, so the text to tap joins
        // them with a newline.
        tap(screen, tomorrow.prefix + "\n" + tomorrow.shortDate);
        waitFor(() -> shows(screen, "Lin"));
        ViewGroup grid = screen.findViewById(R.id.id_linear_layout);
        // Slots start at 9 in half-hour steps, so child 1 of the first row is the 9:30 cell.
        View nineThirty = ((ViewGroup) grid.getChildAt(0)).getChildAt(1);
        assertEquals("可预约", ((TextView) nineThirty.findViewById(R.id.id_date_text)).getText().toString());
        assertTrue(shows(screen, "10:00—11:00"));

        nineThirty.performClick();
        AddAppointActivity form = next(AddAppointActivity.class);
        assertTrue(shows(form, day(1, "9:30:00")));
        // The day's bounds travel as strings: 9 becomes "9.0", and the end is 11.5, the last entry
        // of app_times rather than end_time 12.
        assertEquals("9.0", form.getIntent().getStringExtra("itemStartTime"));
        assertEquals("11.5", form.getIntent().getStringExtra("itemEndTime"));

        // Tapping the customer's name opens the booking's dialog, and its confirm button sends the
        // booking's aid.
        tap(screen, "Lin");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认预约");
        waitFor(() -> ShadowToast.showedToast("确认成功"));
        assertSent("{\"aid\":\"a1\"}", backend.last("STORE_ARRIVAL"));

        // 切换 switches from the grid to the list, which shows the item, the phone number and the
        // minute part of the time.
        tap(screen, "切换");
        assertTrue(!grid.isShown() && shows(screen, "Facial") && shows(screen, "139") && shows(screen, ":30"));
    }

    @Test
    public void beauticianReadsHerDayAndWeekLists() throws Exception {
        loggedIn(BEAUTICIAN);
        give("BEAUTY_APPOINT_DAY_COMM.json", DAY);
        final BeautyDayDetailActivity day = launch(BeautyDayDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeautyDayDetailActivity.class)
                        .putExtra("curDate", day(1)));
        waitFor(() -> shows(day, "Lin"));
        assertSent("{\"beautid\":\"b1\",\"date\":\"" + day(1) + "\"}", backend.last("BEAUTY_APPOINT_DAY_COMM"));
        // Besides the booking, the day list shows a YML group with its empty-group text.
        assertTrue(shows(day, "10.0") && shows(day, "Facial") && shows(day, "YML") && shows(day, "暂无预约"));

        // The week command takes only the app_list array: the substring runs from "[{\"aid" and
        // drops the last two characters "}]", leaving [{...,"status":1}].
        give("BEAUTY_APPOINT_WEEK_COMM.json", DAY.substring(DAY.indexOf("[{\"aid"), DAY.length() - 2));
        final BeautyWeekDetailActivity week = launch(BeautyWeekDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeautyWeekDetailActivity.class));
        waitFor(() -> shows(week, "Lin"));
        assertEquals("b1", sent("BEAUTY_APPOINT_WEEK_COMM", "beautid"));
        // The week starts on this week's Monday, computed the same way as in DayWeekListTest.
        assertEquals(DateUtil.formatDate(DayWeekListTest.monday(), "yyyy-MM-dd HH:mm:ss"),
                sent("BEAUTY_APPOINT_WEEK_COMM", "startDate"));
        // Tomorrow's booking appears under a group header in M月d日 form.
        assertTrue(shows(week, DateUtil.formatDate(DateUtil.addDay(DateUtil.getToday(), 1), "M月d日")));
    }
}
