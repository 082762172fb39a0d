/*
 * Exercises the appointment screen for the manager and master roles against a stubbed schedule. A
 * manager's day loads per beautician, switches to a per-slot view and moves to other days of the
 * week strip. Tapping a booking opens a dialog whose actions send confirm, arrival, delete or
 * modify requests. Tapping a beautician opens a booking form, whose fields are filled from other
 * screens through answer. A master sees per-store totals and opens a store's day with no edit
 * actions. After a form finishes, each test returns to the day screen and waits for one more
 * schedule load.
 */
package com.syvaren.appoint;

import static com.syvaren.Screens.count;
import static com.syvaren.Screens.returnTo;
import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvaren.R;
import com.syvaren.activity.AddAppointActivity;
import com.syvaren.activity.AppointActivity;
import com.syvaren.activity.job.PriceListActivity;
import com.syvaren.activity.today.SelectCustomActivity;
import com.syvaren.apputil.DateUtil;
import com.syvaren.ui.activity.appointment.BookerActivity;
import com.syvaren.ui.activity.appointment.BossDetailActivity;
import com.syvaren.ui.activity.appointment.RemarkActivity;
import com.syvaren.ui.vo.appoint.DateInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Appointments by role, a booked slot's actions and booking, from AppointActivity. */
public class AppointActivityTest extends AppointCase {

    /**
     * Builds one booking for today, with usetime as the hour and the next hour, so "10:00:00"
     * gives "10-11". The time must start with two digits. extra is inserted raw after a comma, so
     * it must hold at least one valid member.
     */
    static String booking(String aid, String time, String name, String extra) {
        return "{\"aid\":\"" + aid + "\",\"a_time\":\"" + day(0, time) + "\",\"usetime\":\"" + time.substring(0, 2)
                + "-" + (Integer.parseInt(time.substring(0, 2)) + 1) + "\",\"custid\":\"7\",\"custname\":\"" + name
                + "\",\"custtel\":\"139\",\"item\":\"i1\",\"item_name\":\"Facial\",\"status\":1," + extra + "}";
    }

    /**
     * A second beautician who works 10 to 11, with two half-hour slots and no bookings. She is the
     * only one left in the later single-beautician reply.
     */
    static final String BEA = "{\"beautid\":\"b2\",\"beautname\":\"Bea\",\"start_time\":10,\"end_time\":11,"
            + "\"app_times\":[10,10.5],\"app_list\":[]}";

    /** Anna works 9 to 13 on leave 9 to 10, booked 10 to 11 (Lin) and 11 to 12 (Zhou, YML, confirmed). */
    static final String SCHEDULE = "[{\"beautid\":\"b1\",\"beautname\":\"Anna\",\"start_time\":9,\"end_time\":13,"
            + "\"appAttime\":\"9-10\",\"app_times\":[9,9.5,10,10.5,11,11.5,12,12.5],\"app_list\":["
            + booking("a2", "11:00:00", "Zhou", "\"source\":1,\"confirm_userId\":\"u1\"") + ","
            + booking("a1", "10:00:00", "Lin", "\"source\":0,\"message\":\"quiet\"") + "]}," + BEA + "]";

