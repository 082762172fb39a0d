/*
 * Opens each customer list screen with a scripted list reply and checks three things: what the
 * rows show, which flags and paging fields the list query carries, and how changing the store, the
 * day count or a filter sends a new query. LIST holds two customers whose days and arrears values
 * drive the birthday countdown and the arrears label. A tapped row is checked through the custid
 * extra of the next started intent.
 */
package com.syvaren.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.syvaren.R;
import com.syvaren.Screens;
import com.syvaren.activity.CustomListActivity;
import com.syvaren.activity.SixStatusActivity;
import com.syvaren.activity.common.StoreListActivity;
import com.syvaren.activity.today.LoseCustomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The customer lists the workbench leads to: by care need, by the six stages, by store, and the classic list. */
public class CustomerListsTest extends CustomerCase {

    /**
     * Lina has days 3, arrears 12.5 and a mobile, and Bo has days 0 and neither; count 2 feeds the
     * total line.
     */
    static final String LIST = "[{\"custid\":7,\"name\":\"Lina Wu\",\"pinyin\":\"L\",\"mobile\":\"13800000001\",\"days\":\"3\",\"arrears\":12.5,"
            + "\"lasttoshop\":\"2024-05-01\",\"count\":2},{\"custid\":8,\"name\":\"Bo\",\"pinyin\":\"B\",\"days\":\"0\",\"lasttoshop\":\"2024-04-01\",\"count\":2}]";

    @Test
    public void lostCustomersOfAChosenStore() throws Exception {
        loggedIn(MASTER);
        give("QUERY_CUSTOM_LIST.json", LIST);
        final Activity lost = open(CustomListActivity.class, new Intent().putExtra("key", "queryLose").putExtra("value", "Y")
                .putExtra("loseday", "90"));
        see(lost, "Bo");
        assertTrue(shows(root(lost), "失客预警") && shows(root(lost), "总人数：2") && shows(root(lost), "上次到店时间：2024-05-01"));
        Backend.Request first = backend.last("QUERY_CUSTOM_LIST");
        // A master's first query has an empty store id and page 1, with the lose flag and day
        // count taken from the intent extras.
        assertEquals("Y|90||1", at(first, "/queryLose") + "|" + at(first, "/loseday") + "|" + at(first, "/storeid") + "|" + at(first, "/page"));

        click(lost.findViewById(R.id.head_more));
        see(popup().getContentView(), "West");
        // Choosing West in the head popup queries again with its store id s2 and puts its name on
        // screen.
        assertEquals("s2", at(send("QUERY_CUSTOM_LIST", () -> tap(popup().getContentView(), "West")), "/storeid"));
        assertTrue(shows(root(lost), "West"));

        // A day count of 0 is refused with a toast before any query; 30 is then sent as the new
        // loseday.
        type(lost.findViewById(R.id.loseday), "0");
        tap(lost, "查询");
        assertEquals("查询时间不能为空或为0", ShadowToast.getTextOfLatestToast());
        type(lost.findViewById(R.id.loseday), "30");
        assertEquals("30", at(send("QUERY_CUSTOM_LIST", () -> tap(lost, "查询")), "/loseday"));

        tap(lost, "Lina Wu");
        assertEquals("7", nextIntent().getStringExtra("custid"));
    }

    @Test
    public void birthdaysCountDownAndTheDateTabAsksByStage() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_LIST.json", LIST);
        final Activity care = open(CustomListActivity.class, new Intent().putExtra("key", "queryBirthdate").putExtra("value", "Y"));
        // Days 0 shows the birthday-is-today text and days 3 the three-day countdown, so one reply
        // covers both cases.
        see(care, "今天是该客户生日");
        assertTrue(shows(root(care), "距离生日还有3天"));
        // A manager's list is tied to store s1 without choosing one.
        assertEquals("Y|s1", at(backend.last("QUERY_CUSTOM_LIST"), "/queryBirthdate") + "|" + at(backend.last("QUERY_CUSTOM_LIST"), "/storeid"));
        Backend.Request byDate = send("QUERY_CUSTOM_LIST", () -> tap(care, "日期"));
        assertEquals("LQGLZT05", at(byDate, "/salesstatus"));
        // The date tab swaps the birthday flag for a sales status, so the field is absent rather
        // than N, and the birthday tab puts it back.
        assertTrue(byDate.datamap.path("queryBirthdate").isMissingNode());
        assertEquals("Y", at(send("QUERY_CUSTOM_LIST", () -> tap(care, "生日")), "/queryBirthdate"));

