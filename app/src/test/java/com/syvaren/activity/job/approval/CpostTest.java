package com.syvaren.activity.job.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.TimeActivity;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.activity.job.cashier.CgDetailActivity;
import com.syvaren.activity.job.staff.StaffActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Reports (呈报): the lists to approve, cc'd and mine, filing a report, approving one. */
public class CpostTest extends WorkbenchTestCase {

    void giveLists() throws Exception {
        give("QUERY_WAIT_LIST.json", "[{\"rid\":\"r1\",\"aid\":\"a1\",\"applicantname\":\"Anna\",\"subject\":\"请假申请\","
                + "\"dept\":\"前台\",\"reportdate\":\"2024-05-02\",\"statusname\":\"待审批\"}]");
        give("QUERY_UPPIC_DETAIL.json", "[]");
        give("QUERY_CPOST_LIST.json", "[{\"rid\":\"r2\",\"applicantname\":\"Mia\",\"subject\":\"采购申请\",\"statusname\":\"待审批\"}]");
    }

    @Test
    public void managerFilesALeaveReportWithAnApprover() throws Exception {
        as("S1205");
        giveLists();
        ActivityController<ApprovalActivity> approval = open(ApprovalActivity.class);
        tap(approval, "呈报");
        final ActivityController<CpostActivity> cpost = next(approval, CpostActivity.class);
        waitFor(() -> shows(cpost, "请假申请") && shows(cpost, "采购申请") && count("QUERY_UPPIC_DETAIL") == 1);
        assertEquals("N", backend.last("QUERY_UPPIC_DETAIL").datamap.path("queryToday").asText("N"));

        click(cpost, R.id.head_more);
        final ActivityController<CpostReActivity> re = next(cpost, CpostReActivity.class);
        click(re, R.id.id_cost_report_confirm);
        assertEquals("请选择呈报主题", toast());
        type(re, R.id.id_cost_report_name, "年假");
        type(re, R.id.id_cost_report_producetime, "前台");
        type(re, R.id.id_cost_report_remark, "休年假一天");

        click(re, R.id.leave);
        ActivityController<TimeActivity> time = next(re, TimeActivity.class);
        assertEquals("请假", text(time, R.id.head_title));
        click(time, R.id.date1);
        pickDate(2024, 5, 6);
        click(time, R.id.time1);
        pickTime(9, 0);
        click(time, R.id.onConfirm);
        assertEquals("请正确选择日期和时间", toast());
        click(time, R.id.date2);
        pickDate(2024, 5, 6);
        click(time, R.id.time2);
        pickTime(18, 30);
        click(time, R.id.onConfirm);
        back(time, re);
        assertEquals("请假时间：2024-05-06 09:00:00 至 2024-05-06 18:30:00", text(re, R.id.timeContext));

        give("QUERY_STAFF_LIST.json", "[{\"pinyin\":\"B\",\"list\":[{\"beautid\":8,\"beautname\":\"Bob\","
                + "\"position\":\"MRZW02\",\"positionname\":\"店长\"},{\"beautid\":9,\"beautname\":\"Cat\",\"position\":\"MRZW03\"}]}]");
        item(re, R.id.id_cost_report_photo_grid, 0).findViewById(R.id.iamge).performClick();
        final ActivityController<StaffActivity> staff = next(re, StaffActivity.class);
        waitFor(() -> shows(staff, "Bob"));
        assertEquals("Y", backend.last("QUERY_STAFF_LIST").datamap.get("isChoose").asText());
        assertFalse(staff.get().findViewById(R.id.head_more).isShown());
        tap(staff, "Bob");
        back(staff, re);
        assertTrue(shows(re, "Bob"));

        give("QUERY_CPOST_TYPE.json", "\"\"");
        int waits = count("QUERY_WAIT_LIST");
        click(re, R.id.id_cost_report_confirm);
        waitFor(() -> re.get().isFinishing());
        JsonNode sent = backend.last("QUERY_CPOST_TYPE").datamap;
        assertEquals("年假", sent.get("subject").asText());
        assertEquals("前台", sent.get("dept").asText());
        assertEquals("休年假一天", sent.get("content").asText());
        assertEquals("1", sent.get("type").asText());
        assertEquals("7", sent.get("applicant").asText());
        assertEquals("2024-05-06 09:00:00", sent.get("timefirst").asText());
        assertEquals("2024-05-06 18:30:00", sent.get("timesecord").asText());
        assertEquals("8", sent.get("approveList").get(0).get("approver").asText());
        assertEquals("1", sent.get("approveList").get(0).get("listorder").asText());
        assertEquals(0, sent.get("ccList").size());
        back(re, cpost);
        waitFor(() -> count("QUERY_WAIT_LIST") == waits + 1 && count("QUERY_CPOST_LIST") == 2);
    }