    @Test
    public void managerSeesTheStoreDayByBeauticianAndBySlot() throws Exception {
        final AppointActivity screen = managerDay();
        // The day load must carry the store id and today's date.
        assertSent("{\"storeid\":\"s1\",\"date\":\"" + day(0) + "\"}", backend.last("QUERY_SCHEDULE"));
        assertTrue(shows(screen, "Mia") && shows(screen, "丽人（东店）") && shows(screen, "Bea"));
        // Each hourly band of the 9 to 13 shift must be drawn, along with the booked service and
        // the customers.
        for (String text : new String[] {"9:00—10:00", "无预约", "10:00—11:00", "Facial", "11:00—12:00", "Zhou",
                "12:00—13:00", "2.0", "2"}) {
            assertTrue(text, shows(screen, text));
        }

        // Day chips are labelled prefix, newline, short date, so the tap text is rebuilt from
        // DateUtil's week list.
        DateInfoVO third = DateUtil.getOneWeekDateInfo().get(2);
        tap(screen, third.prefix + "\n" + third.shortDate);
        waitFor(() -> day(2).equals(sent("QUERY_SCHEDULE", "date")));

        // The toggle switches to the half-hour slot view, where the booked slot reads 10-11 from
        // its usetime.
        tap(screen, "切换");
        waitFor(() -> shows(screen, "9:30") && shows(screen, "暂无预约"));
        assertTrue(shows(screen, "13:00") && shows(screen, "10-11") && shows(screen, "Anna"));

        // A reply with only the second beautician shows that a day change rebuilds the slot view
        // instead of adding to it.
        give("QUERY_SCHEDULE.json", "[" + BEA + "]");
        DateInfoVO fourth = DateUtil.getOneWeekDateInfo().get(3);
        tap(screen, fourth.prefix + "\n" + fourth.shortDate);
        waitFor(() -> !shows(screen, "Anna") && shows(screen, "10:30"));
        assertFalse("slots of the day before are gone", shows(screen, "9:30"));
    }

