/*
 * Tests the cost screens: a day's records, the totals for a period, and the form that reports an
 * income or expense. The form is reached from the approval tiles or opened directly. Each test
 * registers replies for the list, sum, payment-way and type commands, then checks what is shown
 * and what each request carried. The form checks its fields in a fixed order, which the tests
 * follow one toast at a time, and it trims typed amounts.
 */
package com.syvaren.activity.job.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Calendar;

/** Costs: the approval tiles, the day's records and the totals, and reporting an income or expense. */
public class CostTest extends WorkbenchTestCase {

    /**
     * Names carry a type, 1 or 0, and the name dialog offers only names of the chosen type. tid is
     * what the form sends as flowname, e.g. 3 for the type-1 name.
     */
    void giveLists() throws Exception {
        data("QUERY_COST_LIST", "[{'flowid':'f1','name':'房租','amount':7.5,'type':1,'examstatusname':'待审核',"
                + "'confirmtimeStr':'2024-05-02 10:00','storeid':'s2'}]");
        // cashList gives one total per type, and amounts show with two decimals: 10.5 as "¥
        // 10.50", 7 as "¥ 7.00".
        data("QUERY_COST_SUM", "{'amount':3.5,'cashList':[{'name':'服务','value':10.5,'type':0},{'name':'房租','value':7,'type':1}]}");
        data("QUERY_COST_WAY", "[{'codeid':'w1','codename':'现金'},{'codeid':'w2','codename':'微信'}]");
        data("QUERY_COST_TYPE", "[{'name':'房租','type':1,'tid':3},{'name':'服务','type':0,'tid':4}]");
    }

    @Test
    public void bossReportsAnExpenseWithAPhotoForAStore() throws Exception {
        as("S1204");
        giveLists();
        ActivityController<ApprovalActivity> approval = open(ApprovalActivity.class);
        tap(approval, "费用");
        final ActivityController<CostActivity> cost = next(approval, CostActivity.class);
        waitFor(() -> shows(cost, "¥ 7.50") && shows(cost, "合计：  ¥ 10.50") && shows(cost, "合计：  ¥ 7.00"));
        assertTrue(shows(cost, "产生时间:2024-05-02") && shows(cost, "¥ 3.50") && shows(cost, "全部"));
        // On opening, the list asks for today as both start and end date, with storeid sent empty.
        sent("QUERY_COST_LIST", "startDate", day(0, "yyyy-MM-dd"), "endDate", day(0, "yyyy-MM-dd"), "storeid", "");
        click(cost, R.id.id_cost_list_last);
        // The previous-day button moves the list query to yesterday.
        waitFor(() -> day(-1, "yyyy-MM-dd").equals(asked("QUERY_COST_LIST", "startDate")));
        click(cost, R.id.id_cost_summary_date);
        choose("当月");
        assertEquals("后一月", text(cost, R.id.id_cost_summary_after));
        // The month view asks from the first of this month: the offset is 1 minus today's day of
        // month, e.g. -16 on the 17th.
        waitFor(() -> day(1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "yyyy-MM-dd").equals(asked("QUERY_COST_SUM", "startDate")));

        click(cost, R.id.head_more);
        final ActivityController<CostReportActivity> report = next(cost, CostReportActivity.class);
        click(report, R.id.id_cost_report_confirm);
        // With nothing filled in, the first check reached is the type.
        assertEquals("请选择收支类型", toast());
        click(report, R.id.id_cost_report_type_layout);
        choose("支出");
        click(report, R.id.id_cost_report_name_layout);
        waitFor(() -> offered("房租"));
        // Only names of the chosen type are offered.
        assertFalse(shows(dialog(), "服务"));
        choose("房租");
        type(report, R.id.id_cost_report_amount, "12.345");
        // 12.345 becomes 12.34: typed input is cut at two decimals, not rounded.
        assertEquals("12.34", text(report, R.id.id_cost_report_amount));
        open(report, R.id.id_cost_report_way_layout, "微信");
        choose("微信");
        click(report, R.id.id_cost_report_producetime_layout);
        pickDate(2024, 5, 2);

        item(report, R.id.id_cost_report_photo_grid, 0).findViewById(R.id.item_filedetail_bg).performClick();
        choose("手机相册");
        // The upload reply must exist before the album result arrives, since that result starts
        // the upload.
        data("COST_UPLOAD_PHOTO", "{'id':'p1'}");
        answer(report, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // Waiting for the loading dialog to close makes sure the reply's id p1 was kept before
        // confirming.
        waitFor(() -> backend.last("COST_UPLOAD_PHOTO") != null && !report.get().loading.isShowing());
        sent("COST_UPLOAD_PHOTO", "uptype", "CASHFLOW");
        assertTrue(backend.last("COST_UPLOAD_PHOTO").fields.get("file").startsWith("file:"));

        click(report, R.id.id_cost_report_confirm);
        // The store check comes after every other field has passed.
        assertEquals("请选择门店！", toast());
        click(report, R.id.id_cost_store_type_layout);
        choose("East");
        // An empty-string reply lets the submit succeed: the form toasts and finishes.
        data("MODIFY_COST", "''");
        click(report, R.id.id_cost_report_confirm);
        waitFor(() -> report.get().isFinishing());
        // flowname is the tid 3 and codeid the chosen way w2. flowtime is unpadded (2024-5-2)
        // while confirmtime is today padded, and storeid s2 comes from picking the second store.
        sent("MODIFY_COST", "flowname", "3", "type", "1", "amount", "12.34", "codeid", "w2", "flowtime", "2024-5-2",
                "confirmtime", day(0, "yyyy-MM-dd"), "photoids", "p1", "storeid", "s2");
        assertEquals("提交成功", toast());
        back(report, cost);
        // Three of each: the first load, the previous-day or month change, and the reload after
        // the form returns.
        waitFor(() -> count("QUERY_COST_LIST") == 3 && count("QUERY_COST_SUM") == 3);
    }

    @Test
    public void editingARecordLoadsItAndSendsItsFlowidOnly() throws Exception {
        as("S1204");
        giveLists();
        // The loaded amount 12.345 shows rounded to 12.35, unlike typed input, which is cut.
        data("QUERY_COST", "{'flowid':'f1','type':1,'flowname':3,'amount':12.345,'payMode':'现金','flowtime':'2024-05-01','confirmtime':'2024-05-02',"
                + "'remark':'May','list':[{'id':'p9'}]}");
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> shows(cost, "房租"));
        tap(cost, "房租");
        final ActivityController<CostReportActivity> report = next(cost, CostReportActivity.class);
        waitFor(() -> "May".equals(text(report, R.id.id_cost_report_remark)));
        assertEquals("12.35", text(report, R.id.id_cost_report_amount));
        // The store name comes from the list row's storeid s2.
        assertEquals("East", text(report, R.id.id_cost_store_type));
        // When editing, the type row has no click listener, so the type can't be changed.
        assertFalse(report.get().findViewById(R.id.id_cost_report_type_layout).hasOnClickListeners());
        click(report, R.id.id_cost_report_confirm);
        // No MODIFY_COST reply is registered here, so the submit fails with a toast starting "no
        // data" and the form stays open.
        waitFor(() -> String.valueOf(toast()).startsWith("no data"));
        // photoids is absent even though the loaded record listed a photo, and flowtime keeps the
        // loaded padded form.
        sent("MODIFY_COST", "flowid", "f1", "photoids", null, "flowtime", "2024-05-01", "storeid", "s2");
        assertFalse(report.get().isFinishing());
    }

