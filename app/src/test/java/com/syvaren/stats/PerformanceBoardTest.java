/*
 * Exercises the performance board, where four fragments, one per child of config 3, each show one
 * QUERY_STATS_DETAIL answer, and the today screen, which uses the same config and rows. Every
 * period or store change makes the board ask for all four configs again, so the helpers read
 * requests in groups of four by offset and settle the screen before texts are compared. Screens
 * opened by clicks are read back through next() with their extras. Totals are checked both in yuan
 * and after the unit toggle.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.syvaren.R;
import com.syvaren.activity.job.NewStatsActivity;
import com.syvaren.activity.job.stats.StatsDetailChartActivity;
import com.syvaren.activity.today.TodayPerformanceActivity;
import com.syvaren.fragment.beautician.NewStatesFragment;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The performance board: NewStatsActivity with its four pages, periods, stores and chart; TodayPerformanceActivity. */
public class PerformanceBoardTest extends StatsTestCase {

    /**
     * Board config: children 3.1 to 3.4, each of which becomes one page and one detail request per
     * load.
     */
    static final String BOARD = "{\"id\":\"3\",\"title\":\"业绩看板\",\"type\":2,\"child\":[{\"id\":\"3.1\",\"title\":\"汇总\"},"
            + "{\"id\":\"3.2\",\"title\":\"大项\"},{\"id\":\"3.3\",\"title\":\"爆款\"},{\"id\":\"3.4\",\"title\":\"畅销\"}]}";
    /**
     * Rows shared by the board and today tests; parent puts each row in a block, and the totals
     * asserted below equal the sum of value times num per parent, e.g. sales 100×2 + 50.5×1 =
     * 250.50 and card use 80×1 + 20×3 = 140.00.
     */
    static final String ROWS = "[{\"id\":\"3.1.1\",\"name\":\"项目\",\"parent\":\"销售额\",\"num\":\"2\",\"value\":100,\"unit\":\"元\",\"queryDetail2\":\"q9\"},"
            + "{\"id\":\"3.1.2\",\"name\":\"产品\",\"parent\":\"销售额\",\"num\":\"1\",\"value\":50.5,\"unit\":\"元\"},"
            + "{\"id\":\"3.1.3\",\"name\":\"卡划卡\",\"parent\":\"耗卡额\",\"num\":\"1\",\"value\":80,\"unit\":\"元\",\"detailId\":\"3.2.1\"},"
            + "{\"id\":\"3.1.4\",\"name\":\"疗程\",\"parent\":\"耗卡额\",\"num\":\"3\",\"value\":20,\"unit\":\"元\"},"
            + "{\"id\":\"3.1.6\",\"name\":\"到店\",\"parent\":\"客流\",\"num\":\"1\",\"value\":12,\"unit\":\"人\"},"
            + "{\"id\":\"3.1.7\",\"name\":\"外卖\",\"parent\":\"其他\",\"num\":\"2\",\"value\":10,\"unit\":\"元\"},"
            + "{\"id\":\"3.1.8\",\"name\":\"储值\",\"parent\":\"总负债\",\"num\":\"1\",\"value\":500,\"unit\":\"元\"}]";

