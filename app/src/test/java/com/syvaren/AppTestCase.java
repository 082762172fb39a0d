/*
 * Provides the shared lifecycle and helpers for the app's Robolectric tests. One Backend per test
 * class listens on the port taken from the syvaren.domain property and is stopped after the class.
 * Before each test the backend is pointed at a fresh temporary folder, which give fills with
 * answer files. Tests drive the app through the main looper with waitFor and settle, follow
 * navigation with startNext and started, and set up a logged-in session with loggedIn. After each
 * test, late replies are let in and Picasso's and EventBus's process-wide singletons are cleared.
 */
package com.syvaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.backend.Backend;

/**
 * Base of the app's Robolectric tests: the backend stand-in runs at the address that the build gives the
 * app (the system property syvaren.domain) and answers from each test's own data folder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Static and shared by every test of one class; each test only swaps its data folder.
     */
    protected static Backend backend;

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Each test class has the stand-in's port to itself (a class in another Robolectric sandbox may follow). */
    @BeforeClass
    public static void startBackend() throws IOException {
        // Retrofit delivers its callbacks on the main looper, as on a device, only on a VM named Dalvik
        System.setProperty("java.vm.name", "Dalvik");
        backend = new Backend(null);
        // URI.getPort gives -1 when the property has no explicit port, so the property must carry
        // one.
        backend.start(URI.create(System.getProperty("syvaren.domain")).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void giveEmptyData() {
        // JUnit rules wrap @Before methods, so the folder already exists here; answer files from
        // an earlier test are never seen.
        backend.data(data.getRoot());
    }

    /** Gives the stand-in a data file, e.g. give("GO_LOGIN.json", "{...}"). */
    protected void give(String name, String content) throws IOException {
        File file = new File(data.getRoot(), name);
        // Creating parent folders lets a name include a subfolder.
        file.getParentFile().mkdirs();
        // Files.write replaces an existing file, so a test can change an answer halfway through,
        // as the version checks do.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** A picture in the phone's gallery. */
    protected File photo() throws IOException {
        // TemporaryFolder.newFile fails if the file already exists, so this can be called once per
        // test.
        File file = data.newFile("receipt.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40 × 30 transparent bitmap; PNG ignores the quality value of 100.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs the main looper (and the clock) in 50 ms steps until the condition holds, waiting for HTTP replies;
     * it gives up after 20 s of real time, patient with a busy machine.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, not the looper clock advanced below.
        long end = System.currentTimeMillis() + 20000;
        do {
            // Each pass moves the shadow clock 50 ms and runs due tasks before the check, so a
            // condition that is already true still costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // Real sleep gives the HTTP threads time to answer; at about 20 ms per pass, roughly
            // 1000 passes fit in the limit.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Failing with an assertion keeps a stuck test from hanging the run.
        throw new AssertionError("timed out waiting");
    }

    /** Waits until the stand-in has answered every request and the app has taken the answers in. */
    protected static void settle() throws Exception {
        waitFor(backend::answeredAll);
        // Five more rounds, about 100 ms real and 250 ms on the looper, run the callbacks that the
        // final replies post.
        for (int i = 0; i < 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static Activity startNext() throws Exception {
        // This removes the intent from the shadow's queue, so the same start can't be taken twice.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Precondition: the intent names an explicit component; an implicit intent has none.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup runs the activity up to resumed and visible, as a real start would.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The view of the activity's fragment of that class. */
    protected static View view(FragmentActivity activity, Class<? extends Fragment> type) {
        // The first fragment that is an instance of the type, subclasses included, wins; its view
        // can be null if the fragment has none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Leaves the logon context that a login leaves (as LoginActivity.saveLoginInfo does) and has it in the app,
     * as SplashActivity restores it: jobs behind the login's licence check begin here.
     */
    protected static SPApplication loggedIn(String userInfo) throws Exception {
        SPApplication app = (SPApplication) RuntimeEnvironment.getApplication();
        app.setUserInfo(new org.json.JSONObject(userInfo));
        app.setToken("token-1");
        // Every session starts as a regular account; trial tests override this afterwards.
        app.setIsTry("NO");
        app.setHasLogon("YES");
        // Written to the logonContext preferences in private mode (0), the file that the logout
        // tests expect to find emptied.
        com.syvaren.apputil.AppHelper.saveLogonContext(app.getLogonContext(),
                app.getSharedPreferences("logonContext", 0), app);
        return app;
    }

    /** Takes the names of every activity started since the last look (an implicit intent's action), newest first. */
    protected static java.util.List<String> started() {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // The greedy pattern removes everything up to the last dot, e.g.
            // ".activity.LoginActivity" becomes "LoginActivity".
            names.add(i.getComponent() == null ? i.getAction()
                    : i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return names;
    }

    /**
     * Robolectric makes a new SPApplication for every test in one JVM, while a device gives each process its own
     * singletons: SPApplication.onCreate installs Picasso's, which Android sets once per process, and screens of
     * earlier tests stay registered on EventBus's default bus. Each test first takes in the answers still on
     * their way (so that none reaches the next test's app), then releases both.
     */
    @After
    public void releaseProcessSingletons() throws Exception {
        settle();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Setting the static field to null lets the next app's Picasso install succeed.
        singleton.set(null, null);
        Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the field null, the next EventBus.getDefault call creates a new bus with no
        // subscribers.
        bus.set(null, null);
    }
}
