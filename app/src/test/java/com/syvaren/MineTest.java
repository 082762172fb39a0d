/*
 * Covers the mine screen's account pages end to end through the UI. Each test sets up a session
 * with loggedIn, builds or follows activities with startNext, and then checks toasts, dialogs, the
 * requests Backend recorded, started screens and the logonContext preferences. Backend only
 * answers a command once its file exists: a command with no file fails, which lets a test see the
 * failure path before it gives the success answer. Waits are needed wherever a step crosses HTTP;
 * steps handled only on the device are checked straight away.
 */
package com.syvaren;

import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.syvaren.activity.WebTestActivity;
import com.syvaren.activity.mine.AboutActivity;
import com.syvaren.activity.mine.ModifyHeadActivity;
import com.syvaren.activity.mine.SettingTodayActivity;
import com.syvaren.activity.mine.UserInfoActivity;
import com.syvaren.activity.today.MineActivity;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.constant.GlobalConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The mine screen's account pages: password, about, settings, feedback, the test page, logout. */
public class MineTest extends AppTestCase {

    /**
     * Shares ProfileTest's user JSON with its type filled in, so both classes log in the same
     * user.
     */
    static final String USER = String.format(ProfileTest.USER, "S1207");
    /**
     * A minimal trial account; loggedIn still marks it as regular until a test sets the trial flag
     * to YES.
     */
    static final String TRIAL_USER = "{\"loginname\":\"try7\",\"type\":\"S1207\",\"beautid\":\"b7\",\"token\":\"try-7\"}";

