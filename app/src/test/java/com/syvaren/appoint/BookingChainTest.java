/*
 * Walks the beautician's booking form from a hand-made slot through its chain of screens. Choosing
 * an item goes from the item classes screen to an item screen, whose choice passes back through
 * the classes screen to the form. The booker screen adds the customer's name and phone. The test
 * then checks the datamap the form sends. The other tests cover the two-pane item screen, where
 * tapping a class replaces the item list, and TimeActivity's leave and rest ranges. Those ranges
 * are picked either with date and time dialogs or with a whole-day radio choice.
 */
package com.syvaren.appoint;

import static com.syvaren.Screens.returnTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;

import com.syvaren.R;
import com.syvaren.activity.TimeActivity;
import com.syvaren.apputil.DateUtil;
import com.syvaren.constant.AppointOperatorTypeConstant;
import com.syvaren.ui.activity.appointment.BookerActivity;
import com.syvaren.ui.activity.appointment.BookingActivity;
import com.syvaren.ui.activity.appointment.ItemActivity;
import com.syvaren.ui.activity.appointment.ItemClassActivity;
import com.syvaren.ui.activity.appointment.ItemInfoActivity;
import com.syvaren.ui.vo.appoint.BeautyAppointInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader-based booking form with its item class and item screens, the two-pane item screen, leave ranges. */
public class BookingChainTest extends AppointCase {

    /**
     * Two item classes, each with its items; only i1 carries totaltimes.
     */
    static final String CLASSES = "[{\"classid\":\"c1\",\"classname\":\"面部\",\"list\":[{\"itemid\":\"i1\","
            + "\"itemname\":\"补水\",\"totaltimes\":\"10\"},{\"itemid\":\"i2\",\"itemname\":\"美白\"}]},"
            + "{\"classid\":\"c2\",\"classname\":\"身体\",\"list\":[{\"itemid\":\"i3\",\"itemname\":\"推拿\"}]}]";

    /** Presses a dialog's OK button; the dialog reports it through the main looper. */
    static void ok(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the next step would still see the value from before the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void beauticianBooksThroughTheItemClassesAndTheBookerScreen() throws Exception {
        loggedIn(BEAUTICIAN);
        give("ITEM_CLASS.json", CLASSES);
        give("APPOINT_OPERATORE_COMM.json", "{}");
        // The slot the form books: a beautician and a start time tomorrow at 10:00.
        BeautyAppointInfoVO slot = new BeautyAppointInfoVO();
        slot.beautyid = "b1";
        slot.beautyname = "Anna";
        slot.a_time = day(1, "10:00:00");
        final BookingActivity form = launch(BookingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookingActivity.class).putExtra("infoVO", slot)
                        .putExtra("type", AppointOperatorTypeConstant.BEAUTY_ADD.id));
        // The header shows the short hour form of a_time and the beautician's name.
        assertTrue(shows(form, DateUtil.getShortHourDate(slot.a_time)) && shows(form, "Anna"));

        // Validation checks the duration first, and only once that is set does it ask for an item
        // or a note.
        tap(form, "finish");
        assertEquals("请选择花费时长", ShadowToast.getTextOfLatestToast());
        tap(form, "项目耗时");
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(hours).getView()).setValue(2);
        ok(hours);
        tap(form, "finish");
        assertEquals("请选择项目或填写备注说明", ShadowToast.getTextOfLatestToast());

        tap(form, "项目");
        final ItemClassActivity classes = next(ItemClassActivity.class);
        waitFor(() -> shows(classes, "身体"));
        // The class list is requested for the slot's beautician.
        assertSent("{\"beautid\":\"b1\"}", backend.last("ITEM_CLASS"));
        tap(classes, "面部");
        ItemInfoActivity items = next(ItemInfoActivity.class);
        tap(items, "确定");
        // Confirming with no item ticked only toasts and stays on the screen.
        assertEquals("亲，还没选择项目哟", ShadowToast.getTextOfLatestToast());
        tap(items, "补水");
        tap(items, "确定");
        // The item screen's choice goes back to the classes screen, which finishes and hands the
        // choice on to the form.
        returnTo(classes, items);
        assertTrue(classes.isFinishing());
        returnTo(form, classes);

