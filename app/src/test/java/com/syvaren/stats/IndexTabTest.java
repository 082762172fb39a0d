/*
 * Checks the index tab that BeauticianMainActivity opens on, for a beautician and for a manager
 * login. open registers the three replies the tab loads from, builds the main screen and waits
 * until the score, the today count and the first stat are shown. It then leaves main and tab set
 * for the test to read. Tile rows, the score circle and the screens each tile or link starts are
 * compared against the canned replies. Re-registering a reply and pausing and resuming the
 * controller makes the tab fetch it again.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.syvaren.R;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.fragment.IndexFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The index tab (IndexFragment) the main screen opens on: score, articles, stats, tiles and where they lead. */
public class IndexTabTest extends StatsTestCase {

    /**
     * Five tiles; the appointment tile's value1 is itself a JSON array of appointments, escaped
     * inside the string. Some tiles leave a value absent or empty to check the placeholder text.
     */
    static final String TILES = "{\"title\":\"今日签到\",\"icoType\":\"0\",\"value1\":\"09:02\",\"value3\":\"3\",\"valueName1\":\"上班\",\"valueName2\":\"下班\",\"valueName3\":\"人\"},"
            + "{\"title\":\"今日预约\",\"icoType\":\"1\",\"value1\":\"[{\\\"usetime\\\":\\\"9.5\\\",\\\"customer\\\":\\\"Lily\\\",\\\"item\\\":\\\"Facial\\\"},"
            + "{\\\"usetime\\\":\\\"14.0\\\",\\\"customer\\\":\\\"Mia\\\",\\\"item\\\":\\\"Massage\\\"}]\",\"value2\":\"2\",\"value3\":\"5\",\"valueName3\":\"人\"},"
            + "{\"title\":\"邀约回访\",\"icoType\":\"2\",\"value1\":\"4\",\"value2\":\"\",\"value3\":\"1\",\"valueName1\":\"已邀约\",\"valueName2\":\"已回访\",\"valueName3\":\"人\"},"
            + "{\"title\":\"呈报审批\",\"icoType\":\"4\",\"value1\":\"1\",\"value2\":\"2\",\"value3\":\"3\",\"valueName1\":\"已批\",\"valueName2\":\"未批\",\"valueName3\":\"件\"},"
            + "{\"title\":\"顾客评价\",\"icoType\":\"8\",\"value1\":\"9\",\"value2\":\"4.5\",\"value3\":\"12\",\"valueName3\":\"条\"}";

    /**
     * Set by open and read by both tests.
     */
    BeauticianMainActivity main;
    View tab;

    /**
     * The permissions passed to login decide which tiles the grid shows and which screens they
     * open.
     */
    ActivityController<BeauticianMainActivity> open(String type, String score, String... permissions) throws Exception {
        give("GET_STATS_INFO.json", "[{\"type\":\"1\",\"value\":\"6\",\"title\":\"服务\"},{\"type\":\"2\",\"value\":\"320\",\"title\":\"提成\"}]");
        give("GET_STATS_DETAIL.json", "{\"score\":\"" + score + "\",\"article\":[\"新品上市\",\"店庆\"],\"list\":[" + TILES + "]}");
        give("QUERY_TODAY_INFO.json", "{\"appointment\":2,\"invite\":0,\"cares\":0,\"approve\":3,\"article\":4}");
        login(type, permissions);
        ActivityController<BeauticianMainActivity> controller = Robolectric.buildActivity(BeauticianMainActivity.class).setup();
        main = controller.get();
        tab = view(main, IndexFragment.class);
        // The today counts in the reply add up to 2 + 0 + 0 + 3 + 4 = 9, the figure the today item
        // is awaited to end with.
        waitFor(() -> text(tab.findViewById(R.id.score)).equals(score) && text(main.findViewById(R.id.id_beautician_main_item_today)).endsWith("9")
                && texts(tab, R.id.id_today_stat1).startsWith("6"));
        return controller;
    }

