/*
 * Opens the card-holder and new-customer query screens directly with a stats intent, the way the
 * workbench would, and checks what they send to QUERY_STATS_DETAIL and how they show the reply.
 * The card screen's report has two child reports, and switching between them, the store and the
 * count or balance filter each trigger a new query. The checks confirm which parameters survive
 * each switch. The new-customer screen is checked on its period picker, its quarter stepping and
 * the detail screen a row opens. Multi-key sent and texts calls join their values with single
 * spaces, so an empty value shows up as a double space.
 */
package com.syvaren.stats;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.syvaren.R;
import com.syvaren.activity.custom.QueryCustomCardActivity;
import com.syvaren.activity.custom.QueryNewCustomActivity;
import com.syvaren.vo.stats.StatsInfoVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

/** The card-holder and new-customer queries the workbench opens with the report (GET_STATS_LIST) it fetched. */
public class CustomerQueriesTest extends StatsTestCase {

    /**
     * Parses the report JSON with Gson and attaches it as the stats extra, which both query
     * screens read.
     */
    static Intent query(Class<? extends Activity> screen, String stats) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("stats", new Gson().fromJson(stats, StatsInfoVO.class));
    }

    @Test
    public void cardHoldersFilterByRemainingVisitsOrBalanceAndStore() throws Exception {
        // The second row has an amount of -1, which the balance view is expected to leave blank.
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"c1\",\"detailId\":\"5.1.1.1\",\"cuname\":\"Lily\",\"num\":\"2\",\"amount\":\"300\"},"
                + "{\"id\":\"c2\",\"cuname\":\"Mia\",\"num\":\"5\",\"amount\":\"-1\"}]");
        login("S1204", "余卡查询");
        // A parent report of type 2 with two children. The first child's id is the configId of the
        // first query.
        final Activity cards = Robolectric.buildActivity(QueryCustomCardActivity.class, query(QueryCustomCardActivity.class,
                "{\"id\":\"5.1\",\"title\":\"持卡\",\"type\":2,\"child\":[{\"id\":\"5.1.1\",\"title\":\"余次\",\"type\":3,\"col\":\"姓名:cuname;余次:num\"},"
                        + "{\"id\":\"5.1.2\",\"title\":\"余额\",\"type\":1,\"col\":\"姓名:cuname;余额:amount\"}]}")).setup().get();
        final View list = cards.findViewById(R.id.id_stats_listView);
        waitFor(() -> rows(list).size() == 2);

        // The first query has an empty store id and a sytimes of null, since no filter has been
        // picked yet.
        assertEquals("5.1.1  null", sent("QUERY_STATS_DETAIL", "configId", "storeid", "sytimes"));
        assertEquals("持卡查询 余次 余额 全部门店 排名 姓名 余次 全部", texts(cards, R.id.head_title, R.id.id_stats_layout, R.id.id_performance_store,
                R.id.id_stats_head, R.id.id_performance_date));
        // Rows are prefixed with a 1-based rank, followed by the child's col fields in order.
        assertEquals(Arrays.asList("1 Lily 2", "2 Mia 5"), rows(list));

        cards.findViewById(R.id.id_performance_date).performClick();
        ListView filters = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The visit filter lists three presets and then a custom row with its own confirm button.
        assertEquals(Arrays.asList("10次以内", "5次以内", "3次以内", "自定义 确定"), rows(filters));
        tap(filters, "5次以内");
        waitFor(() -> "5次以内".equals(sent("QUERY_STATS_DETAIL", "sytimes")));
        assertEquals("5次以内", texts(cards, R.id.id_performance_date));

        cards.findViewById(R.id.head_more).performClick();
        tap(popup().findViewById(R.id.window_listView), "Second");
        waitFor(() -> "s2".equals(sent("QUERY_STATS_DETAIL", "storeid")));
        // Changing the store keeps the visit filter already chosen.
        assertEquals("5次以内", sent("QUERY_STATS_DETAIL", "sytimes"));

        ((android.view.ViewGroup) cards.findViewById(R.id.id_stats_layout)).getChildAt(1).performClick();
        // Tapping the second child tab switches the query to the balance report.
        waitFor(() -> "5.1.2".equals(sent("QUERY_STATS_DETAIL", "configId")));
        // The switch clears sytimes to empty but keeps the chosen store.
        assertEquals(" s2", sent("QUERY_STATS_DETAIL", "sytimes", "storeid"));
        assertEquals("排名 姓名 余额 全部", texts(cards, R.id.id_stats_head, R.id.id_performance_date));
        // The negative amount leaves the second row without a balance cell.
        waitFor(() -> rows(list).equals(Arrays.asList("1 Lily 300", "2 Mia")));

        cards.findViewById(R.id.id_performance_date).performClick();
        filters = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 3 is the custom row, holding the edit field and its confirm button.
        View custom = row(filters, 3);
        assertEquals("10000以内 5000以内 1000以内 自定义 确定", String.join(" ", rows(filters)));
        ((EditText) custom.findViewById(R.id.ziName)).setText("800");
        custom.findViewById(R.id.btnName).performClick();
        // Under the balance report the custom value is sent as syamount and also becomes the
        // filter label.
        waitFor(() -> "800".equals(sent("QUERY_STATS_DETAIL", "syamount")));
        assertEquals("800", texts(cards, R.id.id_performance_date));
    }

    @Test
    public void newCustomersOfThePeriodOpenTheirDetail() throws Exception {
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"n1\",\"detailId\":\"4.1.9\",\"cuname\":\"Lily\",\"mobile\":\"138\",\"date\":\"2024-03-05\"}]");
        login("S1205", "新客查询");
        final Activity custom = Robolectric.buildActivity(QueryNewCustomActivity.class, query(QueryNewCustomActivity.class,
                "{\"id\":\"4.1\",\"title\":\"新客\",\"type\":3,\"col\":\"姓名:cuname;电话:mobile;到店:date\"}")).setup().get();
        final View list = custom.findViewById(R.id.id_stats_listView);
        waitFor(() -> rows(list).size() == 1);

        // The first query starts on the current day, which serves as the reference for every later
        // date.
        LocalDate today = LocalDate.parse(sent("QUERY_STATS_DETAIL", "startDate"));
        // By default both ends of the period are today, and the store is s1, the login's store.
        assertEquals("4.1 " + today + " s1", sent("QUERY_STATS_DETAIL", "configId", "endDate", "storeid"));
        assertEquals("新客查询 排名 姓名 电话 到店", texts(custom, R.id.head_title, R.id.id_stats_head));
        assertEquals(Arrays.asList("1 Lily 138 2024-03-05"), rows(list));
        // The header button is hidden, so this screen offers no store switch.
        assertEquals(View.GONE, custom.findViewById(R.id.head_more).getVisibility());

        custom.findViewById(R.id.id_performance_date).performClick();
        choose("当季");
        // Start of the quarter: for month 5, (5 - 1) / 3 * 3 + 1 = 4, so the quarter starts on the
        // first of month 4.
        LocalDate quarter = today.withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).withDayOfMonth(1);
        waitFor(() -> sent("QUERY_STATS_DETAIL", "startDate").equals(quarter.toString()));
        // The end is the day before the next quarter starts. The label's quarter number is (month
        // + 2) / 3, so month 4 gives 2.
        assertEquals(quarter.plusMonths(3).minusDays(1) + " " + quarter.getYear() + "年第" + ((quarter.getMonthValue() + 2) / 3) + "季度",
                sent("QUERY_STATS_DETAIL", "endDate") + " " + texts(custom, R.id.id_performance_date));
        custom.findViewById(R.id.id_performance_after).performClick();
        // The next button moves the whole period forward by exactly one quarter.
        waitFor(() -> sent("QUERY_STATS_DETAIL", "startDate").equals(quarter.plusMonths(3).toString()));
        assertEquals(quarter.plusMonths(6).minusDays(1).toString(), sent("QUERY_STATS_DETAIL", "endDate"));

        started();
        row(list, 0).performClick();
        // The row opens the detail list with its id and detailId and the period start and store
        // currently in use.
        assertEquals("StatsDetailListActivity n1 4.1.9 " + quarter.plusMonths(3) + " s1", next("id", "detailId", "startStr", "store"));
    }

    @Test
    public void newCustomersWithoutColumnsAreListedByRank() throws Exception {
        give("QUERY_STATS_DETAIL.json", "[{\"id\":\"n1\",\"cuname\":\"Lily\"}]");
        login("S1205", "新客查询");
        final Activity custom = Robolectric.buildActivity(QueryNewCustomActivity.class, query(QueryNewCustomActivity.class,
                "{\"id\":\"4.1\",\"title\":\"新客\",\"type\":1}")).setup().get();
        final View list = custom.findViewById(R.id.id_stats_listView);
        waitFor(() -> rows(list).size() == 1);
        // A report without col shows only the rank in each row.
        assertEquals(Arrays.asList("1"), rows(list));
    }
}
