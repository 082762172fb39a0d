/*
 * Tests the customer tab of the main screen as each kind of user sees it. customerTab logs in,
 * opens the main activity and switches to the tab; the list reply is scripted first because the
 * tab queries as soon as it is shown. The checks follow the list query's fields through search,
 * the popup filter, store choice and paging. Row actions are checked through the intents they
 * start or the toasts that block them. Chat depends on the wxAppId preference being set, and a
 * call depends on the mobile number being unmasked.
 */
package com.syvaren.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syvaren.R;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.fragment.beautician.NewCustomFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import stubs.backend.Backend;

/** The customer tab of the main screen: its category pages, search, filter, store choice and row actions. */
public class CustomerTabTest extends CustomerCase {

    /**
     * Lina has a mobile, an openid and a stage name; Bo has none of them.
     */
    static final String LIST = "[{\"custid\":7,\"name\":\"Lina Wu\",\"mobile\":\"13800000001\",\"openid\":\"op7\",\"codename\":\"销售期\","
            + "\"lasttoshop\":\"2024-05-01\",\"count\":2},{\"custid\":8,\"name\":\"Bo\",\"lasttoshop\":\"2024-04-01\",\"count\":2}]";

    /** Starts the app's main screen as the login leaves it and goes to the customer tab. */
    static Activity customerTab(String user) throws Exception {
        loggedIn(user);
        Activity main = open(BeauticianMainActivity.class, new Intent());
        // Clicking this item of the main screen brings up the customer tab.
        main.findViewById(R.id.id_beautician_main_item_job).performClick();
        return main;
    }

