/*
 * Shared helpers for screen tests, built on AppTestCase. as() logs in a user with two stores and
 * sets the permissions, data() registers a JSON reply per command, and sent, asked and count read
 * back the requests the backend recorded. Screens are handled as ActivityControllers, dialogs,
 * popup windows or views; root() turns each into a view tree. That tree is laid out at a fixed
 * 1080x1920 before text lookups, so rows exist and visibility is real. Most actions end by idling
 * the main looper, so work posted there runs before the next assertion.
 */
package com.syvaren.activity.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.AppTestCase;
import com.syvaren.SPApplication;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/** The work-bench jobs behind the login: who is logged in, and finding and tapping what a screen shows. */
public abstract class WorkbenchTestCase extends AppTestCase {

    /** A user of this role (AppConst.UserType id) with two stores, and the permission names a login gives. */
    protected static void as(String type, String... permissions) throws Exception {
        // The login's own storeid is s1; the store list adds a second store, s2, which the
        // store-picking tests choose.
        loggedIn("{'loginname':'mia','type':'" + type + "','beautid':'7','beautname':'Mia','storeid':'s1',"
                + "'storeList':[{'storeid':'s1','storename':'Main','type':'DMLX02'},{'storeid':'s2','storename':'East','type':'DMLX03'}]}".replace('\'', '"'));
        started(); // what the screens before asked for is behind this user
        // The permission list is static on the application, so it is emptied before adding, or
        // earlier entries would remain.
        SPApplication.integers.clear();
        SPApplication.integers.addAll(Arrays.asList(permissions));
    }

    /** What one test's screens left in the app's shared state: the cart and the permissions. */
    @After
    public void clearShared() {
        // Both lists are static and outlive any activity, so without this a later test in the same
        // process would start with them filled.
        SPApplication.integers.clear();
        SPApplication.priceInfoVOs.clear();
    }

