/*
 * Drives the target screens through Robolectric against canned backend replies. Each test
 * registers replies with give, builds an activity, waits for its asynchronous load, then taps
 * views and checks toasts, rows and the JSON the screen posted. A screen opened by a tap is
 * followed with next, which takes the oldest queued start, checks its class and builds that
 * activity from the same intent. Dates are entered through pickDate and numbers through
 * enterValue. Both idle the main looper so posted callbacks have run before the next assertion.
 */
package com.syvaren.job;

import static com.syvaren.Screens.count;
import static com.syvaren.Screens.got;
import static com.syvaren.Screens.json;
import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.job.target.FinishTargetActivity;
import com.syvaren.activity.job.target.TargetActivity;
import com.syvaren.activity.job.target.TargetListActivity;
import com.syvaren.activity.job.target.TargetTypeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Targets: the list, setting one up with its types, and the day's progress entered from the report editor. */
public class TargetsTest extends AppTestCase {

    /**
     * Detail reply with one type at 3000 of a 5000 target, so its completion reads 60.0%. The
     * start date is left as %s so the report-editor test can put in a slash-separated date that
     * the screen fails to parse.
     */
    static final String DETAIL = "{\"targetname\":\"三月\",\"startdate\":\"%s\",\"enddate\":\"2024-03-31\",\"list\":["
            + "{\"type\":1,\"typename\":\"业绩\",\"targetvalue\":5000,\"finishvalue\":3000}]}";

