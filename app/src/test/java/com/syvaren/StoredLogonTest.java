/*
 * Starts the app with a logon context already stored, so the splash tries an auto-login with the
 * saved name and encoded password. One test follows that login to the main screen and, running
 * started services and laying out on each pass, waits until all five tabs show text from their own
 * answers. One turns a 001 failure into the relogin dialog and a logout, and one lets the
 * auto-login fail and lands on the login screen. The static helpers find a tab's fragment, search
 * a view tree for an exact text and run the services the app started.
 */
package com.syvaren;

import static com.syvaren.Screens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.fragment.ChatFragment;
import com.syvaren.fragment.IndexFragment;
import com.syvaren.fragment.beautician.NewCustomFragment;
import com.syvaren.fragment.beautician.NewFoundFragment;
import com.syvaren.fragment.beautician.TodayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.backend.Backend;

/**
 * The start with a stored logon context: splash, the auto-login refused by the licence check, the main screen's
 * five tabs; and a stored session that the server answers with 001.
 */
public class StoredLogonTest extends AppTestCase {

    /**
     * Logon context stored by loggedIn here and in StartTest; its beautid and storeid are what the
     * main screen's first requests send.
     */
    static final String USER = "{\"loginname\":\"anna\",\"type\":\"S1207\",\"beautid\":\"b1\",\"orgid\":\"o1\","
            + "\"storeid\":\"s1\",\"beautname\":\"Anna\",\"positionname\":\"美容师\"}";

