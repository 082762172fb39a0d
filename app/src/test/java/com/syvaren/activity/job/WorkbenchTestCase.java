package com.syvaren.activity.job;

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

import com.syvaren.AppTestCase;
import com.syvaren.SPApplication;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The work-bench jobs behind the login: who is logged in, and finding and tapping what a screen shows. */
public abstract class WorkbenchTestCase extends AppTestCase {

    static final String STORES = "\"storeList\":[{\"storeid\":\"s1\",\"storename\":\"Main\",\"type\":\"DMLX02\"},"
            + "{\"storeid\":\"s2\",\"storename\":\"East\",\"type\":\"DMLX03\"}]";

    /** A user of this role (AppConst.UserType id) logged in, with the permission names a login gives. */
    protected static SPApplication as(String type, String... permissions) throws Exception {
        SPApplication app = loggedIn("{\"loginname\":\"mia\",\"type\":\"" + type + "\",\"beautid\":\"7\","
                + "\"beautname\":\"Mia\",\"orgid\":\"o1\",\"storeid\":\"s1\",\"storename\":\"Main\"," + STORES + "}");
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the screens before asked for is behind this user
        }
        SPApplication.integers.clear();
        SPApplication.integers.addAll(Arrays.asList(permissions));
        return app;
    }

    /** What one test's screens left in process-wide state: the cart, the permissions, the bus's subscribers. */
    @After
    public void clearShared() throws Exception {
        SPApplication.integers.clear();
        SPApplication.priceInfoVOs.clear();
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Starts a screen by the intent its own code reads (extras as name, value pairs). */
    protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) v);
            } else if (v instanceof java.io.Serializable && !(v instanceof String)) {
                intent.putExtra((String) extras[i], (java.io.Serializable) v);
            } else {
                intent.putExtra((String) extras[i], (String) v);
            }
        }
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Starts the screen the app asked for last, as Android does, pausing the one that asked. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> expected)
            throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, not " + intent);
        }
        from.pause();
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Hands the finished screen's result to the one that started it, which then resumes. */
    protected static void back(ActivityController<?> child, ActivityController<?> to) {
        Activity done = child.get();
        shadowOf(to.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
                shadowOf(done).getResultIntent());
        to.resume();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View root(Object screen) {
        if (screen instanceof ActivityController) {
            screen = ((ActivityController<?>) screen).get();
        }
        if (screen instanceof Activity) {
            return ((Activity) screen).getWindow().getDecorView();
        }
        if (screen instanceof Dialog) {
            return ((Dialog) screen).getWindow().getDecorView();
        }
        return screen instanceof PopupWindow ? ((PopupWindow) screen).getContentView() : (View) screen;
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The shown view whose text is exactly this, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(Object screen, String text) {
        layout(root(screen));
        return find(root(screen), text) != null;
    }

    /** Every shown text, to say what a screen shows. */
    protected static List<String> texts(Object screen) {
        List<String> all = new ArrayList<String>();
        collect(root(screen), all);
        return all;
    }

    private static void collect(View view, List<String> all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** Taps the view showing this text, or the nearest parent that takes taps or is a list row. */
    protected static void tap(Object screen, String text) {
        layout(root(screen));
        View view = find(root(screen), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(screen));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        idle();
    }

    /** The row at this position of a list or grid, laid out as shown. */
    protected static View item(Object screen, int listId, int position) {
        layout(root(screen));
        return ((ViewGroup) root(screen).findViewById(listId)).getChildAt(position);
    }

    /** Answers the outside screen started last (a camera, an album) with this result. */
    protected static void answer(Object screen, int resultCode, Intent data) {
        Activity activity = (Activity) (screen instanceof ActivityController ? ((ActivityController<?>) screen).get() : screen);
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(activity).receiveResult(asked, resultCode, data);
        idle();
    }

    /** Long-presses the row showing this text. */
    protected static void press(Object screen, String text) {
        layout(root(screen));
        View view = find(root(screen), text);
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        idle();
    }

    protected static void click(Object screen, int id) {
        root(screen).findViewById(id).performClick();
        idle();
    }

    /** Types into the input field of this id (a list row may reuse the id for a label). */
    protected static void type(Object screen, int id, String text) {
        edit(root(screen), id).setText(text);
    }

    private static EditText edit(View view, int id) {
        if (view.getId() == id && view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Object screen, int id) {
        return ((TextView) root(screen).findViewById(id)).getText().toString();
    }

    /** The dialog of choices shown last. */
    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Whether a choice dialog showing this entry is up. */
    protected static boolean offered(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && shows(dialog, text);
    }

    /** Picks the entry showing this text in the list of the choice dialog shown last. */
    protected static void choose(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog, text);
    }

    /** Sets the date picker shown last and confirms it (month 1-12). */
    protected static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** How many requests for this command the stand-in got. */
    protected static int count(String command) {
        int n = 0;
        for (stubs.backend.Backend.Request r : backend.requests()) {
            n += command.equals(r.command) ? 1 : 0;
        }
        return n;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
