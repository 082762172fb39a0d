/*
 * Robolectric tests drive the sign-in screens against canned backend replies, then check both what
 * the screens show and which fields the requests carried. The @Before method places the phone and
 * two candidate places through system properties and grants location permission. The @After method
 * removes those properties so later tests do not inherit them. Each test picks an account with as,
 * registers replies with data, opens a screen, then waits on its views or on the request log
 * before asserting.
 */
package com.syvaren.activity.job.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.apputil.SPUtiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Sign-in: staff records of a day, signing in at a place near the phone, the month's history. */
public class SigninTest extends WorkbenchTestCase {

    @Before
    public void phoneIsAtTheStore() {
        System.setProperty("amap.location.lat", "31.2304");
        System.setProperty("amap.location.lng", "121.4737");
        // Each place is name|lat|lng|district|city, and places are separated by semicolons. The
        // save below expects city then district as the address, and lat,lng as the coordinate.
        // 人民广场店 is about 15 m from the phone position set above and 宝山店 about 8 km, which is why
        // only the first appears under the 200 m range of the first test.
        System.setProperty("amap.poi", "人民广场店|31.2305|121.4738|黄浦区|上海市;宝山店|31.30|121.50|宝山区|上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void noPlace() {
        System.clearProperty("amap.location.lat");
        System.clearProperty("amap.location.lng");
        System.clearProperty("amap.poi");
    }

    @Test
    public void managerSeesTheStaffAndSignsInAtTheNearestPlace() throws Exception {
        as("S1205");
        data("QUERY_STAFF_SIGN", "[{'beautname':'Anna','totaltime':8,'list':[{'type':0,'time':'09:00',"
                + "'site':'人民广场店'}]}]");
        data("QUERY_SIGNIN_TODAY", "[]");
        data("SAVE_PRO_INFO", "[{'signRange':200}]");
        data("SAVE_SIGNIN", "''");
        final ActivityController<SigninActivity> signin = open(SigninActivity.class);
        // Both the staff day and the empty personal day must render: Anna's totaltime 8 becomes
        // 8小时, and the empty QUERY_SIGNIN_TODAY reply gives the not-yet-signed-in prompt.
        waitFor(() -> shows(signin, "Anna") && shows(signin, "8小时") && shows(signin, "亲爱的您今天还没有签到哦~"));
        sent("QUERY_STAFF_SIGN", "date", day(0, "yyyy-MM-dd"), "storeid", "s1");
        assertTrue(shows(signin, "没签到"));
        click(signin, R.id.id_staffsign_last);
        // Stepping back one day must re-query with yesterday's date, checked against the latest
        // request rather than against a view.
        waitFor(() -> day(-1, "yyyy-MM-dd").equals(asked("QUERY_STAFF_SIGN", "date")));

        click(signin, R.id.id_signin_in);
        final ActivityController<SigninMapActivity> map = next(signin, SigninMapActivity.class);
        // The wait also covers the loading dialog closing, so the range query has gone out before
        // its sqlId is checked.
        waitFor(() -> shows(map, "人民广场店") && !map.get().loading.isShowing());
        assertFalse(shows(map, "宝山店"));
        sent("SAVE_PRO_INFO", "sqlId", "MgasBeautyMapper.queryStoreSignRange");
        click(map, R.id.confirm);
        // Confirming with no place chosen only toasts; SAVE_SIGNIN is checked later and must hold
        // the tapped place.
        assertEquals("请先选择", toast());
        tap(map, "人民广场店");
        // This reply is swapped in before confirming, so the refresh after a successful sign-in
        // returns the new 09:01 record.
        data("QUERY_SIGNIN_TODAY", "[{'type':0,'time':'09:01','site':'人民广场店','address':'上海市黄浦区',"
                + "'totaltime':0}]");
        click(map, R.id.confirm);
        waitFor(() -> map.get().isFinishing());
        // The saved fields come from the tapped place, not from the phone: address is city plus
        // district, and the coordinate is the place's own lat,lng.
        sent("SAVE_SIGNIN", "type", "0", "site", "人民广场店", "address", "上海市黄浦区", "coordinate", "31.2305,121.4738");
        assertEquals("签到成功", toast());
        back(map, signin);
        // Returning to the sign-in screen reloads today, so 0小时 and 09:01 from the swapped reply
        // appear.
        waitFor(() -> shows(signin, "0小时") && shows(signin, "09:01"));
    }

    @Test
    public void theStoresSignRangeAndAKeywordFindAFartherPlace() throws Exception {
        as("S1207");
        // Two range rows are given, and the keyword search below must surface 宝山店, about 8 km
        // away, which the first list leaves out.
        data("SAVE_PRO_INFO", "[{'signRange':300},{'signRange':10000}]");
        final ActivityController<SigninMapActivity> map = open(SigninMapActivity.class, "type", "1");
        waitFor(() -> shows(map, "人民广场店") && !map.get().loading.isShowing());
        EditText search = map.get().findViewById(R.id.id_custom_searchText);
        search.setText("宝山");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shows(map, "宝山店"));
        assertFalse(shows(map, "人民广场店"));
        // Besides filtering, the search stores its keyword under searKey in the app's preferences.
        assertEquals("宝山", SPUtiles.getString(map.get(), "searKey"));
        search.setText("北京");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword that matches no place ends in this toast.
        waitFor(() -> "搜索不到此信息".equals(toast()));
    }

    @Test
    public void bossPicksAStoreAndABeauticianReadsHerMonth() throws Exception {
        as("S1204");
        data("QUERY_STAFF_SIGN", "[]");
        final ActivityController<SigninActivity> boss = open(SigninActivity.class);
        // Before any store is picked, the query carries an empty storeid; picking East from the
        // title menu re-queries with s2.
        waitFor(() -> "".equals(asked("QUERY_STAFF_SIGN", "storeid")));
        assertEquals("员工签到", text(boss, R.id.head_title));
        click(boss, R.id.head_more);
        tap(window(), "East");
        waitFor(() -> "s2".equals(asked("QUERY_STAFF_SIGN", "storeid")));

        // The second account in the same test gets the title 我要签到 and reaches the history screen
        // from here.
        as("S1207");
        data("QUERY_SIGNIN_TODAY", "[]");
        data("QUERY_SIGNIN_LIST", "[{'date':'05-02','day':'周四','totaltime':9,'list':[{'type':0,"
                + "'time':'09:00','site':'人民广场店'}]}]");
        final ActivityController<SigninActivity> signin = open(SigninActivity.class);
        assertEquals("我要签到", text(signin, R.id.head_title));
        click(signin, R.id.history);
        final ActivityController<SigninHistoryActivity> history = next(signin, SigninHistoryActivity.class);
        waitFor(() -> shows(history, "周四") && shows(history, "9小时"));
        Calendar month = Calendar.getInstance();
        // Requests use 1-based month numbers while Calendar.MONTH is 0-based, hence the +1.
        sent("QUERY_SIGNIN_LIST", "month", String.valueOf(month.get(Calendar.MONTH) + 1));
        // The day is set to 1 before stepping back one month. When the current month is January,
        // the step lands on month 12 of the previous year, so the year field and the yyyy年MM月
        // header are checked as well.
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -1);
        click(history, R.id.id_history_last);
        waitFor(() -> String.valueOf(month.get(Calendar.MONTH) + 1).equals(asked("QUERY_SIGNIN_LIST", "month")));
        sent("QUERY_SIGNIN_LIST", "year", String.valueOf(month.get(Calendar.YEAR)));
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(month.getTime()), text(history, R.id.id_history_date));
    }
}