    /**
     * Logs in as manager and stubs the schedule. It waits until the first booking is drawn and two
     * schedule loads have happened, so later counts start from a settled value.
     */
    AppointActivity managerDay() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_SCHEDULE.json", SCHEDULE);
        final AppointActivity screen = launch(AppointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointActivity.class));
        waitFor(() -> shows(screen, "Lin") && count("QUERY_SCHEDULE") == 2);
        settle();
        return screen;
    }

    /**
     * Root view of the latest dialog, so texts and buttons inside it can be found and tapped.
     */
    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void aBookedSlotIsConfirmedArrivedDeletedOrModified() throws Exception {
        final AppointActivity screen = managerDay();
        give("QUERY_COMFIRM_APPOINT.json", "{}");
        give("STORE_ARRIVAL.json", "{}");
        give("APPOINT_OPERATORE.json", "{}");

        // The booking dialog must show the start time, 1.0 hour for the 10-11 usetime, the phone,
        // the beautician, the service and the message.
        tap(screen, "Lin");
        for (String text : new String[] {DateUtil.getShortHourDate(day(0, "10:00:00")), "1.0小时", "139", "Anna",
                "Facial", "quiet"}) {
            assertNotNull(text, find(dialog(), text));
        }
        // Counting loads before confirming lets the wait detect the reload that follows a
        // successful confirm.
        final long loads = count("QUERY_SCHEDULE");
        Dialog booked = ShadowDialog.getLatestDialog();
        tap(dialog(), "确认预约");
        waitFor(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()) && count("QUERY_SCHEDULE") > loads);
        assertSent("{\"aid\":\"a1\"}", backend.last("QUERY_COMFIRM_APPOINT"));
        assertFalse(booked.isShowing());

        tap(screen, "Zhou");
        tap(dialog(), "确认到店");
        waitFor(() -> backend.last("STORE_ARRIVAL") != null);
        assertSent("{\"aid\":\"a2\"}", backend.last("STORE_ARRIVAL"));

        // Deleting the booking from source 1, which has a confirming user, is refused by toast.
        // The other booking is deleted with operation 2.
        tap(screen, "Zhou");
        tap(dialog(), "delete");
        assertEquals("预约不能删除", ShadowToast.getTextOfLatestToast());
        tap(screen, "Lin");
        tap(dialog(), "delete");
        waitFor(() -> backend.last("APPOINT_OPERATORE") != null);
        assertSent("{\"operation\":\"2\",\"aid\":\"a1\"}", backend.last("APPOINT_OPERATORE"));

        // Modify opens the form filled in from the booking. Finishing it unchanged resends every
        // field with operation 1 and usetime 1.0.
        tap(screen, "Lin");
        tap(dialog(), "modify");
        final AddAppointActivity form = next(AddAppointActivity.class);
        assertTrue(shows(form, day(0, "10:00:00")) && shows(form, "1.0小时") && shows(form, "quiet"));
        tap(form, "finish");
        waitFor(() -> form.isFinishing());
        assertSent("{\"operation\":\"1\",\"aid\":\"a1\",\"beautid\":\"b1\",\"a_time\":\"" + day(0, "10:00:00")
                + "\",\"usetime\":\"1.0\",\"item_id\":\"i1\",\"custname\":\"Lin\",\"custid\":\"7\",\"custtel\":\"139\","
                + "\"message\":\"quiet\"}", backend.last("APPOINT_OPERATORE"));
        final long before = count("QUERY_SCHEDULE");
        returnTo(screen, form);
        waitFor(() -> count("QUERY_SCHEDULE") > before);
    }

    /** Takes the screen the form asked for, which belongs to another job, and answers as that screen does. */
    static void answer(Activity form, Class<?> asked, String extra, int code, Intent data) {
        // Reads the next started intent and checks its target class and that its extras contain
        // the given fragment. It then delivers the result code and data to the form as that screen
        // would.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(asked.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getExtras().toString(), intent.getExtras().toString().contains(extra));
        shadowOf(form).receiveResult(intent, code, data);
    }

    static void pick(String item) {
        // Clicks a list item by its label; a label not in the list gives index -1.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
    }

    @Test
    public void managerBooksForABeauticianOutsideHerLeaveAndTheDayRefreshes() throws Exception {
        final AppointActivity screen = managerDay();
        give("APPOINT_OPERATORE.json", "{}");
        // Renaming one customer lets the wait tell the next day's reply from today's.
        give("QUERY_SCHEDULE.json", SCHEDULE.replace("Lin", "Lu"));
        DateInfoVO tomorrow = DateUtil.getOneWeekDateInfo().get(1);
        tap(screen, tomorrow.prefix + "\n" + tomorrow.shortDate);
        waitFor(() -> shows(screen, "Lu"));
        tap(screen, "Anna");
        final AddAppointActivity form = next(AddAppointActivity.class);
        // The form opens at the beautician's first slot on the chosen day.
        assertTrue("the first slot of the day", shows(form, day(1, "9:00:00")));
        // Finishing before a duration is set must be refused.
        tap(form, "finish");
        assertEquals("请选择花费时长", ShadowToast.getTextOfLatestToast());

        tap(form, "客户");
        answer(form, SelectCustomActivity.class, "req=1", 790,
                new Intent().putExtra("name", "Lin").putExtra("id", 7).putExtra("tel", "139"));
        tap(form, "联系电话");
        BookerActivity booker = next(BookerActivity.class);
        assertTrue(shows(booker, "Lin") && shows(booker, "139"));
        ((EditText) booker.findViewById(R.id.id_booker_tel_et)).setText("138");
        tap(booker, "save");
        returnTo(form, booker);
        tap(form, "项目");
        // The item screen's answer brings a 1.5 hour duration, which shows until a duration is
        // picked by hand.
        answer(form, PriceListActivity.class, "activity=AddAppointActivity", 830,
                new Intent().putExtra("item_name", "Massage").putExtra("item_time", "1.5").putExtra("item_id", "i2"));
        tap(form, "备注");
        RemarkActivity remark = next(RemarkActivity.class);
        ((EditText) remark.findViewById(R.id.id_remark_text)).setText("window seat");
        tap(remark, "save");
        returnTo(form, remark);
        assertTrue(shows(form, "Lin") && shows(form, "138") && shows(form, "Massage") && shows(form, "1.5小时")
                && shows(form, "window seat"));

        // A 1.0 hour booking at 9:00 lies wholly inside the 9-10 leave, so it is refused.
        tap(form, "用时");
        pick("1.0");
        tap(form, "finish");
        assertEquals("该美容师调休或请假,暂无法进行预约！", ShadowToast.getTextOfLatestToast());
        // 9:30 to 10:30 starts inside the leave and runs past it, so it must be refused too.
        tap(form, "预约时间");
        pick("9:30");
        // Clearing toasts first makes the next assertion see a new toast, not the identical one
        // from before.
        ShadowToast.reset();
        tap(form, "finish");
        assertEquals("a booking that starts in the leave and runs past it", "该美容师调休或请假,暂无法进行预约！",
                ShadowToast.getTextOfLatestToast());
        // 10:00 starts when the leave ends and is accepted. It sends exactly one create request,
        // with operation 0 and the hand-picked 1.0 hours instead of the item's 1.5.
        tap(form, "预约时间");
        pick("10:00");
        tap(form, "finish");
        waitFor(() -> form.isFinishing());
        assertEquals(1, count("APPOINT_OPERATORE"));
        assertSent("{\"beautid\":\"b1\",\"a_time\":\"" + day(1, "10:00:00") + "\",\"usetime\":\"1.0\","
                + "\"item_id\":\"i2\",\"custname\":\"Lin\",\"custid\":\"7\",\"custtel\":\"138\","
                + "\"message\":\"window seat\",\"operation\":\"0\"}", backend.last("APPOINT_OPERATORE"));
        final long before = count("QUERY_SCHEDULE");
        returnTo(screen, form);
        waitFor(() -> count("QUERY_SCHEDULE") > before);
    }

    @Test
    public void masterSeesHerStoresAndOpensOnesDay() throws Exception {
        loggedIn(MASTER);
        // Two stores' counts. The expected totals are 35 = 30 + 5 current and 14 = 12 + 2 weekly,
        // with (3) and (1) from the yml counts, shown beside each store's own figures.
        give("QUERY_ORG_APPOINT.json", "[{\"storeid\":\"s1\",\"storename\":\"东店\",\"cur_amount\":30,"
                + "\"week_amount\":12,\"month_amount\":40,\"cur_yml_amount\":3},{\"storeid\":\"s2\","
                + "\"storename\":\"西店\",\"cur_amount\":5,\"week_amount\":2,\"month_amount\":9,\"week_yml_amount\":1}]");
        give("QUERY_SCHEDULE.json", SCHEDULE);
        final AppointActivity screen = launch(AppointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointActivity.class));
        waitFor(() -> shows(screen, "西店"));
        for (String text : new String[] {"35", "(3)", "14", "(1)", "30", "12", "40", "9"}) {
            assertTrue(text, shows(screen, text));
        }

        // Opening a store loads its day with storeid s2. The detail screen has no booking entry,
        // and its booking dialog offers neither modify nor delete.
        tap(screen, "西店");
        final BossDetailActivity store = next(BossDetailActivity.class);
        waitFor(() -> shows(store, "Lin"));
        assertSent("{\"storeid\":\"s2\",\"date\":\"" + day(0) + "\"}", backend.last("QUERY_SCHEDULE"));
        assertTrue(shows(store, "西店") && shows(store, "Bea"));
        assertFalse("a master books nothing here", shows(store, "预约"));
        tap(store, "Lin");
        assertNotNull(find(dialog(), "Facial"));
        assertTrue(find(dialog(), "modify") == null && find(dialog(), "delete") == null);
    }

    @Test
    public void masterScrollsPastStoresWithoutBookingsToOnesWith() throws Exception {
        loggedIn(MASTER);
        StringBuilder stores = new StringBuilder();
        for (int i = 1; i <= 60; i++) {
            // Only stores 31 to 60 have yml bookings, i today and 10 × i this week, so store 60
            // should show (60) and (600).
            int booked = i > 30 ? i : 0;
            stores.append(i == 1 ? "[" : ",").append("{\"storeid\":\"s" + i + "\",\"storename\":\"店" + i + "\",\"cur_amount\":1,"
                    + "\"week_amount\":1,\"month_amount\":1,\"cur_yml_amount\":" + booked + ",\"week_yml_amount\":" + booked * 10 + "}");
        }
        give("QUERY_ORG_APPOINT.json", stores + "]");
        final AppointActivity screen = launch(AppointActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointActivity.class));
        waitFor(() -> shows(screen, "店1"));
        final ListView list = screen.findViewById(R.id.id_lb_booked_listview);
        // Rows are drawn only as they come into view, so the list scrolls by half its height on
        // each poll until store 60's row exists.
        waitFor(() -> {
            list.scrollListBy(list.getHeight() / 2);
            return shows(screen, "店60");
        });
        for (String text : new String[] {"(60)", "(600)"}) {
            assertTrue(text, shows(screen, text));
        }
    }
}
