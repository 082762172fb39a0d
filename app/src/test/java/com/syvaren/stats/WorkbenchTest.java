/*
 * Runs the main screen's workbench tab under Robolectric with a manager login and canned backend
 * replies. open() serves the stats, today counts, login, slides and features bodies, builds the
 * activity and waits until the banner, the tab badge and the first stat are all filled. It leaves
 * the screen in the fields main and tab, which both tests read. The first test clicks every tile
 * of the four grids and records where each click leads. The second checks that an UpEvent
 * refreshes the counts, and that turning a module off or on in settings changes the first grid
 * once the main screen resumes.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syvaren.R;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.activity.mine.SettingTodayActivity;
import com.syvaren.fragment.beautician.TodayFragment;
import com.syvaren.vo.UpEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The workbench tab (TodayFragment) in the main screen: header, counts, banner, tiles and where they lead. */
public class WorkbenchTest extends StatsTestCase {

    /**
     * Module names passed to login for the manager. The grids asserted below also hold tiles that
     * are not in this list, such as 美软学堂 and 价目表, so the list does not map one to one onto what is
     * shown.
     */
    static final String[] MANAGER = {"今日动态", "今日签到", "今日日报", "呈报审批", "工作检查", "目标", "今日预约", "邀约回访",
            "护理日志", "统计", "余卡查询", "新客查询", "开户", "顾客咨询单", "散客消费", "收银", "耗卡", "消费单", "业绩看板",
            "费用", "员工", "排班"};

    /**
     * Set by each open() call and read by both tests and by the waitFor lambdas, so open() must
     * run before either field is used.
     */
    BeauticianMainActivity main;
    View tab;

    ActivityController<BeauticianMainActivity> open() throws Exception {
        // Two stats entries, with types 0 and 3. Their value and title are what the test later
        // reads from id_today_stat0 and id_today_stat3.
        give("GET_STATS_INFO.json", "[{\"type\":\"0\",\"value\":\"12\",\"title\":\"客流\"},{\"type\":\"3\",\"value\":\"980\",\"title\":\"业绩\"}]");
        // The badge is expected to end in 10, which is every field but consume added up:
        // 2+1+0+3+4. In the second test the same sum gives 7+0+2+0+0 = 9.
        give("QUERY_TODAY_INFO.json", "{\"appointment\":2,\"invite\":1,\"cares\":0,\"approve\":3,\"article\":4,\"consume\":5}");
        give("shop/api/login.json", "{\"value\":0,\"content\":{\"accessToken\":\"at-1\"}}");
        // Two slides, so open() waits for a banner adapter count of 2.
        give("api/slides.json", "{\"content\":[{\"imageUrl\":\"http://127.0.0.1:9/1.png\"},{\"imageUrl\":\"http://127.0.0.1:9/2.png\"}]}");
        // These two features become the last two tiles of the data grid, and each tile opens its
        // pageUrl in WmdWebActivity.
        give("api/features.json", "{\"content\":[{\"displayName\":\"店铺设置\",\"pageUrl\":\"http://m1.shop.store.example/set\"},"
                + "{\"displayName\":\"购买金币\",\"pageUrl\":\"http://m1.shop.store.example/buy\"}]}");
        // The login comes before the activity is built so that the main screen reads this user and
        // these modules when it is created.
        login("S1205", MANAGER);
        ActivityController<BeauticianMainActivity> controller = Robolectric.buildActivity(BeauticianMainActivity.class).setup();
        main = controller.get();
        tab = view(main, TodayFragment.class);
        // All three conditions must hold because the banner, the badge and the stats come from
        // separate replies that land independently. Waiting for only one would let the tests read
        // views that are still half filled.
        waitFor(() -> ((ViewPager) tab.findViewById(R.id.bviewpager)).getAdapter().getCount() == 2
                && text(main.findViewById(R.id.id_beautician_main_item_today)).endsWith("10") && texts(tab, R.id.id_today_stat0).startsWith("12"));
        // The controller is returned so a test can pause and resume the activity later.
        return controller;
    }

