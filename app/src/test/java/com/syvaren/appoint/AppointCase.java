/*
 * Supplies the shared setup for the appointment screen tests. It has user JSON for three roles,
 * date strings in the format the screens send, and activity launches through Robolectric that are
 * undone after each test. It can find and tap text that is on screen, and it compares sent
 * datamaps as parsed JSON. Every screen started through launch or next is recorded in screens, so
 * the @After method can destroy it. Screens started any other way are left running. Tapping
 * depends on find, which only walks views that are shown.
 */
package com.syvaren.appoint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syvaren.AppTestCase;
import com.syvaren.apputil.DateUtil;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/**
 * Helpers of the appointment tests: users of each role, screens that are destroyed after the test (the
 * schedule fragments are process-wide singletons, which Android frees with their activity) and taps on what a
 * screen shows. The screen is a phone's, tall enough to show a day's schedule without scrolling.
 */
@Config(qualifiers = "w360dp-h900dp")
public abstract class AppointCase extends AppTestCase {

    /**
     * The three roles differ only in type and beautid; requests from BEAUTICIAN are expected to
     * carry beautid b1.
     */
    static final String MANAGER = user("S1205", "b9");
    static final String MASTER = user("S1204", "b8");
    static final String BEAUTICIAN = user("S1207", "b1");

    /**
     * Controllers of the screens this test started, in start order; destroyScreens walks it
     * backwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /**
     * Only type and beautid vary, and the org and store are fixed, so store-level requests always
     * carry storeid s1.
     */
    static String user(String type, String beautid) {
        return "{\"loginname\":\"u\",\"username\":\"Mia\",\"type\":\"" + type + "\",\"beautid\":\"" + beautid
                + "\",\"orgid\":\"o1\",\"orgname\":\"丽人\",\"storeid\":\"s1\",\"storename\":\"东店\"}";
    }

    /** A day of the date strip (0 = today) as the screens send it. */
    static String day(int offset) {
        return DateUtil.formatDate(DateUtil.addDay(DateUtil.getToday(), offset), "yyyy-MM-dd HH:mm:ss");
    }

    static String day(int offset, String time) {
        // The first 11 characters are the date and the space after it, and the time is appended
        // exactly as given, so day(1, "9:30:00") keeps its unpadded hour.
        return day(offset).substring(0, 11) + time;
    }

    /** Starts a screen with the intent its code reads. */
    <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, resume and visible, so its views
        // exist and are laid out before the test inspects them.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Starts the screen the app asked for last. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T next(Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each call to next consumes one
        // start.
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent means nothing was started; otherwise the component's class must be exactly
        // cls.
        if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        return launch(cls, next);
    }

    @After
    public void destroyScreens() {
        // Newest first, so a screen started on top of another is torn down before the one beneath
        // it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** The shown text view with this text, or null. */
    static TextView find(View root, String text) {
        // isShown also checks ancestors, so a whole hidden subtree is skipped and its texts never
        // match.
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match; the search is depth-first and returns the first match in
        // child order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    /** Taps the shown text: the click goes to the nearest view that takes it, or to the list row. */
    static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Walks from the matched view up through its parents; the walk ends where the parent is no
        // longer a View.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The nearest clickable ancestor wins, even if a list row lies further up.
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
            // A row of an ExpandableListView is passed over here and the walk continues upward, so
            // such rows need a clickable view of their own.
            if (v.getParent() instanceof AdapterView && !(v.getParent() instanceof android.widget.ExpandableListView)) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                // The position comes from the row view and the id from the adapter, matching what
                // a real tap on that row delivers.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Reached when nothing from the text up to the root takes clicks or is a list row.
        throw new AssertionError("nothing takes a tap on " + text);
    }

    static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    /** Checks the datamap the stand-in received, whatever the order of its keys. */
    static void assertSent(String datamap, Backend.Request request) throws Exception {
        // Parsed trees are compared, so field order is ignored but value types count: a quoted
        // "2.0" is not equal to the number 2.0.
        assertEquals(new ObjectMapper().readTree(datamap), request.datamap);
    }
}
