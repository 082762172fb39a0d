/*
 * Drives the customer-detail editors end to end against scripted backend replies. Each test logs
 * in, scripts the replies it needs and opens the detail or an editor. It then types or picks a
 * value and checks both the toast a bad value raises and the fields of the request the save sends.
 * Editors that are separate activities hand their result back to the detail through returnResult,
 * so a save is captured by wrapping that hand-back in send. The birthday test also checks that the
 * lunar calendar is fetched once and reused by a later editor.
 */
package com.syvaren.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;

import com.syvaren.R;
import com.syvaren.activity.custom.ModifyBirthdayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The editors the customer detail opens: name, phone, birthday, privacy and an own invitation. */
public class CustomerEditorsTest extends CustomerCase {

    /**
     * Shared start for the manager tests: the info reply and an empty save reply are scripted
     * before the detail opens, so the first load and every later save find an answer, and the wait
     * for a value from INFO proves the info has been drawn.
     */
    Activity baseInfo() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_INFO.json", INFO);
        give("SAVE_CUSTOM_INFO.json", "{}");
        Activity detail = CustomerDetailTest.detail();
        see(detail, "医生");
        return detail;
    }

    @Test
    public void nameAndPhoneEditorsSaveTheCustomer() throws Exception {
        final Activity d = baseInfo();
        tap(d, "姓名：");
        final Activity name = startNext();
        // The name editor opens prefilled with the current name from INFO, under its own title.
        assertTrue(shows(root(name), "姓名") && shows(root(name), "Lina Wu"));
        type(name.findViewById(R.id.id_speciality_et), "Lina Wang");
        tap(name, "确定");
        // The save goes out only once the editor's result reaches the detail, so the capture wraps
        // returnResult rather than the confirm tap.
        assertEquals("Lina Wang", at(send("SAVE_CUSTOM_INFO", () -> returnResult(d, name)), "/name"));

        tap(d, "手机：");
        final Activity phone = startNext();
        assertTrue(shows(root(phone), "13800000001"));
        // Seven digits are refused with a toast and no save; the eleven-digit number below passes.
        type(phone.findViewById(R.id.id_modify_phone_et), "1380000");
        tap(phone, "确定");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(phone.findViewById(R.id.id_modify_phone_et), "13900000002");
        tap(phone, "确定");
        Backend.Request saved = send("SAVE_CUSTOM_INFO", () -> returnResult(d, phone));
        // The phone save carries the customer id 7 along with the new number.
        assertEquals("13900000002|7", at(saved, "/mobile") + "|" + at(saved, "/custid"));
    }

    @Test
    public void birthdayEditorTakesASolarOrALunarDate() throws Exception {
        // Lunar calendar reply nested as years, then months, then days; 1991 holds only its first
        // month and first day, so one step to 1991 can only land on 1991-1-1.
        give("GET_LUNAR.json", "[{\"id\":1990,\"name\":\"庚午\",\"list\":[{\"id\":1,\"name\":\"正月\",\"list\":[{\"id\":1,\"name\":\"初一\"},"
                + "{\"id\":2,\"name\":\"初二\"}]},{\"id\":2,\"name\":\"二月\",\"list\":[{\"id\":1,\"name\":\"初一\"}]}]},"
                + "{\"id\":1991,\"name\":\"辛未\",\"list\":[{\"id\":1,\"name\":\"正月\",\"list\":[{\"id\":1,\"name\":\"初一\"}]}]}]");
        final Activity d = baseInfo();
        tap(d, "生日：");
        final Activity birthday = startNext();
        // Confirming before any date is chosen only shows a toast.
        tap(birthday, "确定");
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());

        tap(birthday, "阳历：");
        DatePickerDialog solar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 6 is shown as July: 1992-7-9.
        solar.updateDate(1992, 6, 9);
        click(solar.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shows(root(birthday), "1992-7-9"));

        // The first lunar tap fetches the calendar, and the dialog is waited for because it shows
        // only after that reply arrives.
        send("GET_LUNAR", () -> tap(birthday, "农历："));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog lunar = ShadowAlertDialog.getLatestAlertDialog();
        final View years = lunar.findViewById(R.id.province);
        // The wheel has no height until it is laid out, and a drag measured on zero height would
        // not move it.
        waitFor(() -> years.getHeight() > 0);
        // Drags upward by a fifth of the wheel's height from its middle, e.g. from 250 to 150 on a
        // 500-pixel wheel, moving the year from 1990 to 1991.
        drag(years, years.getHeight() / 2f, years.getHeight() / 2f - years.getHeight() / 5f);
        click(lunar.getButton(DialogInterface.BUTTON_POSITIVE));
        // Picking a lunar date replaces the solar one on screen rather than adding to it.
        assertTrue(shows(root(birthday), "辛未1991-正月-初一") && !shows(root(birthday), "1992-7-9"));
        tap(birthday, "确定");
        Backend.Request saved = send("SAVE_CUSTOM_INFO", () -> returnResult(d, birthday));
        // The lunar pick is saved as plain year-month-day numbers, with the birthdate type field
        // telling it apart from a solar date.
        assertEquals("1991-1-1|S2603", at(saved, "/birthdate") + "|" + at(saved, "/birthdatetype"));

        // A fresh editor showing the lunar dialog while GET_LUNAR stays at one call shows the
        // calendar is kept after the first fetch.
        Activity again = open(ModifyBirthdayActivity.class, new Intent());
        tap(again, "农历：");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, sent("GET_LUNAR"));
    }

    /**
     * Simulates one finger drag down the middle column of the view: a press at fromY, a move to
     * toY 50 ms later and a release there 50 ms after that, all sharing down time t so the view
     * reads them as one gesture.
     */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void privacyIsEditedByPickerOptionsAndText() throws Exception {
        give("QUERY_CUSTOM_PRIVACY.json", "[{\"id\":\"CLI01\",\"name\":\"年龄\",\"type\":\"0\",\"choose\":\"18~60\",\"value\":\"30\","
                + "\"text\":\"30\",\"unit\":\"岁\"},{\"id\":\"CLI02\",\"name\":\"爱好\",\"type\":\"2\",\"value\":\"3,12\",\"text\":\"读书,游泳\","
                + "\"list\":[{\"id\":\"1\",\"name\":\"跑步\"},{\"id\":\"3\",\"name\":\"读书\"},{\"id\":\"12\",\"name\":\"游泳\"}]},"
                + "{\"id\":\"CLI03\",\"name\":\"身高\",\"type\":\"3\",\"value\":\"165\",\"text\":\"165\",\"unit\":\"cm\"}]");
        give("SAVE_CUSTOM_PRIVACY.json", "{}");
        Activity d = baseInfo();
        tap(d, "隐私");
        final Activity privacy = startNext();
        see(privacy, "30岁");
        // The privacy query asks for customer 7 under the parent code CLI, which every item id in
        // the reply starts with.
        assertEquals("7|CLI", at(backend.last("QUERY_CUSTOM_PRIVACY"), "/custid") + "|" + at(backend.last("QUERY_CUSTOM_PRIVACY"), "/codeParentId"));

        // A number-type item opens a dialog whose view is a NumberPicker.
        tap(privacy, "年龄");
        final AlertDialog age = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(age).getView()).setValue(31);
        // The positive button saves straight away, without leaving the privacy screen.
        Backend.Request saved = send("SAVE_CUSTOM_PRIVACY", () -> age.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // The whole list is sent. The multi-choice item is split into one entry per chosen id (3
        // and 12), the text item keeps its string, and the edited picker value goes last as the
        // number 31.
        assertEquals("[{\"id\":\"CLI02\",\"value\":\"3\"},{\"id\":\"CLI02\",\"value\":\"12\"},{\"id\":\"CLI03\",\"value\":\"165\"},"
                + "{\"id\":\"CLI01\",\"value\":31}]", saved.datamap.get("privacy").toString());

        tap(privacy, "爱好");
        Activity hobbies = startNext();
        see(hobbies, "游泳");
        // Tapping an option that is already chosen clears it, so of 3 and 12 only 3 is left in the
        // result.
        tap(hobbies, "游泳");
        tap(hobbies, "确定");
        assertEquals("[3]", shadowOf(hobbies).getResultIntent().getStringArrayListExtra("value").toString());

        tap(privacy, "身高");
        final Activity height = startNext();
        assertTrue(shows(root(height), "身高(单位：cm)"));
        // A value of a single space counts as empty.
        type(height.findViewById(R.id.id_speciality_et), " ");
        tap(height, "确定");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        type(height.findViewById(R.id.id_speciality_et), "168");
        tap(height, "确定");
        saved = send("SAVE_CUSTOM_PRIVACY", () -> returnResult(privacy, height));
        // Returning the text editor's result saves the list again, now with height 168.
        assertTrue(saved.datamap.get("privacy").toString().contains("{\"id\":\"CLI03\",\"value\":\"168\"}"));
    }

    @Test
    public void aConsultantRewritesHerOwnInvitation() throws Exception {
        // The invitation's contactor 9 equals the id given to user here, so the row belongs to
        // this consultant.
        loggedIn(user("S1206", "9"));
        give("QUERY_CUSTOM_INFO.json", INFO);
        give("QUERY_INVITE_LIST.json", "[{\"cid\":31,\"contactorname\":\"Mia\",\"contactdate\":\"2024-05-02\",\"content\":\"Call back\","
                + "\"issupport\":\"N\",\"comment\":0,\"contactor\":9}]");
        give("MODIFY_INVITE.json", "{}");
        Activity d = CustomerDetailTest.detail();
        see(d, "医生");
        tap(d, "邀约回访");
        // The invite row joins the contact name and the content with a colon and two spaces.
        see(d, "Mia:  Call back");
        tap(d, "Mia:  Call back");
        final Activity invite = startNext();
        assertTrue(shows(root(invite), "修改邀约") && shows(root(invite), "Call back"));
        type(invite.findViewById(R.id.id_speciality_et), "Call back on Friday");
        Backend.Request changed = send("MODIFY_INVITE", () -> tap(invite, "确定"));
        // The modify request names the invitation by its cid 31 and sends the whole new text.
        assertEquals("31|Call back on Friday", at(changed, "/cid") + "|" + at(changed, "/content"));
    }
}
