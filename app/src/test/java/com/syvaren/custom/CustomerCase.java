/*
 * Shared harness for the customer screens: a fixed 360x640dp configuration, the permissions the
 * screens ask for, the MANAGER and MASTER users, and canned customer, state and staff answers.
 * Screens are opened directly with Robolectric. The view helpers walk the decor view for text a
 * user could really see, tap the nearest clickable ancestor and idle the main looper after each
 * action. send ties an action to the request it causes by counting requests per command before and
 * after, and edit chains the steps of the shared value editor screen.
 */
package com.syvaren.custom;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.Screens;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

/** What the customer screens' tests share: a phone-sized screen, a bus of their own, and a user's look and touch. */
@Config(qualifiers = "w360dp-h640dp")
public abstract class CustomerCase extends AppTestCase {

    static final String MANAGER = user("S1205", "9");
    /**
     * MASTER is the S1204 user with a two-store list spliced in by replacing the closing brace,
     * which works because user produces no other brace.
     */
    static final String MASTER = user("S1204", "1").replace("}", ",\"storeList\":[{\"storeid\":\"s1\",\"storename\":\"East\","
            + "\"type\":\"DMLX02\"},{\"storeid\":\"s2\",\"storename\":\"West\",\"type\":\"DMLX03\"}]}");

    static String user(String type, String beautid) {
        // beautid also forms the login name, so MANAGER logs in as u9 and MASTER as u1.
        return "{\"loginname\":\"u" + beautid + "\",\"type\":\"" + type + "\",\"beautid\":\"" + beautid + "\",\"beautname\":\"Mia\","
                + "\"orgid\":\"o1\",\"storeid\":\"s1\"}";
    }

    static final String INFO = "{\"custid\":7,\"name\":\"Lina Wu\",\"sex\":0,\"mobile\":\"13800000001\",\"birthdate\":\"1990-3-7\","
            + "\"birthdatestr\":\"1990年3月7日\",\"birthdatetype\":\"S2602\",\"beautician\":\"b2\",\"beauticianname\":\"Ann\","
            + "\"adviser\":\"a1\",\"advisername\":\"Cui\",\"professional\":\"P2\",\"salesstatus\":\"LQGLZT02\","
            + "\"professionalList\":[{\"id\":\"P1\",\"name\":\"教师\"},{\"id\":\"P2\",\"name\":\"医生\"}],"
            + "\"salesstatusList\":[{\"id\":\"LQGLZT01\",\"name\":\"铺垫期\"},{\"id\":\"LQGLZT02\",\"name\":\"销售期\"}],"
            + "\"accountno\":\"A-100\",\"cardid\":\"c1\",\"cardname\":\"Gold\",\"opendate\":\"2023年1月5日\","
            + "\"openCardDate\":\"2023-01-05 10:00\",\"lasttoshop\":\"2024年5月1日\",\"amount\":\"300.0\",\"arrears\":\"0\",\"giftamount\":\"20\"}";
    /**
     * STATES repeats the salesstatusList held inside INFO.
     */
    static final String STATES = "[{\"id\":\"LQGLZT01\",\"name\":\"铺垫期\"},{\"id\":\"LQGLZT02\",\"name\":\"销售期\"}]";
    static final String STAFF = "[{\"beautid\":\"b2\",\"beautname\":\"Ann\"},{\"beautid\":\"b3\",\"beautname\":\"Bea\"}]";

    /** The user has granted what the screens ask for. */
    @Before
    public void grantPermissions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        // the app's start asks for them before
        started();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass aims the caller's intent at the screen, so callers pass only extras; setup runs
        // create, start and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The intent of the screen the app asked for last. */
    static Intent nextIntent() {
        // Each call removes the intent it returns; null means no screen was requested.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    interface Act {
        void run() throws Exception;
    }

    /** Does what the user does and returns the request for the command that it sends, once its answer is in. */
    static Backend.Request send(final String command, Act act) throws Exception {
        // The count is taken before acting, so the wait ends only on a request this action caused
        // rather than one an earlier step sent; settle then lets its answer be handled before the
        // request is returned.
        final int before = sent(command);
        act.run();
        waitFor(() -> sent(command) > before);
        settle();
        return backend.last(command);
    }

    static int sent(String command) {
        // Screens.count gives the requests seen so far for the command, narrowed here to int.
        return (int) Screens.count(command);
    }

    static String at(Backend.Request request, String pointer) {
        // Reads a JSON Pointer such as /accountDetail/times or /serviceInfoList/0/sytimes from the
        // datamap as text, so numbers come back in text form, like 12.0.
        return request.datamap.at(pointer).asText();
    }

    /**
     * Runs the looper until the screen shows the text, drawing the screen at each step: the legacy
     * graphics host draws no frames, and pagers move to the page chosen only as they are drawn; then it lets
     * the other answers of the moment in.
     */
    static void see(final View root, final String text) throws Exception {
        // The drawing only has to happen each round; what lands in the bitmap is never read.
        waitFor(() -> {
            root.draw(new Canvas(FRAME));
            return shows(root, text);
        });
        settle();
    }

    static void see(Activity activity, String text) throws Exception {
        see(root(activity), text);
    }

    /**
     * One 8x8 bitmap serves every draw, since its contents are never looked at.
     */
    private static final Bitmap FRAME = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view with the text that the user sees under root. */
    static View text(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        return found;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The first view under view that the user sees with the text, or null. */
    private static View find(View view, String text) {
        if (!seen(view)) {
            return null;
        }
        // Whole texts are compared, so a label with extra spaces or a suffix does not match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth first with children in order, so the first match in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shown and on the screen: not on a pager's page out of sight. */
    private static boolean seen(View view) {
        // A width of 0 means the view was not laid out and is accepted; a laid-out view also needs
        // a visible rectangle, which leaves out pager pages beside the current one.
        return view.isShown() && (view.getWidth() == 0 || view.getGlobalVisibleRect(new Rect()));
    }

    static List<String> texts(View view) {
        List<String> into = new ArrayList<String>();
        texts(view, into);
        return into;
    }

    private static void texts(View view, List<String> into) {
        if (seen(view)) {
            // Only non-empty visible texts are listed, for the message text gives when nothing
            // matches.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                into.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Taps the text: the touch goes to the clickable view under it. */
    static void tap(View root, String text) {
        click(text(root, text));
    }

    static void tap(Activity activity, String text) {
        tap(root(activity), text);
    }

    static void click(View view) {
        // Climbs from the label to its first clickable ancestor, as a touch would reach the row or
        // button around it; if none is clickable, the topmost view still gets performClick.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with the id in the list row that shows the text. */
    static void tapRow(View root, String text, int id) {
        View row = text(root, text);
        // Walks up until the parent is the list itself, so row is the item view whose child
        // carries the id.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        click(row.findViewById(id));
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** Gives the caller the result of the screen it started for one, as Android does when that screen finishes. */
    static void returnResult(Activity caller, Activity callee) {
        // Screens.returnTo hands the callee's result to the caller, and the looper is idled so the
        // caller handles it at once.
        Screens.returnTo(caller, callee);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The amount or count editor the row opens, given the value the user types. */
    static void edit(Activity card, String row, String value) throws Exception {
        // The row starts the editor, startNext picks it up, and returnResult hands the typed value
        // back; in the card test 12 typed for total times comes back shown as 12.0.
        tap(card, row);
        Activity editor = startNext();
        type(editor.findViewById(R.id.id_modify_phone_et), value);
        tap(editor, "确定");
        returnResult(card, editor);
    }
}