    @Test
    public void theReportChecksItsChoicesAndTheAmount() throws Exception {
        as("S1205");
        giveLists();
        final ActivityController<CostReportActivity> report = open(CostReportActivity.class);
        click(report, R.id.id_cost_report_name_layout);
        assertEquals("请先选择收支类型", toast());
        click(report, R.id.id_cost_report_type_layout);
        choose("支出");
        click(report, R.id.id_cost_report_name_layout);
        waitFor(() -> offered("房租"));
        choose("房租");
        click(report, R.id.id_cost_report_type_layout);
        choose("收入");
        // Changing the type clears the chosen name, so the name check fires again.
        assertEquals("", text(report, R.id.id_cost_report_name));
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请选择收支名称", toast());
        click(report, R.id.id_cost_report_name_layout);
        choose("服务");
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请填写金额", toast());
        // Typed text against what the field keeps: at most eight whole digits, a leading dot gets
        // a 0 before it, and a 0 followed by a digit stays 0.
        String[][] typed = {{"123456789", "12345678"}, {".", "0."}, {"05", "0"}};
        for (String[] t : typed) {
            type(report, R.id.id_cost_report_amount, t[0]);
            assertEquals(t[1], text(report, R.id.id_cost_report_amount));
        }
        click(report, R.id.id_cost_report_confirm);
        // With type, name and amount filled, the next check is the time.
        assertEquals("请填写产生时间", toast());
    }

    @Test
    public void twoQuickStepsBackShowEachTotalOnce() throws Exception {
        as("S1205");
        giveLists();
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> shows(cost, "合计：  ¥ 10.50"));
        click(cost, R.id.id_cost_summary_before);
        click(cost, R.id.id_cost_summary_before);
        // Both taps each started a sum request, giving three with the first load.
        waitFor(() -> count("QUERY_COST_SUM") == 3);
        settle();
        assertTrue(shows(cost, "合计：  ¥ 10.50") && shows(cost, "合计：  ¥ 7.00"));
    }

    @Test
    public void aNewDayAfterScrollingAsksForItsFirstPage() throws Exception {
        as("S1205");
        giveLists();
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> shows(cost, "房租"));
        AbsListView list = cost.get().findViewById(R.id.id_cost_list_xListView);
        // The scroll listener sits in a private AbsListView field, read by reflection to report an
        // idle scroll. That idle report asks for page 2.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "2".equals(asked("QUERY_COST_LIST", "page")));
        click(cost, R.id.id_cost_list_next);
        // Changing the day resets paging: the new query asks for page 1.
        waitFor(() -> day(1, "yyyy-MM-dd").equals(asked("QUERY_COST_LIST", "startDate")));
        sent("QUERY_COST_LIST", "page", "1");
    }
}
