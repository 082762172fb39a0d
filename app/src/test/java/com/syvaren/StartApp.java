/*
 * Walks the launch flow rather than asserting anything. Each screen gets four seconds of
 * main-looper time, with started services run between steps, and is then drawn and its texts
 * printed. The walk moves to the next started activity only while the current one is finishing,
 * and stops after ten screens. texts collects shown TextView texts depth-first, and draw lays the
 * root out before drawing it into a bitmap of the same size.
 */
package com.syvaren;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvaren.apputil.AppHelper;
import com.syvaren.apputil.SPUtiles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, with Robolectric as its host (not part of the test run): boots SPApplication, starts the
 * manifest's launcher with the backend stand-in running, runs the main looper through the splash delay and
 * on into the screens it leads to, and for each screen saves a PNG in target/start/ and prints the activity
 * and its visible texts. The stand-in answers from -Dstart.data (default: stubs/backend-data). With
 * -Dstart.logon (a userInfo JSON file) it starts with the logon context a login leaves for that account.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // The relative default path is resolved against the working directory, then made absolute.
        backend.data(new File(System.getProperty("start.data", "../stubs/backend-data")).getAbsoluteFile());
        // Checks on these two permissions succeed from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        started();
        if (System.getProperty("start.logon") != null) {
            // loggedIn returns the application, whose preferences then get the encoded password
            // "start" under loginPass, the key the stored-logon tests also set.
            SPUtiles.setString(loggedIn(new String(Files.readAllBytes(new File(System.getProperty("start.logon")).toPath()),
                    StandardCharsets.UTF_8)), "loginPass", AppHelper.passwordEncode("start"));
        }
        // The launcher is resolved through the package manager and loaded by class name, so
        // whatever activity the manifest marks as launcher starts, with the launch intent.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        File out = new File("target/start");
        out.mkdirs();
        // Stops when a screen stays open, which yields null, or after ten screens.
        for (int n = 1; screen != null && n <= 10; n++) {
            // 80 steps of 50 ms give four seconds of looper time per screen. The 10 ms real sleep
            // per step, about 0.8 s in all, lets background threads such as backend calls advance.
            for (int i = 0; i < 80; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                StoredLogonTest.runStartedServices();
            }
            // For example "1-SplashActivity.png" for the first screen.
            File png = new File(out, n + "-" + screen.getClass().getSimpleName() + ".png");
            System.out.println("== " + screen.getClass().getName() + " (" + png + ")");
            draw(screen.getWindow().getDecorView(), png);
            System.out.println(texts(screen.getWindow().getDecorView(), new ArrayList<String>()));
            // The latest toast is never cleared here, so one toast may be printed again under
            // later screens.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            screen = screen.isFinishing() ? startNext() : null;
        }
    }

    private static List<String> texts(View view, List<String> into) {
        // EditTexts and Buttons are TextViews too, so their contents are collected. Hidden views
        // are skipped, but their children are still visited.
        if (view.isShown() && view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                // Newlines become spaces, so each text stays inside the one printed list.
                into.add(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static void draw(View root, File png) throws Exception {
        StoredLogonTest.layOut(root);
        // The bitmap matches layOut's 720 by 1280. PNG is lossless, so the quality of 100 has no
        // effect.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
