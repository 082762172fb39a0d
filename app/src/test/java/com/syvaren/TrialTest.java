/*
 * Covers trial accounts. The application screen checks its fields, sends the request, and only on
 * success sets hadTry in the tryContext preferences and opens the trial login. With hadTry set,
 * the login screen's trial link opens the trial login directly. A grid cell there picks the trial
 * type, and the answer's token, isTry flag and permission list are stored. The main screen then
 * starts MainService, whose floating button logs out: it unbinds the token, finishes the main
 * screen, reopens the trial login and clears the user and the logon context.
 */
package com.syvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.probation.LoginProbationActivity;
import com.syvaren.activity.probation.RegisterProbationActivity;
import com.syvaren.apputil.SPUtiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Trial accounts: the application, the trial login by role, the floating logout button. */
public class TrialTest extends AppTestCase {

    static final String TRIAL = "{\"token\":\"try-7\",\"appId\":\"\",\"mchId\":\"null\",\"wxAppId\":\"\","
            + "\"organPermissionList\":[\"P01\"],\"userInfo\":{\"loginname\":\"try7\",\"type\":\"S1207\","
            + "\"beautid\":\"b7\",\"orgid\":\"o7\",\"storeid\":\"s7\",\"beautname\":\"试用\",\"token\":\"try-7\"}}";

    @Test
    public void trialApplicationGoesFromLoginToTheTrialLogin() throws Exception {
        give("PROBATION_REGISTER.json", "{}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_probation).performClick();
        final RegisterProbationActivity apply = (RegisterProbationActivity) startNext();

        apply.findViewById(R.id.id_probation_register).performClick();
        // An empty organisation name fails locally with a toast.
        assertEquals("请输入机构名称", ShadowToast.getTextOfLatestToast());
        StartTest.type(apply, R.id.id_probation_orgname, "丽人美容");
        StartTest.type(apply, R.id.id_probation_name, "王芳");
        StartTest.type(apply, R.id.id_probation_mobile, "13800000001");
        apply.findViewById(R.id.id_probation_register).performClick();

        waitFor(apply::isFinishing);
        Backend.Request sent = backend.last("PROBATION_REGISTER");
        assertEquals("丽人美容", sent.datamap.get("orgname").asText());
        assertEquals("王芳", sent.datamap.get("name").asText());
        assertEquals("13800000001", sent.datamap.get("mobile").asText());
        assertEquals("LoginProbationActivity", started().get(0));
        // Only a successful application records hadTry.
        assertTrue(apply.getSharedPreferences("tryContext", 0).getBoolean("hadTry", false));
    }

    @Test
    public void aFailedApplicationStaysAndIsNotRemembered() throws Exception {
        final RegisterProbationActivity apply = Robolectric.buildActivity(RegisterProbationActivity.class).setup().get();
        StartTest.type(apply, R.id.id_probation_orgname, "丽人美容");
        StartTest.type(apply, R.id.id_probation_name, "王芳");
        // A ten-digit mobile is rejected locally.
        StartTest.type(apply, R.id.id_probation_mobile, "1380000000");
        apply.findViewById(R.id.id_probation_register).performClick();
        assertEquals("请输入正确电话号码", ShadowToast.getTextOfLatestToast());

        StartTest.type(apply, R.id.id_probation_mobile, "13800000001");
        apply.findViewById(R.id.id_probation_register).performClick();
        // PROBATION_REGISTER has no answer in this test, so the backend replies with an error that
        // the app shows as a toast. The screen then stays and hadTry stays false.
        waitFor(() -> ShadowToast.showedToast("no data for command PROBATION_REGISTER"));
        assertFalse(apply.isFinishing());
        assertFalse(apply.getSharedPreferences("tryContext", 0).getBoolean("hadTry", false));
    }

    @Test
    public void trialLoginByRoleOpensTheMainScreenWhoseFloatingButtonLogsOut() throws Exception {
        give("PROBATION_LOGIN.json", TRIAL);
        SPApplication app = (SPApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // Unlike the first test, hadTry is already true, and the trial link opens the trial login
        // rather than the application.
        app.getSharedPreferences("tryContext", 0).edit().putBoolean("hadTry", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the overlay permission check succeed for the floating button.
        ShadowSettings.setCanDrawOverlays(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.id_login_probation).performClick();
        final LoginProbationActivity trial = (LoginProbationActivity) startNext();

        // the grid's fourth cell is the adviser, whose trial type is 4 (the beautician's is 3)
        GridView grid = trial.findViewById(R.id.id_probation_grid);
        grid.getAdapter().getView(3, null, grid).performClick();
        waitFor(trial::isFinishing);
        Backend.Request sent = backend.last("PROBATION_LOGIN");
        assertEquals(4, sent.datamap.get("trytype").asInt());
        // apptype is sent as the text "0".
        assertEquals("0", sent.datamap.get("apptype").asText());
        assertEquals("try-7", app.getToken());
        assertEquals("YES", com.syvaren.apputil.AppHelper.getLogonContextFromShare(
                app.getSharedPreferences("logonContext", 0)).get("isTry"));
        assertEquals("[\"P01\"]", SPUtiles.getString(app, "PermissionList"));

        BeauticianMainActivity main = (BeauticianMainActivity) startNext();
        // The next started service must be MainService. It is built by hand with its intent and
        // only created, never given a start command.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), service.getComponent().getClassName());
        MainService floating = Robolectric.buildService(MainService.class, service).create().get();
        floating.imageButton1.performClick();

        waitFor(() -> backend.last("UNBIND_TOKEN") != null);
        // The token goes out as a request field, not in the datamap.
        assertEquals("try-7", backend.last("UNBIND_TOKEN").fields.get("token"));
        assertTrue(main.isFinishing());
        assertEquals("LoginProbationActivity", started().get(0));
        assertNull(app.getUserInfo());
        // Logout removes every key of logonContext, isTry included.
        assertTrue(app.getSharedPreferences("logonContext", 0).getAll().isEmpty());
    }
}