    @Test
    public void aChangedPasswordLeadsBackToLogin() throws Exception {
        SPApplication app = loggedIn(USER);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_modifyPsw).performClick();
        final android.app.Activity change = startNext();
        StartTest.type(change, R.id.oldPassWord, "old1");
        StartTest.type(change, R.id.newPassWord, "new1");
        // The confirmation differs from the new password, so the check below happens on the device
        // and needs no wait.
        StartTest.type(change, R.id.confirmNewPassWord, "new2");
        change.findViewById(R.id.confirm_btn).performClick();
        assertEquals("新密码两次输入不一致！", ShadowToast.getTextOfLatestToast());
        StartTest.type(change, R.id.confirmNewPassWord, "new1");
        // The passwords now match, but no MODIFY_PASSWORD file exists yet, so the request fails
        // and the failure toast appears.
        change.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> ShadowToast.showedToast("修改失败!"));

        give("MODIFY_PASSWORD.json", "{}");
        change.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Both passwords go out through AppHelper.passwordEncode, never as typed.
        assertEquals(AppHelper.passwordEncode("old1"), sent("MODIFY_PASSWORD", "oldpassword"));
        assertEquals(AppHelper.passwordEncode("new1"), sent("MODIFY_PASSWORD", "newpassword"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog click before the checks read its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(change.isFinishing());
        assertEquals("LoginActivity", started().get(0));
        assertNull(app.getUserInfo());
        // Logging out empties the saved logon context as well as the in-memory user info.
        assertTrue(app.getSharedPreferences("logonContext", 0).getAll().isEmpty());
    }

    @Test
    public void aboutOffersAnUpdateOnlyForANewerVersion() throws Exception {
        // Version 1.0 is not treated as newer than the app's own, so the update entry stays
        // hidden.
        give("GET_VERSION_INFO.json", "{\"version\":\"1.0\"}");
        loggedIn(USER);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_about).performClick();
        AboutActivity about = (AboutActivity) startNext();
        settle();
        assertEquals("版本号:1.0", RegisterTest.text(about, R.id.id_about_version));
        assertEquals(View.GONE, about.findViewById(R.id.id_about_update).getVisibility());

        give("GET_VERSION_INFO.json", "{\"version\":\"1.1\"}");
        // A new screen is built because give has replaced the answer and only a new version check
        // reads it.
        final AboutActivity newer = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor(() -> newer.findViewById(R.id.id_about_update).getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsCloseAWorkbenchModule() throws Exception {
        SPApplication app = loggedIn(USER);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_setting).performClick();
        android.app.Activity setting = startNext();
        assertEquals("消息通知：已开启", RegisterTest.text(setting, R.id.id_setting_notice));
        setting.findViewById(R.id.id_setting_today).performClick();
        SettingTodayActivity today = (SettingTodayActivity) startNext();
        ListView opened = today.findViewById(R.id.id_setting_today_opened_listView);
        ListView closed = today.findViewById(R.id.id_setting_today_closed_listView);
        // All seven modules are open at first, and the closed-list heading is hidden while that
        // list is empty.
        assertEquals(7, opened.getAdapter().getCount());
        assertEquals(View.GONE, today.findViewById(R.id.id_setting_today_closed_text).getVisibility());

        View news = opened.getAdapter().getView(0, null, opened);
        assertEquals("今日动态", ((android.widget.TextView) news.findViewById(R.id.item_setting_today_name)).getText());
        // Closing the first row moves it to the closed list, whose button now offers to open it
        // again.
        news.findViewById(R.id.item_setting_today_button).performClick();
        assertEquals(6, opened.getAdapter().getCount());
        View shut = closed.getAdapter().getView(0, null, closed);
        assertEquals("今日动态", ((android.widget.TextView) shut.findViewById(R.id.item_setting_today_name)).getText());
        assertEquals("开启", ((android.widget.TextView) shut.findViewById(R.id.item_setting_today_button)).getText());
        // The module id saved as true in SPUtiles marks it closed.
        assertTrue(SPUtiles.getBoolean(app, SettingTodayActivity.TodayType.news.getId()));
        today = Robolectric.buildActivity(SettingTodayActivity.class).setup().get();
        // A new screen reads that flag back, so the closed state survives the restart.
        assertEquals(1, ((ListView) today.findViewById(R.id.id_setting_today_closed_listView)).getAdapter().getCount());
    }

    @Test
    public void feedbackIsOnlyCheckedAndTheTestServerOpensTheWebTestPage() throws Exception {
        shadowOf(loggedIn(USER)).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The test entry is hidden until test mode is switched on.
        assertEquals(View.GONE, mine.findViewById(R.id.id_mine_test).getVisibility());
        mine.findViewById(R.id.id_mine_feedback).performClick();
        android.app.Activity feedback = startNext();
        // An empty text is rejected with a toast; text entered afterwards closes the screen.
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        StartTest.type(feedback, R.id.id_feedback_et, "很好用");
        feedback.findViewById(R.id.confirm_btn).performClick();
        assertTrue(feedback.isFinishing());

        String domain = GlobalConstant.DOMAIN;
        // Ten taps on the head switch on test mode, which can change the static
        // GlobalConstant.DOMAIN; restoring it in finally keeps later tests pointed at Backend.
        try {
            ModifyHeadActivity head = Robolectric.buildActivity(ModifyHeadActivity.class).setup().get();
            for (int i = 0; i < 10; i++) {
                head.findViewById(R.id.id_info_head).performClick();
            }
            assertEquals("测试模式开启", ShadowToast.getTextOfLatestToast());
            // Only a mine screen built after test mode is on shows the test entry.
            mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        } finally {
            GlobalConstant.DOMAIN = domain;
        }
        // Drains the intents queued so far so that they are out of the way before the web test
        // page is read.
        started();
        mine.findViewById(R.id.id_mine_test).performClick();
        WebTestActivity web = (WebTestActivity) startNext();
        EditText url = web.findViewById(R.id.editView);
        url.setText("http://127.0.0.1/page.html");
        // Submitting the field through the search action opens the page with the URL and isShare
        // "No".
        url.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals("http://127.0.0.1/page.html", page.getStringExtra("url"));
        assertEquals("No", page.getStringExtra("isShare"));
        web = Robolectric.buildActivity(WebTestActivity.class).setup().get();
        // A new web test screen fills in the last URL, so the URL was saved.
        assertEquals("http://127.0.0.1/page.html", ((EditText) web.findViewById(R.id.editView)).getText().toString());
        // Not one request in the whole test carried a command, which shows the feedback was never
        // sent.
        assertTrue(backend.requests().stream().noneMatch(r -> r.command != null));
    }

    @Test
    public void logoutFromTheMineScreenUnbindsAndClearsTheContext() throws Exception {
        give("UNBIND_TOKEN.json", "{}");
        SPApplication app = loggedIn(USER);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A second screen opened under the mine screen must close too when the user logs out.
        UserInfoActivity behind = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.id_mine_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> backend.last("UNBIND_TOKEN") != null);
        assertEquals("token-1", backend.last("UNBIND_TOKEN").fields.get("token"));
        assertTrue(behind.isFinishing());
        assertTrue(mine.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is opened with the account action extra from resources.
        assertEquals(app.getString(R.string.action_account), next.getStringExtra("action"));
        assertNull(app.getUserInfo());
        assertTrue(app.getSharedPreferences("logonContext", 0).getAll().isEmpty());
    }

    @Test
    public void aTrialAccountGoesBackToTheTrialLoginOnSwitchingAndWhenItsSessionIsGone() throws Exception {
        SPApplication app = loggedIn(TRIAL_USER);
        // Must follow loggedIn, which always sets the flag to NO.
        app.setIsTry("YES");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Switching accounts unbinds the token and, for a trial account, goes to
        // LoginProbationActivity rather than the regular login.
        mine.findViewById(R.id.id_mine_change).performClick();
        waitFor(() -> backend.last("UNBIND_TOKEN") != null);
        assertTrue(mine.isFinishing());
        assertEquals("LoginProbationActivity", started().get(0));
        assertNull(app.getUserInfo());

        // From here on, SAVE_USERINFO gets this failure answer instead of a success.
        give("SAVE_USERINFO.fail", "001");
        app = loggedIn(TRIAL_USER);
        app.setIsTry("YES");
        backend.data(data.getRoot());
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.id_info_sex_layout).performClick();
        // Choosing the second sex option sends SAVE_USERINFO, and its failure brings up the dialog
        // awaited next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backend.last("UNBIND_TOKEN") != null);
        assertTrue(info.isFinishing());
        assertEquals("LoginProbationActivity", started().get(0));
        assertNull(app.getUserInfo());
    }
}
