/*
 * Walks the statistics flow. It covers the grid built from a nested GET_STATS_LIST config, a
 * report table opened from a tile, its period change and a drill-down into a second table, and the
 * customer-rating screen with store switching and one staff member's reviews. Each step checks the
 * last request the backend received and the texts the adapters draw.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.syvaren.R;
import com.syvaren.activity.job.staff.ReviewActivity;
import com.syvaren.activity.job.stats.StaffStatsDetailActivity;
import com.syvaren.activity.job.stats.StatsDetailActivity;
import com.syvaren.activity.job.stats.StatsGridActivity;
import com.syvaren.vo.stats.StatsInfoVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** Statistics: the grid of reports, their tables and drill-down lists, and the customer rating with its reviews. */
public class StatisticsTest extends StatsTestCase {

    @Test
    public void gridOpensReportTablesThatDrillDownForThePeriod() throws Exception {
        // Group 1.1 holds two tiles; col lists header:field pairs split by ';', which become the
        // table's columns after a leading rank column.
        give("GET_STATS_LIST.json", "{\"id\":\"1\",\"title\":\"统计\",\"child\":[{\"id\":\"1.1\",\"title\":\"经营\",\"child\":["
                + "{\"id\":\"1.1.1\",\"title\":\"项目排行\",\"type\":3,\"col\":\"名称:name;金额:value\"},"
                + "{\"id\":\"1.1.2\",\"title\":\"业绩\",\"type\":1,\"col\":\"姓名:name;业绩:value\"}]}]}");
        // Only the first row has a detailId, so only it can drill down.
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"r1\",\"detailId\":\"1.1.1.1\",\"name\":\"面部护理\",\"value\":\"1200\"},"
                + "{\"id\":\"r2\",\"name\":\"身体护理\",\"value\":\"800\"}]");
        login("S1205", "统计");
        final Activity grid = Robolectric.buildActivity(StatsGridActivity.class).setup().get();
        waitFor(() -> rows(grid.findViewById(R.id.id_stats_listView)).size() == 1);

        // The title is fixed text, not the config title; the list has one row per group.
        assertEquals("数据分析 [经营]", texts(grid, R.id.head_title) + " " + rows(grid.findViewById(R.id.id_stats_listView)));
        View tiles = row(grid.findViewById(R.id.id_stats_listView), 0).findViewById(R.id.id_stats_group_gridView);
        assertEquals(Arrays.asList("项目排行", "业绩"), rows(tiles));
        started();
        // A type 1 tile starts the staff statistics screen and a type 3 tile the report table.
        tap(tiles, "业绩");
        assertEquals("StaffStatsDetailActivity", started().get(0));
        tap(tiles, "项目排行");
        final StatsDetailActivity table = (StatsDetailActivity) startNext();
        waitFor(() -> rows(table.findViewById(R.id.id_stats_listView)).size() == 2);

        LocalDate today = LocalDate.parse(sent("QUERY_STATS_DETAIL", "startDate"));
        // The table opens on today for the login store s1 and asks by the tile's configId.
        assertEquals("1.1.1 " + today + " s1", sent("QUERY_STATS_DETAIL", "configId", "endDate", "storeid"));
        assertEquals("项目排行 排名 名称 金额", texts(table, R.id.head_title, R.id.id_stats_head));
        // Rank numbers come from row position, starting at 1.
        assertEquals(Arrays.asList("1 面部护理 1200", "2 身体护理 800"), rows(table.findViewById(R.id.id_stats_listView)));

        table.findViewById(R.id.id_performance_date).performClick();
        choose("当年");
        // 当年 spans the whole calendar year, and the step button then reads 后一年.
        waitFor(() -> sent("QUERY_STATS_DETAIL", "startDate").equals(today.getYear() + "-01-01"));
        assertEquals(today.getYear() + "-12-31 " + today.getYear() + "年 后一年", sent("QUERY_STATS_DETAIL", "endDate") + " "
                + texts(table, R.id.id_performance_date, R.id.id_performance_after));
        row(table.findViewById(R.id.id_stats_listView), 1).performClick();
        row(table.findViewById(R.id.id_stats_listView), 0).performClick();
        // The drill-down answers are set before that screen is started, since it asks for its
        // config and rows as it opens.
        give("GET_STATS_LIST.json", "{\"id\":\"1.1.1.1\",\"title\":\"面部护理明细\",\"type\":1,\"col\":\"顾客:cuname;日期:date\"}");
        give("QUERY_STATS_DETAIL.json", "[{\"cuname\":\"Lily\",\"date\":\"2024-03-05\"},{\"cuname\":\"Mia\",\"date\":\"2024-03-09\"}]");
        final Activity list = startNext();
        waitFor(() -> rows(list.findViewById(R.id.id_stats_listView)).size() == 2);