        Activity arrears = open(CustomListActivity.class, new Intent().putExtra("key", "queryArrear").putExtra("value", "Y"));
        // Arrears are shown with two decimals: 12.5 becomes 12.50.
        see(arrears, "Lina Wu [欠款：12.50]");
        assertEquals("欠款客户", Screens.text(root(arrears), R.id.head_title));
    }

    @Test
    public void eachOfTheSixStagesListsItsCustomers() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_SALESSTATUS.json", STATES);
        give("QUERY_CUSTOM_LIST.json", LIST);
        Activity six = open(SixStatusActivity.class, new Intent());
        see(six, "铺垫期");
        tap(six, "销售期");
        Activity stage = startNext();
        see(stage, "Bo");
        assertEquals("销售期", Screens.text(root(stage), R.id.head_title));
        // Tapping a stage opens a list titled with that stage and queried by its status code,
        // LQGLZT02 here.
        assertEquals("LQGLZT02", at(backend.last("QUERY_CUSTOM_LIST"), "/salesstatus"));
    }

    @Test
    public void aStoreListsAllItsCustomersUnderTheirLetters() throws Exception {
        loggedIn(MASTER);
        // Twelve customers, A to L, each with a custid equal to its letter's char code (A is 65, L
        // is 76), each under its own index letter.
        StringBuilder many = new StringBuilder("[");
        for (char c = 'A'; c <= 'L'; c++) {
            many.append(c == 'A' ? "" : ",").append("{\"custid\":").append((int) c).append(",\"name\":\"").append(c)
                    .append("ee\",\"pinyin\":\"").append(c).append("\",\"count\":12}");
        }
        give("QUERY_CUSTOM_LIST.json", many + "]");
        give("GET_BEAUTICIAN_LIST.json", STAFF);
        Activity stores = open(StoreListActivity.class, new Intent().putExtra("source", "0"));
        see(stores, "West");
        assertTrue(shows(root(stores), "总店"));
        tap(stores, "West");
        final Activity all = startNext();
        see(all, "Aee");
        Backend.Request asked = backend.last("QUERY_CUSTOM_LIST");
        // A store's full list is queried with both the lose and the birthday flags set to N.
        assertEquals("s2|N|N", at(asked, "/storeid") + "|" + at(asked, "/queryLose") + "|" + at(asked, "/queryBirthdate"));
        assertTrue(shows(root(all), "总人数：12") && shows(root(all), "A"));

        View index = all.findViewById(R.id.assort);
        long now = SystemClock.uptimeMillis();
        // A press and release one pixel above the bottom of the index picks its last letter, L,
        // and scrolls the list so that Aee is no longer shown.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, index.getHeight() - 1, 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, index.getHeight() - 1, 0));
        see(all, "Lee");
        assertFalse(shows(root(all), "Aee"));
        assertTrue(((ExpandableListView) all.findViewById(R.id.id_allcustom_expandableListView)).getFirstVisiblePosition() > 0);

        click(all.findViewById(R.id.head_more));
        see(popup().getContentView(), "专属美容师");
        // The popup first lists filter kinds; choosing the beautician kind shows the staff, and
        // picking Bea queries with her id b3.
        tap(popup().getContentView(), "专属美容师");
        see(popup().getContentView(), "Bea");
        assertEquals("b3", at(send("QUERY_CUSTOM_LIST", () -> tap(popup().getContentView(), "Bea")), "/beautician"));
        tap(all, "Lee");
        // Lee was built from 'L', so its custid is 76.
        assertEquals("76", nextIntent().getStringExtra("custid"));
    }

    @Test
    public void theClassicListShowsLostCustomersInItsHost() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_LIST.json", LIST);
        Activity host = open(LoseCustomActivity.class, new Intent());
        see(host, "Lina Wu");
        assertTrue(shows(root(host), "失客预警") && shows(root(host), "总人数：2"));
        Backend.Request asked = backend.last("QUERY_CUSTOM_LIST");
        // The classic host asks only for lost customers, with every other flag N and the first
        // page.
        assertEquals("Y|N|N|N|1", at(asked, "/queryLose") + "|" + at(asked, "/queryBirthdate") + "|" + at(asked, "/queryNew") + "|"
                + at(asked, "/queryArrear") + "|" + at(asked, "/page"));
    }
}