    @Test
    public void managerSetsUpATargetFromTheList() throws Exception {
        loggedIn(user("S1205"));
        // The three ranges are chosen against the current day: one spans it, one lies wholly in
        // the past and one wholly in the future. In order they map to the three state labels
        // asserted below.
        give("QUERY_TARGET_LIST.json", "[{\"tid\":\"t1\",\"targetname\":\"全年\",\"startdate\":\"2000-01-01\",\"enddate\":\"2099-12-31\"},"
                + "{\"tid\":\"t2\",\"targetname\":\"旧目标\",\"startdate\":\"2020-01-01\",\"enddate\":\"2020-01-31\"},"
                + "{\"tid\":\"t3\",\"targetname\":\"远期\",\"startdate\":\"2099-01-01\",\"enddate\":\"2099-03-31\"}]");
        give("QUERY_TARGET_TYPE.json", "[{\"id\":1,\"codename\":\"业绩\"},{\"id\":2,\"codename\":\"客流\"},{\"id\":-1,\"codename\":\"自定义\"}]");
        give("SAVE_TARGET.json", "{}");
        TargetListActivity targets = Robolectric.buildActivity(TargetListActivity.class).setup().get();
        ListView list = targets.findViewById(R.id.id_xlistView);
        // The list fills asynchronously, so its rows are only read once all three replies are in
        // the adapter.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("进行中", text(list.getAdapter().getView(0, null, list), R.id.id_job_target_state));
        assertEquals("已结束", text(list.getAdapter().getView(1, null, list), R.id.id_job_target_state));
        assertEquals("未开始", text(list.getAdapter().getView(2, null, list), R.id.id_job_target_state));

        // The list header button opens an empty TargetActivity, with no tid in its saved JSON
        // later.
        targets.findViewById(R.id.head_more).performClick();
        ActivityController<TargetActivity> edit = next(TargetActivity.class);
        TargetActivity target = edit.get();
        // Saving with every field empty stops at the name check first, which is the toast expected
        // here.
        target.findViewById(R.id.head_more).performClick();
        assertEquals("请输入目标名称", ShadowToast.getTextOfLatestToast());
        ((EditText) target.findViewById(R.id.id_target_name)).setText("三月");
        // DatePickerDialog months are zero-based, so month 2 is saved as month 03 in the posted
        // JSON.
        pickDate(target, R.id.id_target_startdate, 2024, 2, 1);
        pickDate(target, R.id.id_target_enddate, 2024, 2, 31);

        target.findViewById(R.id.id_target_type).performClick();
        TargetTypeActivity types = next(TargetTypeActivity.class).get();
        ListView typeList = types.findViewById(R.id.id_listView);
        waitFor(() -> typeList.getAdapter().getCount() == 3);
        ((CheckBox) typeList.getAdapter().getView(0, null, typeList).findViewById(R.id.id_target_type_checkbox)).performClick();
        types.findViewById(R.id.head_more).performClick();
        // The type screen is never finished through its controller. Pausing and resuming the edit
        // screen runs its resume path, and only after that is the chosen list expected to hold the
        // one ticked type.
        edit.pause().resume();
        ListView chosen = target.findViewById(R.id.id_listView);
        assertEquals(1, chosen.getAdapter().getCount());
        target.findViewById(R.id.head_more).performClick();
        // Once a type is chosen but has no value, saving names that type in the missing-value
        // toast.
        assertEquals("请输入业绩的目标值", ShadowToast.getTextOfLatestToast());
        // Tapping the chosen row opens the value dialog that enterValue fills.
        chosen.performItemClick(null, 0, 0);
        enterValue("5000");
        // The entered value comes back as a double, so 5000 is shown as 5000.0.
        assertEquals("目标值  5000.0", text(chosen.getAdapter().getView(0, null, chosen), android.R.id.text2));

        target.findViewById(R.id.head_more).performClick();
        waitFor(target::isFinishing);
        // A new target is posted without a tid, and values go out as doubles with finishvalue
        // starting at 0.0.
        assertEquals(json("{\"targetname\":\"三月\",\"startdate\":\"2024-03-01\",\"enddate\":\"2024-03-31\","
                + "\"list\":[{\"type\":1,\"typename\":\"业绩\",\"targetvalue\":5000.0,\"finishvalue\":0.0}]}"), got("SAVE_TARGET"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void targetIsChangedAndDeletedFromItsRow() throws Exception {
        loggedIn(user("S1205"));
        give("QUERY_TARGET_LIST.json", "[{\"tid\":\"t1\",\"targetname\":\"三月\",\"startdate\":\"2024-03-01\",\"enddate\":\"2024-03-31\"}]");
        give("QUERY_TARGET_DETAIL.json", String.format(DETAIL, "2024-03-01"));
        give("DELETE_TARGET.json", "{}");
        give("SAVE_TARGET.json", "{}");
        TargetListActivity targets = Robolectric.buildActivity(TargetListActivity.class).setup().get();
        ListView list = targets.findViewById(R.id.id_xlistView);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        // The first item of the long-press dialog is the delete action; its request carries the
        // row's tid.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> backend.last("DELETE_TARGET") != null);
        assertEquals("t1", sent("DELETE_TARGET", "tid"));
        // Clears the starts queued so far, so next below sees the edit screen opened by the row
        // tap.
        started();

        list.getChildAt(0).performClick();
        TargetActivity target = next(TargetActivity.class).get();
        // The edit screen fills its fields from the detail reply after opening, so the name is
        // awaited before anything is saved.
        waitFor(() -> "三月".equals(((EditText) target.findViewById(R.id.id_target_name)).getText().toString()));
        assertEquals("修改目标", text(target.getWindow().getDecorView(), R.id.head_title));
        assertEquals("t1", sent("QUERY_TARGET_DETAIL", "tid"));
        target.findViewById(R.id.head_more).performClick();
        waitFor(target::isFinishing);
        // Saving an existing target keeps its tid and passes the stored finishvalue (3000.0) back
        // unchanged.
        assertEquals(json("{\"tid\":\"t1\",\"targetname\":\"三月\",\"startdate\":\"2024-03-01\",\"enddate\":\"2024-03-31\","
                + "\"list\":[{\"type\":1,\"typename\":\"业绩\",\"targetvalue\":5000.0,\"finishvalue\":3000.0}]}"), got("SAVE_TARGET"));
    }

    @Test
    public void daysProgressIsRecordedFromTheReportEditor() throws Exception {
        loggedIn(user("S1205"));
        give("QUERY_TARGET_LIST.json", "[{\"tid\":\"t1\",\"targetname\":\"三月\",\"startdate\":\"2024-03-01\",\"enddate\":\"2024-03-31\"},"
                + "{\"tid\":\"t2\",\"targetname\":\"四月\",\"startdate\":\"2024-04-01\",\"enddate\":\"2024-04-30\"}]");
        give("QUERY_TARGET_DETAIL.json", String.format(DETAIL, "2024-03-01"));
        give("SAVE_TARGET_FINISH.json", "{}");
        // The sendtime extra fixes the report day that the target pages are built around.
        ModifyContentActivity editor = Robolectric.buildActivity(ModifyContentActivity.class,
                new Intent().putExtra("title", "日报").putExtra("sendtime", "2024-03-11")).setup().get();
        ViewPager pages = editor.findViewById(R.id.id_daily_viewpager);
        // Only the first target's range contains the report day, so one page is expected. Waiting
        // on the detail query as well ensures its request parameters can be read.
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() == 1 && backend.last("QUERY_TARGET_DETAIL") != null);
        assertEquals(1, pages.getAdapter().getCount());
        View page = pages.getChildAt(0);
        waitFor(() -> "三月".equals(text(page, R.id.id_tatget_fragment_targetname)));
        // The detail query is cut off at the report day, not at the target's own end date.
        assertEquals("2024-03-11", sent("QUERY_TARGET_DETAIL", "enddate"));
        assertEquals("2024-03-11", text(page, R.id.id_target_fragment_before));
        // The two labels show the report day and the day ten days after it.
        assertEquals("2024-03-21", text(page, R.id.id_target_fragment_after));
        GridView grid = page.findViewById(R.id.id_target_fragment_gv);
        View cell = grid.getAdapter().getView(0, null, grid);
        // finishvalue over targetvalue, 3000 / 5000 = 0.6, is shown with one decimal as 60.0%.
        assertEquals("60.0%", text(cell, R.id.id_target_finishvalue));

        cell.performClick();
        FinishTargetActivity finish = next(FinishTargetActivity.class).get();
        finish.findViewById(R.id.head_more).performClick();
        // Saving before any completion value is entered is rejected with a toast.
        assertEquals("请输入完成值", ShadowToast.getTextOfLatestToast());
        ((ListView) finish.findViewById(R.id.id_listView)).performItemClick(null, 0, 0);
        enterValue("800");
        finish.findViewById(R.id.head_more).performClick();
        waitFor(finish::isFinishing);
        // Each completed item repeats the target's tid and is stamped with the report day as
        // finishday.
        assertEquals(json("{\"tid\":\"t1\",\"list\":[{\"tid\":\"t1\",\"type\":1,\"typename\":\"业绩\",\"finishday\":\"2024-03-11\","
                + "\"finishvalue\":800.0}]}"), got("SAVE_TARGET_FINISH"));

        // Same detail reply but with a slash-separated start date, which the editor is expected to
        // report as a parse error.
        give("QUERY_TARGET_DETAIL.json", String.format(DETAIL, "2024/03/01"));
        // Counting queries first keeps the wait from passing on the earlier editor's fetch or a
        // leftover toast.
        long before = count("QUERY_TARGET_DETAIL");
        Robolectric.buildActivity(ModifyContentActivity.class,
                new Intent().putExtra("title", "日报").putExtra("sendtime", "2024-03-11")).setup().get();
        waitFor(() -> count("QUERY_TARGET_DETAIL") > before && "数据解析异常，请重新刷新界面".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Pops the next started intent, fails if it targets another class, and returns the controller
     * after setup so the caller can also pause and resume it.
     */
    private static <T extends android.app.Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Opens the picker on the given view, sets a zero-based month, confirms it and idles the
     * looper so the chosen date reaches the screen.
     */
    private static void pickDate(android.app.Activity screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the EditText set as the latest dialog's view and confirms it; the looper idle lets the
     * screen handle the value before the caller reads it.
     */
    private static void enterValue(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