    @Test
    public void managersWorkbenchShowsTheDayAndEachTileOpensItsScreen() throws Exception {
        // Only this test serves GET_STATS_LIST. Its title 持卡 appears in the targets of both query
        // tiles, and its id is the first one asserted as sent.
        give("GET_STATS_LIST.json", "{\"id\":\"5.1\",\"title\":\"持卡\",\"type\":2,\"child\":[]}");
        open();
        main.findViewById(R.id.id_beautician_main_item_today).performClick();

        assertEquals(0, main.mViewPager.getCurrentItem());
        // Each stat view reads as value, newline, title. texts joins the views with spaces, so
        // "12\n客流" and "980\n业绩" sit next to the header fields.
        assertEquals("工作台 Anna 店长 12\n客流 980\n业绩", texts(tab, R.id.head_title, R.id.name, R.id.id_mine_type, R.id.id_today_stat0, R.id.id_today_stat3));
        assertEquals(2, ((ViewGroup) tab.findViewById(R.id.mall_group)).getChildCount());
        assertEquals("b1", sent("GET_STATS_INFO", "beautid"));
        int[] grids = {R.id.id_today_gridView, R.id.id_admin_gridView, R.id.id_custom_gridView, R.id.id_data_gridView};
        // A count is appended only where it is non-zero: 今日动态 4 from article, 呈报审批 3 from approve,
        // 今日预约 2 and 邀约回访 1. 护理日志 has cares 0 and shows no number.
        assertEquals("[今日动态 4, 今日签到, 今日日报, 呈报审批 3, 工作检查, 目标, 美软学堂]"
                + "[今日预约 2, 邀约回访 1, 护理日志, 顾客评价, 余卡查询, 新客查询, 报表专区]"
                + "[开户, 咨询单, 散客消费, 收银, 耗卡, 消费单, 价目表, 业绩看板, 统计, 库存, 费用][员工, 排班, 购买礼币, 店铺设置]",
                "" + rows(tab.findViewById(grids[0])) + rows(tab.findViewById(grids[1])) + rows(tab.findViewById(grids[2])) + rows(tab.findViewById(grids[3])));

        List<String> opened = new ArrayList<String>();
        // started() is called before the loop and again after every click, so each next(...) call
        // is paired with exactly one tile.
        started();
        for (int grid : grids) {
            List<String> tiles = rows(tab.findViewById(grid));
            for (int i = 0; i < tiles.size(); i++) {
                row(tab.findViewById(grid), i).performClick();
                // These two tiles start their screen after the click rather than during it. The
                // loop therefore waits until an activity has been started before it reads next.
                if (tiles.get(i).matches("余卡查询|新客查询")) {
                    waitFor(() -> org.robolectric.Shadows.shadowOf(main.getApplication()).peekNextStartedActivity() != null);
                }
                String next = next("type", "url", "stats");
                // Each entry is the tile name with its trailing count removed (" 4" is cut from
                // "今日动态 4"), then ">", then the started screen with its type, url and stats
                // extras. " null" is removed so that missing extras leave no trace. When nothing
                // was started, the latest toast is used instead, as for 价目表.
                opened.add(tiles.get(i).replaceAll(" \\d+$", "") + ">" + (next == null ? ShadowToast.getTextOfLatestToast() : next.replace(" null", "")));
                started();
            }
        }
        assertEquals(Arrays.asList("今日动态>TodayNewsActivity", "今日签到>SigninActivity", "今日日报>DailyActivity",
                "呈报审批>CpostActivity", "工作检查>CashierActivity check", "目标>TargetListActivity", "美软学堂>StudyActivity",
                "今日预约>AppointActivity", "邀约回访>InviteActivity", "护理日志>TodayFilesActivity", "顾客评价>StaffStatsDetailActivity 顾客评价",
                "余卡查询>QueryCustomCardActivity 持卡", "新客查询>QueryNewCustomActivity 持卡",
                "报表专区>WmdWebActivity https://reports.vendor.example/app/reporting",
                "开户>OpenAccountActivity", "咨询单>CustomActivity consultation", "散客消费>InConSutionActivity", "收银>CustomActivity recharge",
                "耗卡>CustomActivity use_card", "消费单>ConsumeBillActivity", "价目表>抱歉，收银不能使用此功能，请购买店务版或以上版本",
                "业绩看板>NewStatsActivity", "统计>StatsGridActivity", "库存>StockActivity", "费用>CostActivity",
                "员工>StaffActivity", "排班>CashierActivity arrange", "购买礼币>WmdWebActivity http://m1.shop.store.example/buy",
                "店铺设置>WmdWebActivity http://m1.shop.store.example/set"), opened);
        // The two query tiles send GET_STATS_LIST with ids 5.1 and 4.1, in that order.
        assertEquals("[5.1, 4.1]", sentAll("GET_STATS_LIST", "id").toString());
        // Mark-read requests go out asynchronously, so the test waits for all four before
        // comparing. Only the non-zero counts other than consume are reported; cares 0 is not.
        waitFor(() -> counts().size() == 4);
        assertEquals("[appointment 2, approve 3, article 4, invite 1]", counts().toString());
    }