        assertEquals("1.1.1.1", sent("GET_STATS_LIST", "id"));
        // The drill-down sends the row's detailId as configId and its id as id, and keeps the year
        // start chosen on the table.
        assertEquals("1.1.1.1 r1 " + today.getYear() + "-01-01 s1", sent("QUERY_STATS_DETAIL", "configId", "id", "startDate", "storeid"));
        assertEquals("面部护理明细 排名 顾客 日期", texts(list, R.id.head_title, R.id.id_stats_head));
        assertEquals(Arrays.asList("1 Lily 2024-03-05", "2 Mia 2024-03-09"), rows(list.findViewById(R.id.id_stats_listView)));
        // Nothing else was started, so the click on the row without a detailId opened no screen.
        assertEquals(null, next());
    }

    @Test
    public void customerRatingListsStaffByStoreAndOpensTheirReviews() throws Exception {
        // The first staff row has scores; the second has evaluationCount 0.
        give("SAVE_PRO_INFO.json", "[{\"beautId\":\"b7\",\"beautName\":\"Lily\",\"evaluationCount\":\"3\",\"profession\":\"14\",\"attitude\":\"15\","
                + "\"avgProfession\":\"4.7\",\"avgAttitude\":\"5\"},{\"beautId\":\"b8\",\"beautName\":\"Mia\",\"evaluationCount\":\"0\"}]");
        login("S1204", "统计");
        // The rating screen is opened directly with a hand-built StatsInfoVO of type 4 as its
        // stats extra.
        StatsInfoVO rating = new StatsInfoVO();
        rating.title = "顾客评价";
        rating.type = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StaffStatsDetailActivity.class).putExtra("stats", rating);
        final Activity staff = Robolectric.buildActivity(StaffStatsDetailActivity.class, intent).setup().get();
        final View list = staff.findViewById(R.id.id_stats_listView);
        waitFor(() -> rows(list).size() == 2);

        // The rating period is a single day: the start read here must equal the sent end date.
        String today = sent("SAVE_PRO_INFO", "evaluationStartDate");
        assertEquals("BsaAccountMapper.queryEvaluation s1 KCLX03 " + today, sent("SAVE_PRO_INFO", "sqlId", "storeid", "stockType", "evaluationEndDate"));
        assertEquals("顾客评价 Main", texts(staff, R.id.head_title, R.id.id_performance_store));
        // The top row carries rank NO.1 together with its totals and averages.
        assertEquals("Lily 14 专业 态度 15 NO.1 3 (平均) 4.7 (平均) 5 (总) (总)", rows(list).get(0));
        tap(list, "Mia");
        // A staff member with no evaluations shows a toast instead of opening reviews.
        assertEquals("暂无评价", ShadowToast.getTextOfLatestToast());

        give("SAVE_PRO_INFO.json", "[{\"beautId\":\"b7\",\"beautName\":\"Lily\",\"evaluationCount\":\"4\"}]");
        staff.findViewById(R.id.head_more).performClick();
        // This screen's store popup hides the all-stores entry, unlike the performance screen.
        assertEquals(View.GONE, popup().findViewById(R.id.window_all).getVisibility());
        tap(popup().findViewById(R.id.window_listView), "Second");
        waitFor(() -> rows(list).size() == 1);
        assertEquals("s2 Second", sent("SAVE_PRO_INFO", "storeid") + " " + texts(staff, R.id.id_performance_store));

        started();
        tap(list, "Lily");
        // For a review, the comma in itemName is not shown, and an empty content appears as 暂无评价.
        give("SAVE_PRO_INFO.json", "[{\"customerName\":\"Amy\",\"itemName\":\"面部,护理\",\"caretime\":\"2024-03-05 10:00\",\"content\":\"\","
                + "\"profession\":\"3\",\"attitude\":\"5\"}]");
        final ReviewActivity review = (ReviewActivity) startNext();
        final View reviews = review.findViewById(R.id.listView);
        waitFor(() -> rows(reviews).size() == 1);

        // The review screen asks by the tapped staff member's id and the rating screen's one-day
        // period.
        assertEquals("BsaAccountMapper.queryEvaluationDetail b7 " + today + " " + today,
                sent("SAVE_PRO_INFO", "sqlId", "beautId", "evaluationStartDate", "evaluationEndDate"));
        View amy = row(reviews, 0);
        assertEquals("点评明细 Amy 2024-03-05 面部护理 暂无评价", texts(review, R.id.head_title) + " " + text(amy));
        int[] stars = {R.id.imageView3, R.id.imageView4, R.id.imageView10};
        // Expected drawables for the three checked star positions; the shadow reports which
        // resource each image was created from.
        int[] drawn = {R.drawable.star, R.drawable.no_star, R.drawable.star};
        for (int i = 0; i < stars.length; i++) {
            assertEquals(drawn[i], shadowOf(((ImageView) amy.findViewById(stars[i])).getDrawable()).getCreatedFromResId());
        }
    }
}