    @Test
    public void managerSearchesFiltersAndReachesCustomers() throws Exception {
        give("QUERY_CUSTOM_LIST.json", LIST);
        give("QUERY_CUSTOM_SALESSTATUS.json", STATES);
        give("GET_BEAUTICIAN_LIST.json", STAFF);
        give("QUERY_CUSTOM_CARD_LIST.json", "[{\"name\":\"Gold\"},{\"name\":\"Spa 10\"}]");
        final Activity main = customerTab(MANAGER);
        // Without this preference chat is refused, as the master test shows.
        SPUtiles.setString(main, "wxAppId", "wx1");
        see(main, "Bo");
        assertTrue(shows(root(main), " 总：2 人 ") && shows(root(main), "销售期") && shows(root(main), "上次到店时间：2024-05-01"));
        for (String page : new String[] {"全部", "欠款", "失客", "客户关怀"}) {
            assertTrue(shows(root(main), page));
        }

        final EditText search = view((FragmentActivity) main, NewCustomFragment.class).findViewById(R.id.id_custom_searchText);
        search.setText("Lin");
        // The search goes out on the keyboard's search action; it keeps the arrears flag N and the
        // manager's store s1.
        Backend.Request found = send("QUERY_CUSTOM_LIST", () -> search.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
        assertEquals("Lin", at(found, "/name"));
        assertEquals("N", at(found, "/queryArrear"));
        assertEquals("s1", at(found, "/storeid"));

        click(view((FragmentActivity) main, NewCustomFragment.class).findViewById(R.id.head_more));
        final PopupWindow filter = popup();
        see(filter.getContentView(), "Bea");
        see(filter.getContentView(), "销售期");
        tap(filter.getContentView(), "销售期");
        tap(filter.getContentView(), "Bea");
        // Picks are sent only on confirm, each filter as an array of ids: the stage as LQGLZT02
        // and Bea as b3.
        Backend.Request filtered = send("QUERY_CUSTOM_LIST", () -> tap(filter.getContentView(), "确定"));
        assertEquals("[\"LQGLZT02\"]", filtered.datamap.get("salesstatusArray").toString());
        assertEquals("[\"b3\"]", filtered.datamap.get("beauticianArray").toString());

        tap(main, "Lina Wu");
        assertEquals("7", nextIntent().getStringExtra("custid"));
        // A call first asks for confirmation in a support AlertDialog, and only its positive
        // button starts the dial intent for the row's mobile.
        tap(main, "电话");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("tel:13800000001", nextIntent().getData().toString());
        tap(main, "预约");
        // Booking passes the name and an int custid, while the detail intent carries custid as a
        // string.
        Intent book = nextIntent();
        assertEquals("Lina Wu", book.getStringExtra("name"));
        assertEquals(7, book.getIntExtra("custid", 0));
        // Chat first fetches the customer's cards and only then starts the chat screen, so the
        // intent has to be waited for.
        assertEquals("7", at(send("QUERY_CUSTOM_CARD_LIST", () -> tap(main, "聊天")), "/custid"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = nextIntent();
        // The card names are joined with commas into one items extra.
        assertEquals("Gold,Spa 10", chat.getStringExtra("items"));
        assertEquals("op7", chat.getStringExtra("openid"));

        tap(main, "失客");
        see(main, "天未到店消费客户");
        // Clearing the lost page's day field, prefilled with 60, makes the query refuse with a
        // toast.
        type(text(root(main), "60"), "");
        tap(main, "查询");
        assertEquals("查询时间不能为空或为0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void masterPicksAStoreAndMaskedNumbersAreNotCalled() throws Exception {
        // The masked number keeps its length but contains stars, which the call action refuses.
        give("QUERY_CUSTOM_LIST.json", LIST.replace("13800000001", "138****0001"));
        final Activity main = customerTab(MASTER);
        see(main, "Lina Wu");
        // what the other tabs start with
        started();
        // The master's store label starts as East; item 1 of the store dialog is West, which
        // queries again with s2.
        tap(main, "East");
        Backend.Request west = send("QUERY_CUSTOM_LIST",
                () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1));
        assertEquals("s2", at(west, "/storeid"));
        assertTrue(shows(root(main), "West"));

        tap(main, "Lina Wu");
        // Only the simple class name is compared, after stripping everything up to the last dot.
        assertEquals("CustomDetailActivity", nextIntent().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        tap(main, "电话");
        assertEquals("请设置正确的电话号码", ShadowToast.getTextOfLatestToast());
        tap(main, "聊天");
        assertEquals("账号没开通公众号，无法进行聊天", ShadowToast.getTextOfLatestToast());
        // No chat intent is started, since no wxAppId was set for this login.
        assertEquals(null, nextIntent());
    }

    @Test
    public void aStageOfTheSalonsOwnIsShown() throws Exception {
        // A stage name that only this salon uses is still shown as given.
        give("QUERY_CUSTOM_LIST.json", LIST.replace("销售期", "新客期"));
        Activity main = customerTab(MANAGER);
        see(main, "新客期");
    }

    @Test
    public void beauticiansSeeTheirAppointedAndServedCustomers() throws Exception {
        give("QUERY_CUSTOM_LIST.json", LIST);
        // Beauticians get no all-customers page; the tab sends three list queries, so the test
        // waits for all three before reading them.
        Activity main = customerTab(user("S1207", "4"));
        see(main, "服务客");
        assertFalse(shows(root(main), "全部"));
        waitFor(() -> sent("QUERY_CUSTOM_LIST") == 3);
        Set<String> asked = new TreeSet<String>();
        for (Backend.Request r : backend.requests()) {
            if ("QUERY_CUSTOM_LIST".equals(r.command)) {
                // Each query is keyed by its isappoint and queryBirthdate values. The birthday
                // query gives just Y, since an absent field adds nothing, and the sorted set reads
                // [0N, 1N, Y].
                asked.add(at(r, "/isappoint") + at(r, "/queryBirthdate"));
            }
        }
        assertEquals("[0N, 1N, Y]", asked.toString());
    }

    @Test
    public void aFilterStartsTheListOverFromItsFirstPage() throws Exception {
        StringBuilder twenty = new StringBuilder("[");
        // Twenty rows per reply against a total count of 60, so more pages remain.
        for (int i = 0; i < 20; i++) {
            twenty.append(i == 0 ? "" : ",").append("{\"custid\":").append(i).append(",\"name\":\"C").append(i).append("\",\"count\":60}");
        }
        give("QUERY_CUSTOM_LIST.json", twenty + "]");
        give("QUERY_CUSTOM_SALESSTATUS.json", STATES);
        final Activity main = customerTab(MANAGER);
        see(main, "C0");
        View row = text(root(main), "C0");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        final RecyclerView list = (RecyclerView) row.getParent();
        // the rows and, after them, the adapter's loading row
        assertEquals("2", at(send("QUERY_CUSTOM_LIST", () -> list.scrollToPosition(20)), "/page"));
        // Two pages of 20 rows plus the loading row make 41.
        waitFor(() -> list.getAdapter().getItemCount() == 41);

        click(view((FragmentActivity) main, NewCustomFragment.class).findViewById(R.id.head_more));
        see(popup().getContentView(), "销售期");
        tap(popup().getContentView(), "销售期");
        PopupWindow filter = popup();
        // Confirming a filter asks for page 1 again, and the list drops back to 20 rows plus the
        // loading row, 21.
        assertEquals("1", at(send("QUERY_CUSTOM_LIST", () -> tap(filter.getContentView(), "确定")), "/page"));
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }
}
