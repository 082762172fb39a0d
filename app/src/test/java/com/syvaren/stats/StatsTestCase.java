/*
 * Shared base for the statistics tests. login() puts a user with two stores and the given
 * permissions in place, and the other helpers read screens by their visible text and read the
 * requests the backend received. Tests set answers with give(), log in, build a screen, then poll
 * with waitFor and compare joined strings. Every helper therefore reduces views or requests to
 * space-joined text.
 */
package com.syvaren.stats;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.AppTestCase;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.vo.stats.StatsInfoVO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.Backend;

/** The screens of the workbench, the index tab and the statistics behind a login, and how a test reads them. */
abstract class StatsTestCase extends AppTestCase {

    /**
     * Logs in a user of the given type (AppConst.UserType id) with two stores and these permissions, leaving
     * what LoginActivity leaves: the logon context, the stored login result and the permission list.
     */
    static SPApplication login(String type, String... permissions) throws Exception {
        // The identity is fixed, with stores s1 Main and s2 Second; s1 is the store screens send
        // when they use the user's own store.
        SPApplication app = loggedIn(new JSONObject("{\"uid\":\"u1\",\"loginname\":\"anna\",\"beautid\":\"b1\","
                + "\"beautname\":\"Anna\",\"orgid\":\"o1\",\"storeid\":\"s1\",\"storename\":\"Main\",\"positionname\":\"店长\","
                + "\"storeList\":[{\"storeid\":\"s1\",\"storename\":\"Main\"},{\"storeid\":\"s2\",\"storename\":\"Second\"}]}")
                .put("type", type).toString());
        // The permissions are stored twice: in the saved login result's organPermissionList and in
        // SPApplication.integers.
        JSONObject result = new JSONObject().put("token", "token-1").put("appId", "").put("mchId", "m1").put("wxAppId", "")
                .put("organPermissionList", new JSONArray(Arrays.asList(permissions)));
        SPUtiles.setString(app, "LoginResult", result.toString());
        SPUtiles.setString(app, "intoken", "token-1");
        SPUtiles.setString(app, "appId", "");
        SPUtiles.setString(app, "mchId", "m1");
        SPUtiles.setString(app, "PROURL", "http://m1.shop.store.example/");
        // integers is static and outlives a single test, so it is cleared first; otherwise an
        // earlier test's permissions would remain.
        SPApplication.integers.clear();
        SPApplication.integers.addAll(Arrays.asList(permissions));
        return app;
    }

    /** The visible texts of a view and its children, joined by spaces. */
    static String text(View view) {
        // A hidden view, INVISIBLE or GONE, yields "" and its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // A TextView's own text comes first, then each child's text; other views start empty.
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                // Spaces go only between non-empty parts: children "a", "" and "b" give "a b".
                text.append(text.length() > 0 && child.length() > 0 ? " " : "").append(child);
            }
        }
        return text.toString();
    }

    /** The texts of these views of a screen, joined by spaces. */
    static String texts(View root, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            // A hidden view still adds an entry, so it leaves an extra space: "X" followed by a
            // hidden view joins to "X ".
            texts.add(text(root.findViewById(id)));
        }
        return String.join(" ", texts);
    }

    static String texts(android.app.Activity screen, int... ids) {
        // The activity form searches the whole window from its decor view.
        return texts(screen.getWindow().getDecorView(), ids);
    }

    /** Row i of a list or grid, as its adapter draws it (the row's own click listener included). */
    static View row(View list, int i) {
        // With a null convertView the adapter builds a fresh row on every call; it is not the row
        // on screen, and a click on it reaches only listeners the adapter set on the row.
        return ((AdapterView<?>) list).getAdapter().getView(i, null, (ViewGroup) list);
    }

    /** What every row of a list or grid shows (none before it has an adapter). */
    static List<String> rows(View list) {
        List<String> rows = new ArrayList<String>();
        // The adapter is checked on each pass, so a list without one gives an empty result instead
        // of failing, which waitFor can poll on.
        for (int i = 0; ((AdapterView<?>) list).getAdapter() != null && i < ((AdapterView<?>) list).getAdapter().getCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    /** Taps the row of a list or grid that shows the text. */
    static void tap(View list, String rowText) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Matches by substring and takes the first hit, so a short text may select an earlier
            // row that contains it.
            if (rows.get(i).contains(rowText)) {
                row(list, i).performClick();
                return;
            }
        }
        throw new AssertionError(rowText + " not in " + rows);
    }

    /** Picks an item of the list dialog that is showing. */
    static void choose(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Looks for the item by exact text among the items of the latest alert dialog.
        int i = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
        shadowOf(dialog).clickOnItem(i);
    }

    /** The popup window that is showing. */
    static View popup() {
        // This is always the most recently shown popup; callers call popup() again after each
        // click instead of keeping the view.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window.getContentView();
    }

    /** The datamap values the stand-in last received for the command, joined by spaces ("null" for a missing one). */
    static String sent(String command, String... keys) {
        List<String> sent = new ArrayList<String>();
        Backend.Request last = backend.last(command);
        for (String key : keys) {
            // With no request for the command yet, or no datamap, every key reads "null"; a
            // missing key also reads "null" through asText's default.
            sent.add(last == null || last.datamap == null ? "null" : last.datamap.path(key).asText("null"));
        }
        return String.join(" ", sent);
    }

    /** The datamap values of every request for the command (that the stand-in has read), each joined by spaces. */
    static List<String> sentAll(String command, String... keys) {
        List<String> all = new ArrayList<String>();
        for (Backend.Request r : backend.requests()) {
            // Requests without a datamap are skipped, so offsets count only requests that carried
            // one.
            if (command.equals(r.command) && r.datamap != null) {
                List<String> values = new ArrayList<String>();
                for (String key : keys) {
                    // There is no default here, so a missing key gives an empty string.
                    values.add(r.datamap.path(key).asText());
                }
                all.add(String.join(" ", values));
            }
        }
        return all;
    }

    /** The screen the app asked for last (taking it), with these extras: "Name extra ...", or null. */
    static String next(String... extras) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Strips the package from the component's class name, leaving only the simple name.
        StringBuilder text = new StringBuilder(next.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        for (String key : extras) {
            // Without an extras bundle, every requested extra prints "null"; a StatsInfoVO extra
            // prints its title.
            Object value = next.getExtras() == null ? null : next.getExtras().get(key);
            text.append(" ").append(value instanceof StatsInfoVO ? ((StatsInfoVO) value).title : value);
        }
        return text.toString();
    }
}
