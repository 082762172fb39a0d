/*
 * Drives the older login screen against a stubbed backend and checks both what it shows and what
 * it sends. The first test walks credentials through commands 100 and 102, then the SMS key
 * through 101, and on into MainActivity's web tabs. The second starts from a preset bound state,
 * and the third covers an account already bound to another serial number and a wrong key. Requests
 * are read back through sent(), which decodes each command's datamap, and dialogs through
 * message(). encrypt() builds server answers with the same key padding the assertions use to
 * decrypt the utoken.
 */
package com.syvaren.chat;

import static com.syvaren.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvaren.MainActivity;
import com.syvaren.Old_LoginActivity;
import com.syvaren.PopWebViewActivity;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.DES;
import com.syvaren.constant.GlobalConstant;
import com.syvaren.overridecomponent.PullToRefreshWebView;
import com.syvaren.webviewclient.WebAppInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.Backend;

/** The older web login (device binding with an SMS key) and the web shell it leads to. */
public class OldLoginTest extends ShopTestCase {

    /**
     * The user record that the stubbed server returns encrypted and that boundApp() stores
     * directly; its loginname anna is what each decrypted utoken is checked against.
     */
    static final String USER = "{\"loginname\":\"anna\",\"password\":\"" + AppHelper.passwordEncode("secret")
            + "\",\"type\":\"S1207\",\"username\":\"Anna\"}";

