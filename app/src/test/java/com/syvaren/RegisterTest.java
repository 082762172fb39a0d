/*
 * Drives the registration screens end to end under Robolectric, with a canned backend answer for
 * each command, and checks what each screen sends. The first test starts at the login link and
 * goes through the SMS code, the staff profile and the join-or-create choice. It ends at a new
 * salon whose boss comes from the Contacts provider below. Each screen must finish before the next
 * one is taken with startNext. The other two tests cover the code check with its countdown reset,
 * and a join request followed by the skip to the main screen once the refreshed user has an orgid.
 * The static helpers read texts and click rows of adapter-backed lists, and StartApp-style tests
 * reuse them.
 */
package com.syvaren;

import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.activity.register.CreateBeautyActivity;
import com.syvaren.activity.register.InitInfoActivity;
import com.syvaren.activity.register.JoinOrCreateActivity;
import com.syvaren.activity.register.JoinStoreActivity;
import com.syvaren.activity.register.RegisterActivity;
import com.syvaren.apputil.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Registration: account and SMS code, profile, then join a salon or create one. */
public class RegisterTest extends AppTestCase {

    static final String USER = "{\"loginname\":\"13800000001\",\"type\":\"S1207\",\"beautid\":\"b9\",\"orgid\":\"%s\"}";