    @Test
    public void beauticianSeesHerDayOnTheIndexAndEachTileOpensItsScreen() throws Exception {
        open("S1207", "150", "今日签到", "今日预约", "呈报审批", "今日动态", "绩效");

        // The main pager starts on page 2, the index tab.
        assertEquals(2, main.mViewPager.getCurrentItem());
        assertEquals("Anna Main 店长 个人得分", text(tab.findViewById(R.id.beatyName)) + " " + text(tab.findViewById(R.id.orginName))
                + " " + text(tab.findViewById(R.id.beatypostion)) + " " + text(tab.findViewById(R.id.indexContext)));
        // A score of 150 picks circle_bg2, the same as 100 in the manager test.
        assertEquals(R.drawable.circle_bg2, shadowOf(((ImageView) tab.findViewById(R.id.scoreImage)).getDrawable()).getCreatedFromResId());
        assertEquals("(1)新品上市    (2)店庆", text(tab.findViewById(R.id.marquee)));
        // Each stat shows its value and title on two lines.
        assertEquals("6\n服务 320\n提成", text(tab.findViewById(R.id.id_today_stat1)) + " " + text(tab.findViewById(R.id.id_today_stat2)));
        assertEquals("b1", sent("GET_STATS_INFO", "beautid"));
        View grid = tab.findViewById(R.id.gridview);
        // A usetime of 9.5 hours is shown as 9:30. A missing or empty value shows the placeholder
        // instead of a count. The rating tile is absent from this beautician's grid.
        assertEquals(Arrays.asList(
                "今日签到 3人 上班 09:02 下班 暂无",
                "今日预约 5人 2 9:30 Lily Facial …",
                "邀约回访 1人 已邀约 4人 已回访 暂无",
                "呈报审批 待审批 已批 1件 未批 2件"), rows(grid));

        started();
        // An empty name marks a tile that should start nothing.
        String[] screens = {"SigninActivity", "AppointActivity", "", "CpostActivity"};
        for (int i = 0; i < screens.length; i++) {
            row(grid, i).performClick();
            assertEquals(screens[i].isEmpty() ? Arrays.asList() : Arrays.asList(screens[i]), started());
        }
        // The invite tile is the one that starts nothing, and this toast is the one expected from
        // the tile taps.
        assertEquals("抱歉，收银不能使用此功能，请购买店务版或以上版本", ShadowToast.getTextOfLatestToast());
        tab.findViewById(R.id.newLayout).performClick();
        tab.findViewById(R.id.more_image).performClick();
        tab.findViewById(R.id.checkLayout).performClick();
        // For this login the more button leads to PerformanceActivity.
        assertEquals(Arrays.asList("WmdWebActivity", "PerformanceActivity", "TodayNewsActivity"), started());
        // Only the three nonzero today counts are expected; invite and cares are 0 and do not
        // appear.
        waitFor(() -> WorkbenchTest.counts().size() == 3);
        assertEquals(Arrays.asList("appointment 2", "approve 3", "article 4"), WorkbenchTest.counts());
    }

    @Test
    public void scoreCircleFollowsTheScoreAndTheRatingTileShowsForManagers() throws Exception {
        ActivityController<BeauticianMainActivity> controller = open("S1205", "0", "业绩看板");
        // A manager sees the store average label instead of the personal score label.
        assertEquals("机构/门店平均分", text(tab.findViewById(R.id.indexContext)));
        assertEquals(R.drawable.circle_bg, shadowOf(((ImageView) tab.findViewById(R.id.scoreImage)).getDrawable()).getCreatedFromResId());
        assertEquals("顾客评价 12条 9条 4.5分", text(row(tab.findViewById(R.id.gridview), 4)));
        // Each score is paired with the circle it should pick. A score of 0 picks circle_bg and
        // 100 picks circle_bg2, 85 and 85.5 pick circle_bg3, and -120 picks circle_bg4.
        String[] scores = {"85", "-120", "100", "85.5"};
        int[] circles = {R.drawable.circle_bg3, R.drawable.circle_bg4, R.drawable.circle_bg2, R.drawable.circle_bg3};
        for (int i = 0; i < scores.length; i++) {
            give("GET_STATS_DETAIL.json", "{\"score\":\"" + scores[i] + "\",\"article\":[],\"list\":[]}");
            // Pausing and resuming makes the tab fetch the newly registered detail reply.
            controller.pause().resume();
            final String score = scores[i];
            waitFor(() -> text(tab.findViewById(R.id.score)).equals(score));
            // The score is the failure message, so a mismatch names the score that picked the
            // wrong circle.
            assertEquals(score, circles[i], shadowOf(((ImageView) tab.findViewById(R.id.scoreImage)).getDrawable()).getCreatedFromResId());
        }
        // Later replies with empty article lists leave the marquee text from the first reply in
        // place.
        assertEquals("(1)新品上市    (2)店庆", text(tab.findViewById(R.id.marquee)));
        started();
        tab.findViewById(R.id.more_image).performClick();
        // For this login the more button leads to NewStatsActivity instead of PerformanceActivity.
        assertEquals(Arrays.asList("NewStatsActivity"), started());
    }
}
