/*
 * Drives the app's first screens under Robolectric: each test gives the backend its answers,
 * builds an activity, clicks and types into its views, then checks the recorded requests, the
 * latest toast and the screen started next. Covered are a fresh install leaving the splash for the
 * login screen, the login form with its SMS code up to the licence refusal, and unbinding a stored
 * account.
 */
package com.syvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.syvaren.apputil.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubs.backend.Backend;

/** The start: splash, login with its SMS code and licence check. */
public class StartTest extends AppTestCase {

    /**
     * Login answer also used by StoredLogonTest; with it both login tests here end at the licence
     * toast, not the main screen.
     */
    static final String LOGIN = "{\"token\":\"tk-1\",\"extDate\":365,\"appId\":\"\",\"mchId\":\"null\",\"wxAppId\":\"\","
            + "\"organPermissionList\":[],\"userInfo\":{\"loginname\":\"anna\",\"type\":\"S1207\",\"beautid\":\"b1\","
            + "\"orgid\":\"o1\",\"storeid\":\"s1\",\"beautname\":\"Anna\"}}";

    @Test
    public void freshInstallGoesFromSplashToLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs three seconds of what the splash posted on the main looper; with no stored logon it
        // moves straight on to the login screen and sends no request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertTrue(startNext() instanceof LoginActivity);
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void loginSendsTheCodeThenStopsAtTheLicence() throws Exception {
        give("SEND_CODE.json", "{\"usercode\":\"4711\"}");
        give("GO_LOGIN.json", LOGIN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each check comes before any request: the SMS button with an empty name gives the name
        // toast, and the login button with a name but no password gives the password toast.
        login.findViewById(R.id.id_login_sms).performClick();
        assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.id_login_name, "anna");
        login.findViewById(R.id.id_login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.id_login_password, "secret");
        // With both fields filled, the SMS button sends SEND_CODE with the name and the password
        // as AppHelper.passwordEncode gives it; the app then disables the password field, which is
        // what the wait watches.
        login.findViewById(R.id.id_login_sms).performClick();
        waitFor(() -> !login.findViewById(R.id.id_login_password).isEnabled());
        Backend.Request code = backend.last("SEND_CODE");
        assertEquals("anna", code.datamap.get("loginname").asText());
        assertEquals(AppHelper.passwordEncode("secret"), code.datamap.get("password").asText());

        type(login, R.id.id_login_verifycode_editText, "4711");
        // a file stands where the app's folder goes: the chat cache can't be opened, the licence check still runs
        assertTrue(new File(Environment.getExternalStorageDirectory(), "美软").createNewFile());
        login.findViewById(R.id.id_login_login).performClick();
        waitFor(() -> backend.last("GO_LOGIN") != null && "未设许可期限，无法登录！".equals(ShadowToast.getTextOfLatestToast()));
        Backend.Request go = backend.last("GO_LOGIN");
        // usercode comes from the SEND_CODE answer and phonecode from the typed field; both are
        // 4711 here.
        assertEquals("4711", go.datamap.get("usercode").asText());
        assertEquals("4711", go.datamap.get("phonecode").asText());
        assertEquals("getUserInfo", go.datamap.get("command").asText());

        // The refusal keeps the login screen open, starts no main screen and leaves hasLogon
        // stored as NO.
        assertFalse(login.isFinishing());
        assertFalse(started().contains("BeauticianMainActivity"));
        assertEquals("NO", AppHelper.getLogonContextFromShare(
                login.getSharedPreferences("logonContext", 0)).get("hasLogon"));
    }

    @Test
    public void aCodeTypedWithoutAskingForOneGoesWithoutAUserCode() throws Exception {
        give("GO_LOGIN.json", LOGIN);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.id_login_name, "anna");
        type(login, R.id.id_login_password, "secret");
        type(login, R.id.id_login_verifycode_editText, "171223");

        login.findViewById(R.id.id_login_login).performClick();
        waitFor(() -> backend.last("GO_LOGIN") != null);
        // No code was asked for, so usercode goes as an empty string while the typed 171223 still
        // goes as phonecode.
        assertEquals("", backend.last("GO_LOGIN").datamap.get("usercode").asText());
        assertEquals("171223", backend.last("GO_LOGIN").datamap.get("phonecode").asText());
    }

    @Test
    public void unbindingABoundAccountTellsTheServer() throws Exception {
        give("UNBIND_TOKEN.json", "{}");
        loggedIn(StoredLogonTest.USER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.id_login_unbind).performClick();
        waitFor(() -> backend.last("UNBIND_TOKEN") != null);
        // The token travels as a plain field rather than inside datamap, and afterwards the name
        // field is editable again.
        assertEquals("token-1", backend.last("UNBIND_TOKEN").fields.get("token"));
        assertTrue(login.findViewById(R.id.id_login_name).isEnabled());
    }

    /**
     * Sets the text directly, without focus or key events; text watchers on the field still fire.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
