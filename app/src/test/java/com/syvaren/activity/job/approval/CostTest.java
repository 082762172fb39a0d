package com.syvaren.activity.job.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.ListView;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.utils.CropImageUtils;
import com.syvaren.vo.cost.CostListInfoVO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.backend.Backend;

/** Costs: the approval tiles, the day's records and the totals, and reporting an income or expense. */
public class CostTest extends WorkbenchTestCase {

    static final String ROW = "{\"flowid\":\"f1\",\"name\":\"房租\",\"amount\":7.5,\"type\":1,\"examstatus\":0,"
            + "\"examstatusname\":\"待审核\",\"confirmtimeStr\":\"2024-05-02 10:00\",\"storeid\":\"s2\"}";

    void giveLists() throws Exception {
        give("QUERY_COST_LIST.json", "[" + ROW + "]");
        give("QUERY_COST_SUM.json", "{\"amount\":3.5,\"cashList\":[{\"name\":\"服务\",\"value\":10.5,\"type\":0},"
                + "{\"name\":\"房租\",\"value\":7,\"type\":1}]}");
        give("QUERY_COST_WAY.json", "[{\"codeid\":\"w1\",\"codename\":\"现金\"},{\"codeid\":\"w2\",\"codename\":\"微信\"}]");
        give("QUERY_COST_TYPE.json", "[{\"name\":\"房租\",\"type\":1,\"tid\":3},{\"name\":\"服务\",\"type\":0,\"tid\":4}]");
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void bossReportsAnExpenseWithAPhotoForAStore() throws Exception {
        as("S1204");
        giveLists();
        ActivityController<ApprovalActivity> approval = open(ApprovalActivity.class);
        tap(approval, "费用");
        final ActivityController<CostActivity> cost = next(approval, CostActivity.class);
        waitFor(() -> shows(cost, "¥ 7.50") && shows(cost, "合计：  ¥ 10.50") && shows(cost, "合计：  ¥ 7.00"));
        assertEquals(day(0), backend.last("QUERY_COST_LIST").datamap.get("startDate").asText());
        assertEquals("", backend.last("QUERY_COST_SUM").datamap.get("storeid").asText());
        assertTrue(shows(cost, "产生时间:2024-05-02") && shows(cost, "¥ 3.50") && shows(cost, "全部"));

        click(cost, R.id.id_cost_list_last);
        waitFor(() -> day(-1).equals(backend.last("QUERY_COST_LIST").datamap.get("startDate").asText()));

        click(cost, R.id.head_more);
        final ActivityController<CostReportActivity> report = next(cost, CostReportActivity.class);
        waitFor(() -> backend.last("QUERY_COST_WAY") != null);
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请选择收支类型", toast());

        click(report, R.id.id_cost_report_type_layout);
        choose("支出");
        click(report, R.id.id_cost_report_name_layout);
        waitFor(() -> offered("房租"));
        assertFalse(shows(dialog(), "服务"));
        choose("房租");
        type(report, R.id.id_cost_report_amount, "12.345");
        assertEquals("12.34", text(report, R.id.id_cost_report_amount));
        click(report, R.id.id_cost_report_way_layout);
        choose("微信");
        click(report, R.id.id_cost_report_producetime_layout);
        pickDate(2024, 5, 2);

        item(report, R.id.id_cost_report_photo_grid, 0).findViewById(R.id.item_filedetail_bg).performClick();
        choose("手机相册");
        give("COST_UPLOAD_PHOTO.json", "{\"id\":\"p1\"}");
        answer(report, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        waitFor(() -> backend.last("COST_UPLOAD_PHOTO") != null && !report.get().loading.isShowing());
        assertEquals("CASHFLOW", backend.last("COST_UPLOAD_PHOTO").datamap.get("uptype").asText());
        assertTrue(backend.last("COST_UPLOAD_PHOTO").fields.get("file").startsWith("file:"));

        click(report, R.id.id_cost_report_confirm);
        assertEquals("请选择门店！", toast());
        click(report, R.id.id_cost_store_type_layout);
        choose("East");
        give("MODIFY_COST.json", "\"\"");
        int lists = count("QUERY_COST_LIST");
        click(report, R.id.id_cost_report_confirm);
        waitFor(() -> report.get().isFinishing());
        Backend.Request sent = backend.last("MODIFY_COST");
        assertEquals("3", sent.datamap.get("flowname").asText());
        assertEquals("1", sent.datamap.get("type").asText());
        assertEquals("12.34", sent.datamap.get("amount").asText());
        assertEquals("w2", sent.datamap.get("codeid").asText());
        assertEquals("2024-5-2", sent.datamap.get("flowtime").asText());
        assertEquals(day(0), sent.datamap.get("confirmtime").asText());
        assertEquals("p1", sent.datamap.get("photoids").asText());
        assertEquals("s2", sent.datamap.get("storeid").asText());
        assertEquals("提交成功", toast());

        back(report, cost);
        waitFor(() -> count("QUERY_COST_LIST") == lists + 1 && count("QUERY_COST_SUM") == 2);
    }

    @Test
    public void editingARecordLoadsItAndSendsItsFlowidOnly() throws Exception {
        as("S1204");
        giveLists();
        give("QUERY_COST.json", "{\"flowid\":\"f1\",\"name\":\"房租\",\"type\":1,\"flowname\":3,\"amount\":12.345,"
                + "\"payMode\":\"现金\",\"flowtime\":\"2024-05-01\",\"confirmtime\":\"2024-05-02\",\"remark\":\"May\","
                + "\"list\":[{\"id\":\"p9\"}]}");
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> shows(cost, "房租"));
        tap(cost, "房租");
        final ActivityController<CostReportActivity> report = next(cost, CostReportActivity.class);
        waitFor(() -> "May".equals(text(report, R.id.id_cost_report_remark)));
        assertEquals("12.35", text(report, R.id.id_cost_report_amount));
        assertEquals("East", text(report, R.id.id_cost_store_type));
        assertFalse(report.get().findViewById(R.id.id_cost_report_type_layout).hasOnClickListeners());
        assertFalse(report.get().findViewById(R.id.id_cost_store_type_layout).hasOnClickListeners());

        click(report, R.id.id_cost_report_confirm);
        waitFor(() -> backend.last("MODIFY_COST") != null && toast().startsWith("no data"));
        Backend.Request sent = backend.last("MODIFY_COST");
        assertEquals("f1", sent.datamap.get("flowid").asText());
        assertNull(sent.datamap.get("photoids"));
        assertEquals("2024-05-01", sent.datamap.get("flowtime").asText());
        assertEquals("s2", sent.datamap.get("storeid").asText());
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
        assertEquals("", text(report, R.id.id_cost_report_name));
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请选择收支名称", toast());
        click(report, R.id.id_cost_report_name_layout);
        choose("服务");
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请填写金额", toast());
        type(report, R.id.id_cost_report_amount, "123456789");
        assertEquals("12345678", text(report, R.id.id_cost_report_amount));
        type(report, R.id.id_cost_report_amount, ".");
        assertEquals("0.", text(report, R.id.id_cost_report_amount));
        type(report, R.id.id_cost_report_amount, "05");
        assertEquals("0", text(report, R.id.id_cost_report_amount));
        click(report, R.id.id_cost_report_confirm);
        assertEquals("请填写产生时间", toast());
        assertTrue(report.get().findViewById(R.id.id_cost_store_type_layout).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aNewDayAfterScrollingAsksForItsFirstPage() throws Exception {
        as("S1205");
        giveLists();
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> shows(cost, "房租"));
        ListView list = (ListView) cost.get().findViewById(R.id.id_cost_list_xListView);
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> "2".equals(backend.last("QUERY_COST_LIST").datamap.get("page").asText()));
        click(cost, R.id.id_cost_list_next);
        waitFor(() -> day(1).equals(backend.last("QUERY_COST_LIST").datamap.get("startDate").asText()));
        assertEquals("1", backend.last("QUERY_COST_LIST").datamap.get("page").asText());
    }

    @Test
    public void theTotalsFollowThePeriodChosen() throws Exception {
        as("S1205");
        giveLists();
        final ActivityController<CostActivity> cost = open(CostActivity.class);
        waitFor(() -> backend.last("QUERY_COST_SUM") != null);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        String first = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, -1);
        String last = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        click(cost, R.id.id_cost_summary_date);
        choose("当月");
        assertEquals("后一月", text(cost, R.id.id_cost_summary_after));
        click(cost, R.id.id_cost_summary_after);
        waitFor(() -> first.equals(backend.last("QUERY_COST_SUM").datamap.get("startDate").asText()));
        assertEquals(last, backend.last("QUERY_COST_SUM").datamap.get("endDate").asText());
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(c.getTime()), text(cost, R.id.id_cost_summary_date));
    }

    File photo() throws Exception {
        File file = data.newFile("receipt.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