    @Test
    public void storedLogonGoesFromSplashThroughTheRefusedAutoLoginToTheFiveTabs() throws Exception {
        give("GO_LOGIN.json", StartTest.LOGIN);
        give("GET_STATS_INFO.json", "[{\"type\":\"0\",\"value\":\"3\",\"title\":\"今日预约\"}]");
        give("QUERY_CUSTOM_LIST.json", "[{\"custid\":7,\"name\":\"王小美\",\"lasttoshop\":\"2024-05-01\",\"count\":1}]");
        give("GET_STATS_DETAIL.json", "{\"score\":\"88\",\"article\":[\"护肤小贴士\"],\"list\":[]}");
        give("shop/api/login.json", "{\"value\":0,\"content\":{\"accessToken\":\"at-1\"}}");
        give("shop/api/user.json", "{\"value\":0,\"content\":{\"userName\":\"anna\"}}");
        give("shop/api/message/list.json", "{\"content\":[{\"id\":\"m1\",\"chatId\":\"c1\",\"fromUserName\":\"lily\","
                + "\"fromUserNickName\":\"Lily\",\"type\":0,\"content\":\"明天见\",\"createTime\":\"2024-05-01 10:00:00\"}]}");
        give("pro/api/features/merchant.json", "{\"content\":[{\"name\":\"微商城\",\"pageUrl\":\"http://mall.shop.example/\"}]}");
        SPApplication app = loggedIn(USER);
        // The auto-login reads this encoded password back and sends it unchanged as password.
        SPUtiles.setString(app, "loginPass", AppHelper.passwordEncode("secret"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The licence toast comes first, yet after the splash's three seconds the next started
        // screen is still the main screen.
        waitFor(() -> ShadowToast.showedToast("未设许可期限，无法登录！"));
        Backend.Request auto = backend.last("GO_LOGIN");
        assertEquals("anna", auto.datamap.get("loginname").asText());
        assertEquals(AppHelper.passwordEncode("secret"), auto.datamap.get("password").asText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final BeauticianMainActivity main = (BeauticianMainActivity) startNext();

        // Each pass runs the services started since the last one and lays the window out, since it
        // is never shown and nothing else measures it. The condition holds once every tab shows
        // its answer; for example, the today tab's text reads the value "3", a newline, then the
        // title.
        waitFor(() -> {
            runStartedServices();
            layOut(main.getWindow().getDecorView());
            return shows(tab(main, TodayFragment.class), "3\n今日预约") && shows(tab(main, NewCustomFragment.class), "王小美")
                    && shows(tab(main, IndexFragment.class), "88") && shows(tab(main, ChatFragment.class), "Lily")
                    && shows(tab(main, NewFoundFragment.class), "微商城");
        });
        assertEquals(5, main.mViewPager.getAdapter().getCount());
        // The pager opens on page 2, the middle of five, whose label is the third in the loop
        // below.
        assertEquals(2, main.mViewPager.getCurrentItem());
        for (String label : new String[] {"工作台", "客户", "美软", "消息", "商城"}) {
            assertTrue(label, shows(main.getWindow().getDecorView(), label));
        }
        // Both values come from USER.
        assertEquals("b1", sent("GET_STATS_INFO", "beautid"));
        assertEquals("s1", sent("QUERY_CUSTOM_LIST", "storeid"));
        // The partner web view loads the partner login path with the accessToken "at-1" from the
        // shop login answer appended.
        WebView partner = (WebView) main.getSupportFragmentManager().findFragmentById(R.id.loginWeb).getView();
        assertEquals(backend.url() + "partner/account/login-test?access_token=at-1", shadowOf(partner).getLastLoadedUrl());
    }

    @Test
    public void aSessionTheServerNoLongerHoldsEndsInTheReloginDialogAndLogout() throws Exception {
        // The auto-login gets the failure answer "001", which the app meets with a relogin dialog
        // instead of the main screen.
        give("GO_LOGIN.fail", "001");
        SPApplication app = loggedIn(USER);
        SPUtiles.setString(app, "loginPass", AppHelper.passwordEncode("secret"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog relogin = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络出现异常，请重新登录后再使用！", ((TextView) relogin.findViewById(android.R.id.message)).getText().toString());
        // Confirming clears the logon to hasLogon NO. After the splash delay, it starts the login
        // screen with the account action extra and the stored login name filled in.
        relogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertEquals("NO", AppHelper.getLogonContextFromShare(app.getSharedPreferences("logonContext", 0)).get("hasLogon"));
        Intent next = shadowOf(app).peekNextStartedActivity();
        assertEquals(app.getString(R.string.action_account), next.getStringExtra("action"));
        LoginActivity login = (LoginActivity) startNext();
        assertEquals("anna", ((EditText) login.findViewById(R.id.id_login_name)).getText().toString());
        assertFalse(started().contains("BeauticianMainActivity"));
    }

    @Test
    public void aFailedAutoLoginLeavesTheSplashForTheLoginScreen() throws Exception {
        // No GO_LOGIN answer is given, so the auto-login fails and the splash falls back to the
        // login screen.
        SPApplication app = loggedIn(USER);
        SPUtiles.setString(app, "loginPass", AppHelper.passwordEncode("secret"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertTrue(startNext() instanceof LoginActivity);
    }

    /** Lays the screen out at a phone's size, as a frame would (Robolectric's window here is not shown). */
    static void layOut(View root) {
        // Exact 720 by 1280 specs give every view a size, so the pager can build its pages.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    static Fragment tab(BeauticianMainActivity main, Class<? extends Fragment> cls) {
        // Returns the first added fragment of that class, or null while none exists yet; shows
        // treats null as not shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    static boolean shows(Fragment fragment, String text) {
        // A fragment with no view yet counts as not showing the text, so the wait keeps polling
        // instead of throwing.
        return fragment != null && fragment.getView() != null && shows(fragment.getView(), text);
    }

    static boolean shows(View view, String text) {
        // The whole text must match and visibility is ignored, so a hidden view with the text also
        // counts; the search is depth first and stops at the first match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the services the app started, as Android would. */
    @SuppressWarnings("unchecked")
    static void runStartedServices() throws Exception {
        // Drains the started-service queue: each intent's component class is built, created and
        // given one start command with flags 0 and start id 1. A service started during this loop
        // is picked up by the same loop; Class.forName throws if the class is absent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                    .create().startCommand(0, 1);
        }
    }
}
