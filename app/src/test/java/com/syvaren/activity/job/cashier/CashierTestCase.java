package com.syvaren.activity.job.cashier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.AppTestCase;
import com.syvaren.SPApplication;
import com.syvaren.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/** Helpers for the cashier jobs: a store manager behind the login, finding and tapping what a screen shows. */
public abstract class CashierTestCase extends AppTestCase {

    static final com.fasterxml.jackson.databind.ObjectMapper JSON = new com.fasterxml.jackson.databind.ObjectMapper();

    static final String MANAGER = "{\"uid\":\"u1\",\"loginname\":\"mia\",\"username\":\"Mia\",\"type\":\"S1205\","
            + "\"beautid\":\"b1\",\"beautname\":\"Mia\",\"orgid\":\"o1\",\"storeid\":\"s1\",\"storename\":\"Main Store\"}";

    /** A store manager logged in, with the permissions a login's organPermissionList gives. */
    static SPApplication manager(String... permissions) throws Exception {
        SPApplication app = loggedIn(MANAGER);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        started();
        SPApplication.integers.clear();
        SPApplication.integers.addAll(Arrays.asList(permissions));
        return app;
    }

    /** The app's static state outlives a test in one JVM, while Android would start a new process: the permissions go. */
    @After
    public void clearPermissions() {
        SPApplication.integers.clear();
    }

    /** A value of the last request for the command, once the stand-in has read that request whole. */
    static String sent(String command, String key) {
        Backend.Request request = backend.last(command);
        JsonNode map = request == null ? null : request.datamap;
        return map == null || map.get(key) == null ? null : map.get(key).asText();
    }

    static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static View root(Object screen) {
        if (screen instanceof Activity) {
            return ((Activity) screen).getWindow().getDecorView();
        }
        return screen instanceof PopupWindow ? ((PopupWindow) screen).getContentView() : (View) screen;
    }

    /** The shown view whose text is exactly this, or null. */
    static TextView find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Object screen, String text) {
        layout(root(screen));
        return find(root(screen), text) != null;
    }

    /** The popup window the screen opened last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view showing this text, or the nearest parent that takes taps, as a finger does. */
    static void tap(Object screen, String text) {
        layout(root(screen));
        View view = find(root(screen), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root(screen)));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog shown last shows this text. */
    static boolean dialogShows(String text) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /** Picks the entry showing this text in the list of the dialog shown last. */
    static void choose(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        layout(root);
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("not in the dialog: " + text + " in " + texts(root));
        }
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Object screen, int id) {
        root(screen).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Object screen, int id, String text) {
        ((EditText) root(screen).findViewById(id)).setText(text);
    }

    /** Types into a field of a list row, which takes typing only once it has the focus. */
    static void typeInto(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result a finished screen set back to the screen that asked for it, as Android does. */
    static void returnTo(Activity caller, Activity child) {
        shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the commission screen from a button, gives the commission to Anna and hands the choice back. */
    static void commissionToAnna(Activity screen, int button) throws Exception {
        tap(screen, button);
        final Activity staff = startNext();
        waitFor(() -> shows(staff, "Anna(美容美发(理疗)师)"));
        tap(staff, "Anna(美容美发(理疗)师)");
        tap(staff, R.id.id_commission_confirm);
        returnTo(screen, staff);
    }

    /** Adds an item to the bill from the price list that the bill's "add" row opens. */
    static void addFromPriceList(Activity screen, String item) throws Exception {
        tap(screen, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, item));
        tap(prices, item);
        tap(prices, R.id.confirm);
    }

    /** Types the times, discount and unit price into the bill's first row, in that order. */
    static void editFirstRow(Activity screen, String times, String discount, String unitPrice) {
        View row = ((ListView) screen.findViewById(R.id.listView1)).getChildAt(0);
        typeInto(row.findViewById(R.id.additional_context), times);
        typeInto(row.findViewById(R.id.discount_context), discount);
        typeInto(row.findViewById(R.id.extract_context), unitPrice);
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
    }

    static List<String> texts(View view) {
        List<String> into = new ArrayList<String>();
        collect(view, into);
        return into;
    }

    private static void collect(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