    /** The day offset days from today in this pattern. */
    protected static String day(int offset, String pattern) {
        // Calendar.add rolls over months and years: day(-1, "yyyy-MM-dd") on the 1st gives the
        // last day of the month before. The format uses the default locale.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Gives the stand-in the result of a command, written with ' for ". */
    protected void data(String command, String json) throws Exception {
        // The reply is stored under the command name with a .json suffix.
        give(command + ".json", json.replace('\'', '"'));
    }

    /** Checks what the last request for the command carried: name, value pairs; "a.0.b" reaches into lists. */
    protected static void sent(String command, String... pairs) {
        // Pairs are read two at a time, and the last request is fetched again for each pair.
        for (int i = 0; i < pairs.length; i += 2) {
            JsonNode value = backend.last(command).datamap;
            for (String part : pairs[i].split("\\.")) {
                // Numeric parts index arrays and other parts name fields. "approveList.0.approver"
                // reads datamap.approveList[0].approver. Jackson's path() never returns null, so a
                // missing step gives a missing node rather than an exception.
                value = part.matches("\\d+") ? value.path(Integer.parseInt(part)) : value.path(part);
            }
            // A missing value compares as null, so passing null as the expected value checks that
            // a field was not sent.
            assertEquals(command + " " + pairs[i], pairs[i + 1], value.isMissingNode() ? null : value.asText());
        }
    }

    /** A value the last request for the command carried. */
    protected static String asked(String command, String name) {
        stubs.backend.Backend.Request last = backend.last(command);
        // Gives null when no such request was made yet, so callers can poll with it. A field that
        // is absent comes back from asText as the empty string.
        return last == null || last.datamap == null ? null : last.datamap.path(name).asText();
    }

    /** How many requests for this command the stand-in got. */
    protected static int count(String command) {
        // Counts every recorded request whose command matches exactly, across the whole test.
        int n = 0;
        for (stubs.backend.Backend.Request r : backend.requests()) {
            n += command.equals(r.command) ? 1 : 0;
        }
        return n;
    }

    /** Starts a screen by the intent its own code reads (extras as name, value pairs). */
    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, String... extras) {
        // All extras are strings, taken in name, value order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs the activity through create, start and resume, so the screen's first
        // requests are already made on return.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the screen the app asked for last, as Android does, pausing the one that asked. */
    protected static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once. Building from that very intent hands its extras to the new screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The caller is paused first, as Android does before the new screen resumes.
        from.pause();
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Hands the finished screen's result to the one that started it, which then resumes. */
    protected static void back(ActivityController<?> child, ActivityController<?> to) {
        Activity done = child.get();
        // Passing back the child's own starting intent lets Robolectric find the request code it
        // was started with, paired with the result code and data the child set.
        shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Resuming after delivering the result means any reload on resume sees the result first.
        to.resume();
        idle();
    }

    /** Answers the outside screen started last (a camera, an album) with this result. */
    protected static void answer(ActivityController<?> screen, int resultCode, Intent data) {
        // Consumes the intent sent to the outside app, so the screen gets the result as if that
        // app had finished.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen.get()).receiveResult(asked, resultCode, data);
        idle();
    }

    protected static void idle() {
        // Runs all work queued on the main looper, so dialogs, toasts and posted callbacks are in
        // place before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View root(Object screen) {
        // Anything other than a controller, dialog, popup window or view fails the final cast.
        if (screen instanceof ActivityController) {
            return ((ActivityController<?>) screen).get().getWindow().getDecorView();
        }
        if (screen instanceof Dialog) {
            return ((Dialog) screen).getWindow().getDecorView();
        }
        return screen instanceof PopupWindow ? ((PopupWindow) screen).getContentView() : (View) screen;
    }

    protected static void layout(View view) {
        // Without a layout pass an AdapterView has created no row views, so there would be nothing
        // to find or tap in lists and grids.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The first shown view that passes the test, or null. */
    protected static View find(View view, java.util.function.Predicate<View> test) {
        // A hidden or gone view ends the search on its branch, children included. A visible match
        // is returned before its children are visited, so the outermost match wins in depth-first
        // order.
        if (view.getVisibility() != View.VISIBLE || test.test(view)) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view whose text is exactly this, or null. */
    protected static View find(Object screen, String text) {
        // Laying out first makes rows added since the last pass visible to the search.
        layout(root(screen));
        return find(root(screen), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    protected static boolean shows(Object screen, String text) {
        return find(screen, text) != null;
    }

    /** Taps the view showing this text: the nearest that takes taps, or its list row. */
    protected static void tap(Object screen, String text) {
        View view = find(screen, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text);
        }
        // Climbs from the matched text to the first ancestor with a click listener, stopping early
        // at a direct child of an AdapterView, that is, a list row.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // Row taps go through the AdapterView, so its item listener gets the row's real
            // position and id.
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** Long-presses the row showing this text. */
    protected static void press(Object screen, String text) {
        View view = find(screen, text);
        // Climbs to the first ancestor that takes long presses, normally the row holding the text.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    /** The row at this position of a list or grid, laid out as shown. */
    protected static View item(Object screen, int listId, int position) {
        layout(root(screen));
        // The position counts laid-out child views, which equals the adapter position only while
        // the list shows its first row at the top.
        return ((ViewGroup) root(screen).findViewById(listId)).getChildAt(position);
    }

    protected static void click(Object screen, int id) {
        // findViewById returns the first match in the tree, so when an id repeats, the outermost
        // view is tapped.
        root(screen).findViewById(id).performClick();
        idle();
    }

    /** Types into the input field of this id (a list row may use the id for a label). */
    protected static void type(Object screen, int id, String text) {
        ((EditText) find(root(screen), v -> v.getId() == id && v instanceof EditText)).setText(text);
    }

    protected static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    /** The choice dialog shown last. */
    protected static AlertDialog dialog() {
        // Robolectric keeps the latest dialog even after it is dismissed, which is why offered()
        // also checks isShowing.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a choice dialog showing this entry is up. */
    protected static boolean offered(String text) {
        return dialog() != null && dialog().isShowing() && shows(dialog(), text);
    }

    /** Taps the view of this id until the choice dialog it opens offers the entry (its choices come from a reply). */
    protected static void open(Object screen, int id, String entry) throws Exception {
        // Each attempt taps again: a tap made before the choices' reply arrived may show no dialog
        // or one without the entry. This open is told apart from the activity starter by its int
        // id.
        waitFor(() -> {
            click(screen, id);
            return offered(entry);
        });
    }

    /** Picks the entry showing this text in the choice dialog shown last. */
    protected static void choose(String text) {
        tap(dialog(), text);
    }

    protected static void confirm() {
        // The positive button confirms date, time and choice dialogs alike.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the date picker shown last and confirms it (month 1-12). */
    protected static void pickDate(int year, int month, int day) {
        ((DatePickerDialog) dialog()).updateDate(year, month - 1, day);
        // The month was shifted above to Calendar's 0-based form, so pickDate(2024, 5, 2) sets 2
        // May.
        confirm();
    }

    protected static void pickTime(int hour, int minute) {
        ((TimePickerDialog) dialog()).updateTime(hour, minute);
        // Hours run 0-23, so pickTime(18, 30) is half past six in the evening.
        confirm();
    }

    protected static PopupWindow window() {
        // The popup shown last, possibly already dismissed, so callers read it right after the tap
        // that opens it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static String toast() {
        // Null when no toast was shown, which is why callers that call methods on it wrap it in
        // String.valueOf.
        return ShadowToast.getTextOfLatestToast();
    }
}