    @Test
    public void masterReadsTheBoardByPeriodAndStoreAndOpensTheChart() throws Exception {
        give("GET_STATS_LIST.json", BOARD);
        give("QUERY_STATS_DETAIL.json", ROWS);
        login("S1204", "业绩看板");
        final NewStatsActivity board = Robolectric.buildActivity(NewStatsActivity.class).setup().get();
        final View sales = page(board, "1");
        // Both the debt page and the sales list are awaited because each page is filled from its
        // own request.
        waitFor(() -> texts(page(board, "4"), R.id.context).equals("500.00(元)") && !rows(sales.findViewById(R.id.listView)).isEmpty());

        // The first load covers today only; every later expected date is derived from this value,
        // so the test holds on any day.
        LocalDate today = LocalDate.parse(sent("QUERY_STATS_DETAIL", "startDate"));
        // Each batch entry is configId, start, end and store; the trailing space is the store
        // field, empty while all stores are selected.
        String day = " " + today + " " + today + " ";
        assertEquals("3 [3.1" + day + ", 3.2" + day + ", 3.3" + day + ", 3.4" + day + "]", sent("GET_STATS_LIST", "id") + " " + batch(0));
        // otherAll shows the 其他 parent alone: 10 × 2 = 20.00.
        assertEquals("全部门店 单位：元 250.50(元) 20.00(元)", texts(board, R.id.id_performance_store) + " " + texts(sales, R.id.cmoney, R.id.context, R.id.otherAll));
        // The grids show each row's own value, not value times num.
        assertEquals("[项目 100.00元 top, 产品 50.50元 top][外卖 10.00元 top]", "" + rows(sales.findViewById(R.id.mygridview)).subList(0, 2)
                + rows(sales.findViewById(R.id.gridview2)));
        assertEquals("项目 100.00元", rows(sales.findViewById(R.id.listView)).get(0));
        assertEquals("单位：元 140.00(元) 60.00(元) 卡划卡 80.00元 疗程 20.00元 top", text(page(board, "2")));
        assertEquals("到店 12.00人 top", rows(page(board, "3").findViewById(R.id.kelistView)).get(0));
        assertEquals("单位：元 500.00(元) [储值 500.00元 top]", texts(page(board, "4"), R.id.cmoney, R.id.context) + " " + rows(page(board, "4").findViewById(R.id.gridview)));

        board.findViewById(R.id.id_performance_date).performClick();
        choose("当月");
        LocalDate first = today.withDayOfMonth(1);
        // 当月 spans the first to the last day of the current month; offset 4 skips the four
        // requests of the first load.
        assertEquals("3.1 " + first + " " + first.plusMonths(1).minusDays(1) + " ", settledBatch(4).get(0));
        assertEquals(String.format("%d年%02d月 前一月", first.getYear(), first.getMonthValue()), texts(board, R.id.id_performance_date, R.id.id_performance_before));
        board.findViewById(R.id.id_performance_before).performClick();
        // 前一月 moves a whole month back: from the first of the previous month to the day before
        // this month's first.
        assertEquals("3.1 " + first.minusMonths(1) + " " + first.minusDays(1) + " ", settledBatch(8).get(0));

        board.findViewById(R.id.id_performance_date).performClick();
        choose("自定义");
        ((DatePicker) popup().findViewById(R.id.window_bill_startDate)).updateDate(2024, 2, 5);
        ((DatePicker) popup().findViewById(R.id.window_bill_endDate)).updateDate(2024, 2, 20);
        // DatePicker months are zero-based, so 2 is March; both the text and the sent dates show
        // 3, and the sent dates are not zero-padded.
        assertEquals("2024年3月5日", texts(popup(), R.id.window_bill_startText));
        popup().findViewById(R.id.window_bill_confirm).performClick();
        // The fourth sorted entry is config 3.4, showing that a custom range applies to every
        // page.
        assertEquals("3.4 2024-3-5 2024-3-20 ", settledBatch(12).get(3));
        assertEquals("2024-3-5至2024-3-20", texts(board, R.id.id_performance_date));
        // A custom range has no neighbouring period, so the step button is hidden.
        assertEquals(View.GONE, board.findViewById(R.id.id_performance_before).getVisibility());

        board.findViewById(R.id.head_more).performClick();
        tap(popup().findViewById(R.id.window_listView), "Second");
        // Picking the second store reloads the batch with storeid s2 and keeps the custom range.
        assertEquals("3.1 2024-3-5 2024-3-20 s2 Second", settledBatch(16).get(0) + " " + texts(board, R.id.id_performance_store));

        sales.findViewById(R.id.cmoney).performClick();
        // The unit tap switches every page between yuan and 万元 at once: 250.50 / 10000 = 0.02505
        // and 500 / 10000 = 0.05; a second tap restores yuan.
        assertEquals("单位：万元 0.02505(万元) 单位：万元 0.05(万元)", texts(sales, R.id.cmoney, R.id.context) + " " + texts(page(board, "4"), R.id.cmoney, R.id.context));
        sales.findViewById(R.id.cmoney).performClick();
        assertEquals("单位：元 250.50(元)", texts(sales, R.id.cmoney, R.id.context));

        board.findViewById(R.id.id_price_tab_item3).performClick();
        assertEquals(View.GONE, board.findViewById(R.id.relative).getVisibility());
        started();
        sales.findViewById(R.id.context).performClick();
        page(board, "2").findViewById(R.id.layout).performClick();
        sales.findViewById(R.id.id_xse_chart).performClick();
        String[] extras = {"detailId", "id", "startStr", "endStr", "store"};
        // next() takes the most recent start first, so these checks read the clicks in reverse.
        // The chart button opens the chart of 3.1.11. The card header opens the list for the 卡划卡
        // row's detailId with its id. The sales total opens row 3.1.1's list with its queryDetail2
        // value q9. All of them carry the custom dates and s2.
        assertEquals("StatsDetailChartActivity 3.1.11 null 2024-3-5 2024-3-20 s2", next(extras));
        assertEquals("StatsDetailListActivity 3.2.1 3.1.3 2024-3-5 2024-3-20 s2", next(extras));
        assertEquals("StatsDetailListActivity 3.1.1 q9 2024-3-5 2024-3-20 s2", next(extras));

        // A zero-valued answer is set before 当天 reloads the board, so the sales total becomes
        // 0.00.
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"3.1.1\",\"name\":\"项目\",\"parent\":\"销售额\",\"num\":\"1\",\"value\":0,\"unit\":\"元\"}]");
        board.findViewById(R.id.id_performance_date).performClick();
        choose("当天");
        waitFor(() -> texts(sales, R.id.context).equals("0.00(元)"));
        sales.findViewById(R.id.id_xse_chart).performClick();
        // With nothing to chart, the chart button shows a toast and starts no screen.
        assertEquals("暂无数据 null", ShadowToast.getTextOfLatestToast() + " " + next());
    }

    @Test
    public void theCardHeaderOpensNothingWithoutACardToCardRow() throws Exception {
        give("GET_STATS_LIST.json", BOARD);
        // Only the 疗程 row exists, so page 2 has no row with a detailId; its total is 20 × 3 =
        // 60.00.
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"3.1.4\",\"name\":\"疗程\",\"parent\":\"耗卡额\",\"num\":\"3\",\"value\":20,\"unit\":\"元\"}]");
        login("S1204", "业绩看板");
        final NewStatsActivity board = Robolectric.buildActivity(NewStatsActivity.class).setup().get();
        waitFor(() -> texts(page(board, "2"), R.id.context).equals("60.00(元)"));
        started();
        page(board, "2").findViewById(R.id.layout).performClick();
        // The header click starts nothing when no card-to-card row is present.
        assertEquals(null, next());
    }

    @Test
    public void chartDrawsOneBarPerItemInLandscape() throws Exception {
        // Two items whose names and values must all appear among the drawn texts.
        give("QUERY_STATS_DETAIL.json", "[{\"name\":\"面部\",\"value\":120},{\"name\":\"身体\",\"value\":80}]");
        login("S1205");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsDetailChartActivity.class)
                .putExtra("detailId", "3.1.12").putExtra("startStr", "2024-03-01").putExtra("endStr", "2024-03-31").putExtra("store", "s1");
        final Activity chart = Robolectric.buildActivity(StatsDetailChartActivity.class, intent).setup().get();
        final ViewGroup box = chart.findViewById(R.id.id_chart);
        waitFor(() -> box.getChildCount() == 1);

        // The intent extras are passed on unchanged as configId, dates and storeid.
        assertEquals("3.1.12 2024-03-01 2024-03-31 s1", sent("QUERY_STATS_DETAIL", "configId", "startDate", "endDate", "storeid"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, chart.getRequestedOrientation());
        assertTrue(box.getChildAt(0) instanceof GraphicalView);
        // The chart view is given 800×480 bounds before it is drawn, and the shadow canvas records
        // each drawn text so that the labels can be listed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        box.getChildAt(0).layout(0, 0, 800, 480);
        box.getChildAt(0).draw(canvas);
        List<String> drawn = new ArrayList<String>();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
            drawn.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        }
        // containsAll ignores order and extra texts such as axis labels; the drawn list serves as
        // the failure message.
        assertTrue(drawn.toString(), drawn.containsAll(Arrays.asList("120", "80", "面部", "身体", "统计结果")));
    }

    @Test
    public void chartOfAPeriodWithoutItemsIsDrawnEmpty() throws Exception {
        give("QUERY_STATS_DETAIL.json", "[]");
        login("S1205");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsDetailChartActivity.class)
                .putExtra("detailId", "3.1.11").putExtra("startStr", "2024-03-05").putExtra("endStr", "2024-03-05").putExtra("store", "s1");
        final Activity chart = Robolectric.buildActivity(StatsDetailChartActivity.class, intent).setup().get();
        final ViewGroup box = chart.findViewById(R.id.id_chart);
        waitFor(() -> box.getChildCount() == 1);
        // There is no assertion: the test passes as long as an empty answer still adds a chart
        // view and drawing it throws nothing.
        box.getChildAt(0).layout(0, 0, 800, 480);
        box.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void todayPerformanceSumsTheDayAndLinksToDetailAndChart() throws Exception {
        give("GET_STATS_LIST.json", BOARD);
        give("QUERY_STATS_DETAIL.json", ROWS);
        login("S1205");
        final TodayPerformanceActivity day = Robolectric.buildActivity(TodayPerformanceActivity.class).setup().get();
        // 7 rows: the today screen lists every detail row, while the board splits them by page.
        waitFor(() -> texts(day, R.id.id_performance_value4).equals("500.00元") && rows(day.findViewById(R.id.id_performance_sell_list)).size() == 7);

        // The today screen sends the login store s1 rather than all stores; the regex drops the
        // two date fields, whose values depend on the day.
        assertEquals("3.1 s1", settledBatch(0).get(0).replaceAll(" \\S+ \\S+ ", " "));
        // Totals follow the same value-times-num sums as on the board: 250.50 sales, 140.00 card
        // use, 500.00 debt.
        assertEquals("业绩看板 爆款 畅销 大项 销售额 250.50元 耗卡额 140.00元 总负债 500.00元", texts(day, R.id.head_title, R.id.id_performance_hot_title,
                R.id.id_performance_sell_title, R.id.id_performance_best_title, R.id.id_performance_name, R.id.id_performance_value,
                R.id.id_performance_name1, R.id.id_performance_value1, R.id.id_performance_name4, R.id.id_performance_value4));
        // list_1 holds the two sales rows and list_4 the single debt row.
        assertEquals("2 1", rows(day.findViewById(R.id.id_performance_list_1)).size() + " " + rows(day.findViewById(R.id.id_performance_list_4)).size());

        started();
        day.findViewById(R.id.id_performance_layout).performClick();
        day.findViewById(R.id.id_hke_chart).performClick();
        // Read in reverse click order: the chart button's start comes first, then the layout's
        // list of 3.1.1 with q9.
        assertEquals("StatsDetailChartActivity 3.1.12 s1", next("detailId", "store"));
        assertEquals("StatsDetailListActivity 3.1.1 q9 s1", next("detailId", "id", "store"));
    }

    /** The view of the board's page in the given mode ("1" sales ... "4" debt). */
    static View page(NewStatsActivity board, String mode) {
        // Pages are matched by their param3 argument, not by their position among the manager's
        // fragments.
        for (Fragment f : board.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewStatesFragment && mode.equals(f.getArguments().getString("param3"))) {
                return f.getView();
            }
        }
        // Fails the test outright when no page carries that mode.
        throw new AssertionError("no page " + mode);
    }

    /** The four QUERY_STATS_DETAIL requests from the given one on (configId, dates, store), in config order; null before they are in. */
    static List<String> batch(int from) {
        // sentAll gives an empty text for a missing key, unlike sent(), which is why entries end
        // in a space when no store is sent.
        List<String> all = sentAll("QUERY_STATS_DETAIL", "configId", "startDate", "endDate", "storeid");
        // null, rather than a partial list, tells waitFor that the group of four is not complete
        // yet.
        if (all.size() < from + 4) {
            return null;
        }
        List<String> batch = new ArrayList<String>(all.subList(from, from + 4));
        // Sorting makes the result independent of the order the four were sent in; entries start
        // with the configId, so 3.1 comes first.
        Collections.sort(batch);
        return batch;
    }

    /** batch(from) once it is in and the screen has taken in every answer. */
    static List<String> settledBatch(int from) throws Exception {
        waitFor(() -> batch(from) != null);
        // Seeing the requests does not mean their answers are drawn; settle() runs before
        // returning, so callers can compare screen texts straight after.
        settle();
        return batch(from);
    }
}