    @Test
    public void bindingWithTheSmsKeyLeadsToTheWebShell() throws Exception {
        // Stubbed answers per command: 100 hands out serial SN-1, and 102 and 101 both carry USER
        // encrypted under the key 246810, so only that key typed at the SMS step decrypts them.
        give("shoppass/100.json", "{\"responseType\":\"0\",\"logonContext\":{\"appserialnumber\":\"SN-1\"}}");
        give("shoppass/102.json", "{\"responseType\":\"0\",\"logonContext\":{\"userInfo\":\"" + encrypt(USER, "246810") + "\"}}");
        give("shoppass/101.json", "{\"responseType\":\"0\",\"msg\":\"\",\"logonContext\":{\"userInfo\":\"" + encrypt(USER, "246810") + "\"}}");
        final Old_LoginActivity login = Robolectric.buildActivity(Old_LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_logon).performClick();
        // A click with both fields empty must stop at the username dialog before anything else is
        // checked.
        waitFor(() -> "请输入用户名".equals(message()));

        type(login, R.id.txt_loginname, "anna");
        type(login, R.id.txt_password, "secret");
        login.findViewById(R.id.btn_logon).performClick();
        // Waits until the screen has switched to its key field and the 102 request has been
        // recorded; 102 must carry the serial number that the 100 answer handed out.
        waitFor(() -> login.findViewById(R.id.txt_verifycode) != null && sent("102") != null);
        JSONObject check = sent("100").getJSONObject("logonContext").getJSONObject("userInfo");
        assertEquals("anna", check.getString("loginname"));
        assertEquals(AppHelper.passwordEncode("secret"), check.getString("password"));
        assertEquals("SN-1", sent("102").getJSONObject("logonContext").getString("appserialnumber"));

        type(login, R.id.txt_verifycode, "246810");
        login.findViewById(R.id.btn_submitvcode1).performClick();
        waitFor(() -> started().contains("MainActivity"));
        JSONObject bind = sent("101").getJSONObject("logonContext");
        assertEquals("SN-1", bind.getString("appserialnumber"));
        // encrypt() appends "00" to the key, so the typed 246810 becomes the DES key 24681000, and
        // the bound utoken must decrypt with it back to anna's record.
        assertEquals("anna", new JSONObject(AppHelper.decryptData(bind.getString("utoken"), "24681000")).getString("loginname"));
        assertEquals("绑定成功", message());
        SPApplication app = (SPApplication) login.getApplication();
        // Binding must leave hasLogon YES in the logonContext shared preferences before the shell
        // is opened.
        assertEquals("YES", AppHelper.getLogonContextFromShare(app.getSharedPreferences("logonContext", 0)).get("hasLogon"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = web(main);
        String url = shadowOf(home).getLastLoadedUrl();
        // The home tab's first load puts the serial number and the encrypted token into the
        // main.do query; token() pulls the hex token back out for decryption.
        assertTrue(url, url.startsWith(GlobalConstant.DOMAIN + "/main.do?appsn=SN-1&utoken="));
        assertEquals("anna", new JSONObject(AppHelper.decryptData(token(url), "24681000")).getString("loginname"));
        // The JavaScript bridge registered as Android hands the page the same appsn/utoken query.
        WebAppInterface bridge = (WebAppInterface) shadowOf(home).getJavascriptInterface("Android");
        assertTrue(bridge.getToken().startsWith("appsn=SN-1&utoken="));

        // Loading about:blank first makes a reload visible: after a pull, the last URL must be
        // main.do again.
        home.loadUrl("about:blank");
        PullToRefreshWebView pull = (PullToRefreshWebView) home.getParent();
        pull(pull);
        assertTrue(shadowOf(home).getLastLoadedUrl().startsWith(GlobalConstant.DOMAIN + "/main.do?appsn=SN-1&utoken="));
        // Once the page has called stopPullToRefrush through the bridge, the same pull is expected
        // to leave about:blank in place.
        bridge.stopPullToRefrush();
        home.loadUrl("about:blank");
        pull(pull);
        assertEquals("about:blank", shadowOf(home).getLastLoadedUrl());

        main.findViewById(R.id.statistic_layout).performClick();
        // Idling the main looper lets the work posted by the tab click run before web() looks
        // through the fragments again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web(main)).getLastLoadedUrl().startsWith(GlobalConstant.DOMAIN + "/performance.do?appsn=SN-1&utoken="));
        main.findViewById(R.id.custom_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web(main)).getLastLoadedUrl().startsWith(GlobalConstant.DOMAIN + "/custom.do?appsn=SN-1&utoken="));
    }

    @Test
    public void linksKeepTheTokenAndPopUpPagesOpenAndClose() throws Exception {
        // Skips the login flow: the application is put straight into the bound state, with serial
        // SN-1 and key 246810.
        SPApplication app = boundApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView home = web(main);
        WebViewClient client = shadowOf(home).getWebViewClient();
        // A link on the app's own domain is reloaded with appsn and utoken put first and its own
        // query, id=7, kept after them.
        client.shouldOverrideUrlLoading(home, GlobalConstant.DOMAIN + "card.do?id=7");
        assertTrue(shadowOf(home).getLastLoadedUrl().startsWith(GlobalConstant.DOMAIN + "card.do?appsn=SN-1&utoken="));
        assertTrue(shadowOf(home).getLastLoadedUrl().endsWith("&id=7"));
        String shown = shadowOf(home).getLastLoadedUrl();
        // A link to another host is handed to an ACTION_VIEW intent, and the web view keeps the
        // page it showed.
        client.shouldOverrideUrlLoading(home, "http://other.example/page?x=1");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/page?x=1", browser.getDataString());
        assertEquals(shown, shadowOf(home).getLastLoadedUrl());

        home.loadUrl(GlobalConstant.DOMAIN + "main.do");
        // With main.do current, an ispop=true link opens PopWebViewActivity instead, passing the
        // token-bearing URL as passurl and the main-page action string as action.
        client.shouldOverrideUrlLoading(home, GlobalConstant.DOMAIN + "report.do?ispop=true");
        Intent pop = shadowOf(main).getNextStartedActivity();
        assertEquals(PopWebViewActivity.class.getName(), pop.getComponent().getClassName());
        assertTrue(pop.getStringExtra("passurl").startsWith(GlobalConstant.DOMAIN + "report.do?appsn=SN-1&utoken="));
        assertEquals(app.getString(R.string.action_mainpage), pop.getStringExtra("action"));

        PopWebViewActivity page = Robolectric.buildActivity(PopWebViewActivity.class, pop).setup().get();
        WebView popped = page.findViewById(R.id.popwebview);
        assertEquals(pop.getStringExtra("passurl"), shadowOf(popped).getLastLoadedUrl());
        // The page title received by the chrome client is expected in the pop-up's title bar.
        shadowOf(popped).getWebChromeClient().onReceivedTitle(popped, "报表");
        assertEquals("报表", text(page.getWindow().getDecorView(), R.id.webtitle));
        // Closing the pop-up starts MainActivity with the pop-web-view action string.
        page.findViewById(R.id.btn_close).performClick();
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(app.getString(R.string.action_popwebview), back.getAction());
    }

    @Test
    public void anAccountBoundElsewhereIsBoundAgainAndAWrongKeyIsRefused() throws Exception {
        // Command 100 answers with error -6011 and SN-OLD, the serial the account is already bound
        // to; 105 then hands out the new serial SN-2.
        give("shoppass/100.json", "{\"responseType\":\"2\",\"errCode\":\"-6011\",\"errorMsg\":\"已绑定\",\"existappsn\":\"SN-OLD\"}");
        give("shoppass/105.json", "{\"responseType\":\"0\",\"logonContext\":{\"appserialnumber\":\"SN-2\"}}");
        give("shoppass/102.json", "{\"responseType\":\"0\",\"logonContext\":{\"userInfo\":\"" + encrypt(USER, "246810") + "\"}}");
        final Old_LoginActivity login = Robolectric.buildActivity(Old_LoginActivity.class).setup().get();
        type(login, R.id.txt_loginname, "anna");
        type(login, R.id.txt_password, "secret");
        login.findViewById(R.id.btn_logon).performClick();
        waitFor(() -> login.getString(R.string.msg_hasbind).equals(message()));
        // Confirming the already-bound dialog is what sends 105 with the old serial; the serial in
        // 105's answer is the one 102 then carries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sent("102") != null && login.findViewById(R.id.txt_verifycode) != null);
        assertEquals("SN-OLD", sent("105").getJSONObject("logonContext").getString("existappsn"));
        assertEquals("SN-2", sent("102").getJSONObject("logonContext").getString("appserialnumber"));

        // 9999 is not the key the 102 answer was encrypted with, so the submit must fail. The
        // dialog is checked without waiting, the login button must still be there, and
        // MainActivity must never have been started.
        type(login, R.id.txt_verifycode, "9999");
        login.findViewById(R.id.btn_submitvcode1).performClick();
        assertEquals(login.getString(R.string.error_checkEncryptWrong),
                message());
        assertTrue(login.findViewById(R.id.btn_logon) != null);
        assertFalse(started().contains("MainActivity"));
    }

    /** What the binding leaves in the app: the serial number, the key and the user. */
    static SPApplication boundApp() throws Exception {
        SPApplication app = (SPApplication) RuntimeEnvironment.getApplication();
        app.setAppSerialNumber("SN-1");
        app.setAppKey("246810");
        app.setUserInfo(new JSONObject(USER));
        app.setHasLogon("YES");
        return app;
    }

    static String encrypt(String text, String key) throws Exception {
        // Hex of the DES encryption of the UTF-8 text under the key with "00" appended; for
        // example, 246810 becomes 24681000, the key the assertions decrypt with.
        return DES.byte2hex(DES.encryptDES(text.getBytes("UTF-8"), key + "00"));
    }

    /** The datamap the last shoppassService.do request of the command carried. */
    static JSONObject sent(String command) throws Exception {
        // Keeps the last match rather than the first, so after a resend the newest datamap is
        // read; the result is null when the command was never sent, which the waitFor conditions
        // rely on.
        Backend.Request last = null;
        for (Backend.Request r : backend.requests()) {
            if (r.path.endsWith("/shoppassService.do") && command.equals(r.fields.get("command"))) {
                last = r;
            }
        }
        // The datamap field holds base64 text of a JSON object.
        return last == null ? null : new JSONObject(AppHelper.base64Decode(last.fields.get("datamap")));
    }

    /** The message of the dialog shown last. */
    static String message() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static String token(String url) {
        // Only uppercase hex digits are taken, so the match stops at the first character after the
        // token.
        Matcher m = Pattern.compile("utoken=([0-9A-F]+)").matcher(url);
        // When no token is found, the failure message carries the whole URL.
        assertTrue(url, m.find());
        return m.group(1);
    }

    static WebView web(MainActivity main) {
        // Looks through every fragment for any of the three tab web views and returns the first
        // one found, fragment order before id order; a fragment's view is null until it has been
        // created, so such fragments are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (int id : new int[] {R.id.webview_home, R.id.webview_performance, R.id.webview_custom}) {
                if (f.getView() != null && f.getView().findViewById(id) != null) {
                    return ((PullToRefreshWebView) f.getView().findViewById(id)).getRefreshableView();
                }
            }
        }
        // A main screen with no fragment holding a tab web view fails the test.
        throw new AssertionError("no web tab");
    }

    /** A finger pulls the page down from its top and lets go. */
    static void pull(PullToRefreshWebView view) {
        // All events share one timestamp; only the y positions 0, 100 and 600 make up the drag.
        long t = SystemClock.uptimeMillis();
        view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The drag is continued and released only if the view intercepts the first move; otherwise
        // no touch events reach it and the page's last URL stays as it was.
        if (view.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 100, 0))) {
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600, 0));
            view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600, 0));
        }
    }
}