    @Test
    public void countsRefreshOnUpEventAndTheTilesFollowTheModuleSettings() throws Exception {
        ActivityController<BeauticianMainActivity> controller = open();
        // New bodies are served before the event is posted so the refresh reads them. Stats drop
        // to one entry, and the counts now add up to 9.
        give("GET_STATS_INFO.json", "[{\"type\":\"0\",\"value\":\"15\",\"title\":\"客流\"}]");
        give("QUERY_TODAY_INFO.json", "{\"appointment\":7,\"invite\":0,\"cares\":2,\"approve\":0,\"article\":0}");
        UpEvent up = new UpEvent();
        // The tab reacts to an UpEvent posted with this status.
        up.setStatus(16);
        EventBus.getDefault().post(up);
        waitFor(() -> text(main.findViewById(R.id.id_beautician_main_item_today)).endsWith("9") && texts(tab, R.id.id_today_stat0).startsWith("15"));
        assertEquals("15\n客流", texts(tab, R.id.id_today_stat0));
        // Counts follow the new reply: 邀约回访 loses its 1 and 护理日志 gains 2.
        assertEquals("[今日预约 7, 邀约回访, 护理日志 2, 顾客评价, 余卡查询, 新客查询, 报表专区]", rows(tab.findViewById(R.id.id_admin_gridView)).toString());

        tab.findViewById(R.id.add_text).performClick();
        SettingTodayActivity settings = (SettingTodayActivity) startNext();
        View opened = settings.findViewById(R.id.id_setting_today_opened_listView);
        // 今日签到 sits at index 1 of the opened list. Toggling it moves it to index 0 of the closed
        // list.
        assertEquals("今日签到 关闭", rows(opened).get(1));
        row(opened, 1).findViewById(R.id.item_setting_today_button).performClick();
        assertEquals("今日签到 开启", rows(settings.findViewById(R.id.id_setting_today_closed_listView)).get(0));
        // The grid changes only after the main screen is paused and resumed: one tile fewer, so 7
        // becomes 6.
        controller.pause().resume();
        waitFor(() -> rows(tab.findViewById(R.id.id_today_gridView)).size() == 6);
        assertEquals("[今日动态, 今日日报, 呈报审批, 工作检查, 目标, 美软学堂]", rows(tab.findViewById(R.id.id_today_gridView)).toString());

        started();
        // A second route to the same settings screen, through the design icon, the mine settings
        // and then the today setting.
        tab.findViewById(R.id.design_icon).performClick();
        startNext().findViewById(R.id.id_mine_setting).performClick();
        startNext().findViewById(R.id.id_setting_today).performClick();
        settings = (SettingTodayActivity) startNext();
        row(settings.findViewById(R.id.id_setting_today_closed_listView), 0).findViewById(R.id.item_setting_today_button).performClick();
        controller.pause().resume();
        // Reopening the module brings the grid back to 7, with 今日签到 in its old position at index
        // 1.
        waitFor(() -> rows(tab.findViewById(R.id.id_today_gridView)).size() == 7);
        assertEquals("今日签到", rows(tab.findViewById(R.id.id_today_gridView)).get(1));
    }

    /** The counts marked read (QUERY_TODAY_COUNT), in type order. */
    static List<String> counts() {
        // Each entry is the type and count sent in one QUERY_TODAY_COUNT request. They are sorted
        // because the requests go out in no fixed order, so callers compare against alphabetical
        // order.
        List<String> counts = sentAll("QUERY_TODAY_COUNT", "type", "count");
        Collections.sort(counts);
        return counts;
    }
}