    @Test
    public void approverRejectsWithACommentAndTheListsReload() throws Exception {
        as("S1205");
        giveLists();
        give("QUERY_ADD_DETAIL.json", "{\"report\":{\"subject\":\"请假申请\",\"dept\":\"前台\",\"content\":\"病假\","
                + "\"reportdate\":\"2024-05-02\",\"applicantname\":\"Anna\",\"status\":\"0\",\"type\":1,"
                + "\"timefirst\":\"2024-05-03 00:00:00\",\"timesecord\":\"2024-05-04 00:00:00\"},"
                + "\"approveList\":[{\"approver\":\"7\",\"approvername\":\"Mia\",\"opinion\":0,\"remark\":\"\"}],\"ccList\":[]}");
        final ActivityController<CpostActivity> cpost = open(CpostActivity.class);
        waitFor(() -> shows(cpost, "请假申请"));
        tap(cpost, "请假申请");
        final ActivityController<CpostDetailActivity> detail = next(cpost, CpostDetailActivity.class);
        waitFor(() -> shows(detail, "病假"));
        assertEquals("审批详情", text(detail, R.id.head_title));
        assertEquals("Anna", text(detail, R.id.id_cost_report_confirmtime));
        assertEquals("请假时间：2024-05-03 00:00:00 至 2024-05-04 00:00:00", text(detail, R.id.timeContext));
        assertTrue(shows(detail, "未审批"));

        click(detail, R.id.deagree);
        type(detail, R.id.remark, "人手不足");
        give("QUERY_POST_DETAIL.json", "\"\"");
        int waits = count("QUERY_WAIT_LIST");
        click(detail, R.id.id_cost_report_confirm);
        waitFor(() -> detail.get().isFinishing() && count("QUERY_WAIT_LIST") == waits + 1);
        JsonNode sent = backend.last("QUERY_POST_DETAIL").datamap;
        assertEquals("r1", sent.get("rid").asText());
        assertEquals("a1", sent.get("aid").asText());
        assertEquals("7", sent.get("approver").asText());
        assertEquals("2", sent.get("opinion").asText());
        assertEquals("人手不足", sent.get("remark").asText());
    }

    @Test
    public void ownPendingReportCanBeDeletedAndTheFilterNarrowsTheLists() throws Exception {
        as("S1205");
        giveLists();
        give("QUERY_ADD_DETAIL.json", "{\"report\":{\"subject\":\"采购申请\",\"applicantname\":\"Mia\",\"status\":\"0\","
                + "\"type\":0},\"approveList\":[],\"ccList\":[]}");
        final ActivityController<CpostActivity> cpost = open(CpostActivity.class);
        waitFor(() -> shows(cpost, "采购申请"));
        click(cpost, R.id.checkPost);
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shows(filter, "呈报审批"));
        type(filter, R.id.window_bill_searchText, "Anna");
        click(filter, R.id.window_billsh_state);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "未通过");
        click(filter, R.id.window_bill_state);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "休息");
        click(filter, R.id.window_bill_confirm);
        waitFor(() -> "Anna".equals(backend.last("QUERY_CPOST_LIST").datamap.path("name").asText()));
        JsonNode wait = backend.last("QUERY_WAIT_LIST").datamap;
        assertEquals("Anna", wait.get("name").asText());
        assertEquals("3", wait.get("estatus").asText());
        assertEquals("2", wait.get("types").asText());
        assertEquals("1", wait.get("status").asText());

        tap(cpost, "采购申请");
        final ActivityController<CpostDetailActivity> detail = next(cpost, CpostDetailActivity.class);
        waitFor(() -> "删除".equals(text(detail, R.id.id_cost_report_confirm)));
        assertTrue(detail.get().findViewById(R.id.id_cost_report_confirm).getVisibility() == View.VISIBLE);
        give("QUERY_DETAIL_DETAIL.json", "\"\"");
        click(detail, R.id.id_cost_report_confirm);
        waitFor(() -> detail.get().isFinishing());
        assertEquals("r2", backend.last("QUERY_DETAIL_DETAIL").datamap.get("rid").asText());
        assertNull(backend.last("QUERY_POST_DETAIL"));
    }

    @Test
    public void reportOfLeaveNeedsItsTimesAndTheApproversSkipSelfAndStaffPositions() throws Exception {
        as("S1205");
        final ActivityController<CpostReActivity> re = open(CpostReActivity.class);
        type(re, R.id.id_cost_report_name, "调休");
        type(re, R.id.id_cost_report_producetime, "前台");
        type(re, R.id.id_cost_report_remark, "周六");
        click(re, R.id.relax);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        click(re, R.id.id_cost_report_confirm);
        assertEquals("请设置请假或者休息时间！", toast());
        assertFalse(re.get().loading.isShowing());
        for (Object[] who : new Object[][] {{7, "Mia", "MRZW02"}, {9, "Cat", "MRZW03"}, {8, "Bob", "MRZW02"}, {8, "Bob", "MRZW02"}}) {
            android.content.Intent picked = new android.content.Intent().putExtra("flag", 1).putExtra("beautid", (Integer) who[0])
                    .putExtra("beautname", (String) who[1]).putExtra("position", (String) who[2]);
            re.get().onActivityResult(10030, 10031, picked);
        }
        assertEquals(2, ((android.widget.GridView) re.get().findViewById(R.id.id_cost_report_photo_grid)).getAdapter().getCount());
        assertTrue(shows(re, "Bob"));
        assertFalse(shows(re, "Cat"));
    }

    @Test
    public void commissionDetailOfACardBillShowsTheConsumedAmounts() throws Exception {
        as("S1205");
        give("QUERY_BILL_DETAIL.json", "{\"commissionlist\":[{\"beautname\":\"Bob\",\"position\":\"店长\",\"type\":\"实耗\","
                + "\"commission\":12.5,\"amount\":300,\"handwork\":20,\"itemcount\":2}]}");
        final ActivityController<CgDetailActivity> cg = open(CgDetailActivity.class, "consumeid", "c9", "type", "耗卡");
        waitFor(() -> shows(cg, "Bob"));
        assertEquals("c9", backend.last("QUERY_BILL_DETAIL").datamap.get("consumeid").asText());
        assertEquals("1", backend.last("QUERY_BILL_DETAIL").datamap.get("type").asText());
        assertTrue(shows(cg, "消耗金额") && shows(cg, "12.5元") && shows(cg, "2.0"));
    }
}