        tap(form, "预约人");
        BookerActivity booker = next(BookerActivity.class);
        ((EditText) booker.findViewById(R.id.id_booker_name_et)).setText("Lin");
        ((EditText) booker.findViewById(R.id.id_booker_tel_et)).setText("139");
        tap(booker, "save");
        returnTo(form, booker);
        // The form now holds the item, the duration and the booker it was given.
        assertTrue(shows(form, "补水") && shows(form, "2.0小时") && shows(form, "Lin") && shows(form, "139"));

        tap(form, "finish");
        waitFor(() -> form.isFinishing());
        // The form finishes with result code 110 once the send has been made.
        assertEquals(110, shadowOf(form).getResultCode());
        // Every value is sent as a string, including usetime "2.0" and operation "0"; item_id is
        // the id of the ticked item, i1.
        assertSent("{\"beautid\":\"b1\",\"a_time\":\"" + slot.a_time + "\",\"usetime\":\"2.0\",\"item_id\":\"i1\","
                + "\"custname\":\"Lin\",\"custtel\":\"139\",\"operation\":\"0\"}",
                backend.last("APPOINT_OPERATORE_COMM"));
        // The token travels as a separate request field, not inside the datamap.
        assertEquals("token-1", backend.last("APPOINT_OPERATORE_COMM").fields.get("token"));
    }

    @Test
    public void itemScreenShowsTheItemsOfTheTappedClass() throws Exception {
        loggedIn(BEAUTICIAN);
        give("ITEM_CLASS_COMM.json", CLASSES);
        final ItemActivity screen = launch(ItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemActivity.class));
        waitFor(() -> shows(screen, "身体"));
        // Keyed by the user's beautid, like the class list of the booking chain.
        assertSent("{\"beautid\":\"b1\"}", backend.last("ITEM_CLASS_COMM"));
        tap(screen, "面部");
        waitFor(() -> shows(screen, "美白"));
        tap(screen, "身体");
        // A tap on another class replaces the item list, so 美白 of 面部 is gone once 推拿 of 身体 shows.
        waitFor(() -> shows(screen, "推拿") && !shows(screen, "美白"));
    }

    @Test
    public void leaveRangeIsPickedByDateAndTimeOrByHalfDay() throws Exception {
        loggedIn(BEAUTICIAN);
        TimeActivity time = launch(TimeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TimeActivity.class).putExtra("type", 1).putExtra("timeType", 0));
        assertTrue(shows(time, "请假"));
        tap(time, "确定");
        // Pressing OK before anything is picked only toasts.
        assertEquals("请正确选择日期和时间", ShadowToast.getTextOfLatestToast());
        time.findViewById(R.id.date1).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 0, 5);
        ok(ShadowDialog.getLatestDialog());
        time.findViewById(R.id.time1).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 5);
        ok(ShadowDialog.getLatestDialog());
        time.findViewById(R.id.date2).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2027, 0, 6);
        ok(ShadowDialog.getLatestDialog());
        time.findViewById(R.id.time2).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 30);
        ok(ShadowDialog.getLatestDialog());
        tap(time, "确定");
        // Result code 3 carries the range in timeFirst and timeSecord, with type taken from
        // timeType.
        assertEquals(3, shadowOf(time).getResultCode());
        Intent range = shadowOf(time).getResultIntent();
        assertEquals("2027-01-05 09:05:00", range.getStringExtra("timeFirst"));
        assertEquals("2027-01-06 18:30:00", range.getStringExtra("timeSecord"));
        assertEquals(0, range.getIntExtra("type", -1));

        String today = DateUtil.formatDate(DateUtil.getToday(), "yyyy-MM-dd");
        TimeActivity halfDay = launch(TimeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TimeActivity.class).putExtra("type", 2).putExtra("timeType", 1)
                .putExtra("timeFirst", today + " 12:00:00").putExtra("timeSecord", "x"));
        assertTrue(shows(halfDay, "休息") && ((RadioButton) halfDay.findViewById(R.id.date4)).isChecked());
        // 全天 makes the range run from today's midnight to the next day's midnight.
        tap(halfDay, "全天");
        tap(halfDay, "确定");
        range = shadowOf(halfDay).getResultIntent();
        assertEquals(today + " 00:00:00", range.getStringExtra("timeFirst"));
        assertEquals(DateUtil.formatDate(DateUtil.addDay(DateUtil.getToday(), 1), "yyyy-MM-dd") + " 00:00:00",
                range.getStringExtra("timeSecord"));
        // The result's type echoes timeType 1.
        assertEquals(1, range.getIntExtra("type", -1));
    }
}