    @Test
    public void registrationGoesFromTheLoginLinkToANewSalon() throws Exception {
        // The answers are keyed by command, and each "X.json" answers the request whose command is
        // X. The REGISTER answer leaves beautid empty and orgid at "0", and after it the flow goes
        // on to the profile screen.
        give("SEND_CODE.json", "{\"usercode\":\"5678\"}");
        give("REGISTER.json", "{\"token\":\"tk-9\",\"userInfo\":{\"loginname\":\"13800000001\",\"beautid\":\"\",\"orgid\":\"0\"}}");
        give("QUERY_POSITION.json", "[{\"id\":\"MRZW02\",\"name\":\"店长\"},{\"id\":\"MRZW04\",\"name\":\"美容师\"}]");
        give("INIT_STAFF_INFO.json", "{\"userInfo\":" + String.format(USER, "0") + "}");
        give("FRESHEN_USER_INFO.json", "{\"userInfo\":" + String.format(USER, "0") + "}");
        give("SAVE_BEAUTY.json", "{\"userInfo\":" + String.format(USER, "o9") + "}");
        // Registers Contacts under the contacts authority, so the create screen's contact picker
        // reads its single row.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_register).performClick();
        final RegisterActivity register = (RegisterActivity) startNext();

        // Register with an empty phone field must fail locally with a toast before any request.
        register.findViewById(R.id.id_login_login).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        StartTest.type(register, R.id.id_login_name, "13800000001");
        StartTest.type(register, R.id.id_login_password, "pw1");
        register.findViewById(R.id.id_login_sms).performClick();
        // The name field turning disabled marks that the code request went out and the countdown
        // began. Waiting on it keeps backend.last from running before the request is recorded.
        waitFor(() -> !register.findViewById(R.id.id_login_name).isEnabled());
        assertEquals("90秒", text(register, R.id.id_login_sms));
        JsonNode code = backend.last("SEND_CODE").datamap;
        assertEquals("13800000001", code.get("loginname").asText());
        // The password goes out already encoded by AppHelper.passwordEncode, so the test compares
        // encodings, not plain text.
        assertEquals(AppHelper.passwordEncode("pw1"), code.get("password").asText());
        assertEquals("Y", code.get("isRegister").asText());
        StartTest.type(register, R.id.id_login_verifycode_editText, "5678");
        register.findViewById(R.id.id_login_login).performClick();
        waitFor(register::isFinishing);
        JsonNode sent = backend.last("REGISTER").datamap;
        assertEquals("13800000001", sent.get("mobile").asText());
        assertEquals("5678", sent.get("usercode").asText());
        // The one typed code is sent under both usercode and phonecode.
        assertEquals("5678", sent.get("phonecode").asText());
        assertEquals("tk-9", AppHelper.getLogonContextFromShare(register.getSharedPreferences("logonContext", 0)).get("token"));

        final InitInfoActivity info = (InitInfoActivity) startNext();
        info.findViewById(R.id.id_addinfo_position_layout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        info.findViewById(R.id.id_addinfo_sex_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("美容师", text(info, R.id.id_addinfo_position));
        assertEquals("男", text(info, R.id.id_addinfo_sex));
        StartTest.type(info, R.id.id_addinfo_beautname, "李娜");
        info.findViewById(R.id.id_addinfo_next).performClick();
        waitFor(info::isFinishing);
        sent = backend.last("INIT_STAFF_INFO").datamap;
        assertEquals("李娜", sent.get("beautname").asText());
        // Item 1 of the sex dialog is shown as 男 and sent as 1.
        assertEquals(1, sent.get("sex").asInt());
        assertEquals("MRZW04", sent.get("position").asText());

        JoinOrCreateActivity choose = (JoinOrCreateActivity) startNext();
        // The choice screen refreshes the user on start. With orgid "0" in the answer, it must
        // stay open.
        waitFor(() -> backend.last("FRESHEN_USER_INFO") != null);
        assertFalse(choose.isFinishing());
        choose.findViewById(R.id.id_register_create).performClick();
        final CreateBeautyActivity create = (CreateBeautyActivity) startNext();
        create.findViewById(R.id.id_create_beauty_type_layout).performClick();
        clickRow(popupList(), 2);
        clickRow(popupList(), 0);
        assertEquals("广东省广州市", text(create, R.id.id_create_beauty_city));
        create.findViewById(R.id.id_addStaff_contacts).performClick();
        // The contacts popup's first row holds a nested group list. Its first entry fills the boss
        // phone field with the provider's hyphenated number, hyphens removed.
        ListView group = row(popupList(), 0).findViewById(R.id.staff_group_listView);
        clickRow(group, 0);
        assertEquals("13800000002", text(create, R.id.id_addStaff_loginname));
        StartTest.type(create, R.id.id_create_beauty_name, "丽人美容");
        create.findViewById(R.id.id_create_beauty_next).performClick();

        waitFor(create::isFinishing);
        sent = backend.last("SAVE_BEAUTY").datamap;
        assertEquals("丽人美容", sent.get("orgname").asText());
        assertEquals("440000", sent.get("province").asText());
        assertEquals("440100", sent.get("county").asText());
        // The boss record takes the contact's display name, the position code MRZW05 and the
        // encoded default password "123456".
        assertEquals("李老板", sent.get("boss").get("beautname").asText());
        assertEquals("13800000002", sent.get("boss").get("mobile").asText());
        assertEquals("MRZW05", sent.get("boss").get("position").asText());
        assertEquals(AppHelper.passwordEncode("123456"), sent.get("boss").get("upassword").asText());
        // started() lists simple class names, so index 0 is the first activity recorded after the
        // flow.
        assertEquals("BeauticianMainActivity", started().get(0));
    }

    @Test
    public void aRequestedCodeMustBeTypedAndItsCountdownEnds() throws Exception {
        give("SEND_CODE.json", "{\"usercode\":\"5678\"}");
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        StartTest.type(register, R.id.id_login_name, "13800000001");
        StartTest.type(register, R.id.id_login_password, "pw1");
        register.findViewById(R.id.id_login_sms).performClick();
        // The SMS button stops being clickable while the countdown runs.
        waitFor(() -> !register.findViewById(R.id.id_login_sms).isClickable());
        register.findViewById(R.id.id_login_login).performClick();
        assertEquals("请输入验证码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(backend.last("REGISTER"));

        // 95 seconds of main-looper time covers the 90-second countdown with room to spare, after
        // which the button is clickable again and shows its original label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
        assertTrue(register.findViewById(R.id.id_login_sms).isClickable());
        assertEquals("获取验证码", text(register, R.id.id_login_sms));
    }

    @Test
    public void aUserAlreadyInASalonGoesOnAndAJoinRequestIsSent() throws Exception {
        give("FRESHEN_USER_INFO.json", "{\"userInfo\":" + String.format(USER, "0") + "}");
        give("REQUEST_JOIN_STORE.json", "{}");
        loggedIn(String.format(USER, "0"));
        JoinOrCreateActivity choose = Robolectric.buildActivity(JoinOrCreateActivity.class).setup().get();
        waitFor(() -> backend.last("FRESHEN_USER_INFO") != null);
        choose.findViewById(R.id.id_register_join).performClick();
        JoinStoreActivity join = (JoinStoreActivity) startNext();
        join.findViewById(R.id.id_join_store_confirm).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        StartTest.type(join, R.id.id_join_store_bossmobile, "13900000003");
        join.findViewById(R.id.id_join_store_confirm).performClick();
        waitFor(() -> ShadowToast.showedToast("已提交请求"));
        assertEquals("13900000003", sent("REQUEST_JOIN_STORE", "bossmobile"));

        // Giving the command again replaces its answer, so the second screen sees orgid "o9".
        give("FRESHEN_USER_INFO.json", "{\"userInfo\":" + String.format(USER, "o9") + "}");
        final JoinOrCreateActivity again = Robolectric.buildActivity(JoinOrCreateActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertEquals("BeauticianMainActivity", started().get(0));
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list of the popup window that shows last. */
    static ListView popupList() {
        // Both the region popups and the contacts popup use window_contacts_listView. This throws
        // if no popup has been shown yet.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.window_contacts_listView);
    }

    /**
     * Builds a new row with a null convertView, detached from the list. A click on it reaches only
     * listeners the adapter set on the row, never the ListView's item-click listener.
     */
    static android.view.View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        row(list, position).performClick();
    }

    /** The phone's contacts: one. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes its columns from the caller's projection. The four values fill the
            // four requested columns in order, and a projection of any other length makes addRow
            // throw IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"李老板", "LI LAO BAN", 1, "138-0000-0002"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider load. The write methods below change nothing and
            // report zero rows or a null Uri.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
