/*
 * Tests reports across the list, filing, detail and commission screens. The list screen asks for
 * three lists when it opens and again when a screen it started returns, which the tests check by
 * counting requests. Filing goes through the time screen and the staff picker, whose results come
 * back through back(). The final request is then read field by field, the approver list by index.
 * Approving, deleting, filtering and store picking each check which command went out and what it
 * carried.
 */
package com.syvaren.activity.job.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.syvaren.R;
import com.syvaren.activity.TimeActivity;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.activity.job.cashier.CgDetailActivity;
import com.syvaren.activity.job.staff.StaffActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Reports (呈报): the lists to approve, cc'd and mine, filing a report, approving one. */
public class CpostTest extends WorkbenchTestCase {

    void giveLists() throws Exception {
        // The rid and aid of the waiting entry come back in the approval request.
        data("QUERY_WAIT_LIST", "[{'rid':'r1','aid':'a1','applicantname':'Anna','subject':'请假申请','statusname':'待审批'}]");
        data("QUERY_UPPIC_DETAIL", "[]");
        data("QUERY_CPOST_LIST", "[{'rid':'r2','applicantname':'Mia','subject':'采购申请','statusname':'待审批'}]");
    }

    @Test
    public void managerFilesALeaveReportWithAnApprover() throws Exception {
        as("S1205");
        giveLists();
        ActivityController<ApprovalActivity> approval = open(ApprovalActivity.class);
        tap(approval, "呈报");
        final ActivityController<CpostActivity> cpost = next(approval, CpostActivity.class);
        waitFor(() -> shows(cpost, "请假申请") && shows(cpost, "采购申请") && count("QUERY_UPPIC_DETAIL") == 1);

        click(cpost, R.id.head_more);
        final ActivityController<CpostReActivity> re = next(cpost, CpostReActivity.class);
        click(re, R.id.id_cost_report_confirm);
        assertEquals("请选择呈报主题", toast());
        // The form reuses the cost report's ids: name holds the subject, producetime the
        // department and remark the content, as the sent request shows.
        type(re, R.id.id_cost_report_name, "年假");
        type(re, R.id.id_cost_report_producetime, "前台");
        type(re, R.id.id_cost_report_remark, "休年假一天");

        // Choosing leave starts the time screen, titled for leave.
        click(re, R.id.leave);
        ActivityController<TimeActivity> time = next(re, TimeActivity.class);
        assertEquals("请假", text(time, R.id.head_title));
        click(time, R.id.date1);
        pickDate(2024, 5, 6);
        click(time, R.id.time1);
        pickTime(9, 0);
        click(time, R.id.onConfirm);
        // Only the start was set, so confirming fails until the end is set too.
        assertEquals("请正确选择日期和时间", toast());
        click(time, R.id.date2);
        pickDate(2024, 5, 6);
        click(time, R.id.time2);
        pickTime(18, 30);
        click(time, R.id.onConfirm);
        back(time, re);
        // The times come back in full yyyy-MM-dd HH:mm:ss form.
        assertEquals("请假时间：2024-05-06 09:00:00 至 2024-05-06 18:30:00", text(re, R.id.timeContext));

        data("QUERY_STAFF_LIST", "[{'pinyin':'B','list':[{'beautid':8,'beautname':'Bob','position':'MRZW02'}]}]");
        // Tapping the grid's first cell starts the staff picker, asking with isChoose Y.
        item(re, R.id.id_cost_report_photo_grid, 0).findViewById(R.id.iamge).performClick();
        final ActivityController<StaffActivity> staff = next(re, StaffActivity.class);
        waitFor(() -> shows(staff, "Bob"));
        sent("QUERY_STAFF_LIST", "isChoose", "Y");
        // In choose mode the picker's header button is hidden.
        assertFalse(staff.get().findViewById(R.id.head_more).isShown());
        tap(staff, "Bob");
        back(staff, re);

        data("QUERY_CPOST_TYPE", "''");
        click(re, R.id.id_cost_report_confirm);
        waitFor(() -> re.get().isFinishing());
        // applicant 7 is the user's beautid from as(), and type 1 is leave. The approver list
        // holds the picked id 8 with listorder 1, and ccList.0 null shows no cc entry was sent.
        sent("QUERY_CPOST_TYPE", "subject", "年假", "dept", "前台", "content", "休年假一天", "type", "1", "applicant", "7",
                "timefirst", "2024-05-06 09:00:00", "timesecord", "2024-05-06 18:30:00",
                "approveList.0.approver", "8", "approveList.0.listorder", "1", "ccList.0", null);
        back(re, cpost);
        // Back on the list, each of the three lists was asked for a second time.
        waitFor(() -> count("QUERY_WAIT_LIST") == 2 && count("QUERY_CPOST_LIST") == 2 && count("QUERY_UPPIC_DETAIL") == 2);
    }

    @Test
    public void approverRejectsWithACommentAndTheListsReload() throws Exception {
        as("S1205");
        giveLists();
        data("QUERY_ADD_DETAIL", "{'report':{'subject':'请假申请','content':'病假','applicantname':'Anna','status':'0','type':1,"
                + "'timefirst':'2024-05-03 00:00:00','timesecord':'2024-05-04 00:00:00'},"
                + "'approveList':[{'approvername':'Mia','opinion':0,'remark':''}],'ccList':[]}");
        data("QUERY_POST_DETAIL", "''");
        final ActivityController<CpostActivity> cpost = open(CpostActivity.class);
        waitFor(() -> shows(cpost, "请假申请"));
        tap(cpost, "请假申请");
        final ActivityController<CpostDetailActivity> detail = next(cpost, CpostDetailActivity.class);
        // opinion 0 in the reply shows as 未审批 on the detail.
        waitFor(() -> shows(detail, "病假") && shows(detail, "未审批"));
        assertEquals("审批详情", text(detail, R.id.head_title));
        assertEquals("请假时间：2024-05-03 00:00:00 至 2024-05-04 00:00:00", text(detail, R.id.timeContext));
        click(detail, R.id.deagree);
        type(detail, R.id.remark, "人手不足");
        click(detail, R.id.id_cost_report_confirm);
        waitFor(() -> detail.get().isFinishing() && count("QUERY_WAIT_LIST") == 2);
        // Rejecting via deagree sends opinion 2, with the tapped entry's rid and aid and the
        // user's beautid 7.
        sent("QUERY_POST_DETAIL", "rid", "r1", "aid", "a1", "approver", "7", "opinion", "2", "remark", "人手不足");
    }

    @Test
    public void ownPendingReportCanBeDeletedAndTheFilterNarrowsTheLists() throws Exception {
        as("S1205");
        giveLists();
        data("QUERY_ADD_DETAIL", "{'report':{'subject':'采购申请','applicantname':'Mia','status':'0'},'approveList':[],'ccList':[]}");
        data("QUERY_DETAIL_DETAIL", "''");
        final ActivityController<CpostActivity> cpost = open(CpostActivity.class);
        waitFor(() -> shows(cpost, "采购申请"));
        click(cpost, R.id.checkPost);
        Object filter = window();
        assertTrue(shows(filter, "呈报审批"));
        type(filter, R.id.window_bill_searchText, "Anna");
        click(filter, R.id.window_billsh_state);
        // The state choices open in another popup, read afresh with window(), while filter keeps
        // the first.
        tap(window(), "未通过");
        click(filter, R.id.window_bill_state);
        tap(window(), "休息");
        click(filter, R.id.window_bill_confirm);
        waitFor(() -> "Anna".equals(asked("QUERY_CPOST_LIST", "name")) && "Anna".equals(asked("QUERY_WAIT_LIST", "name")));
        // The two choices arrive as codes, estatus 3 and types 2, alongside status 1.
        sent("QUERY_WAIT_LIST", "estatus", "3", "types", "2", "status", "1");

        tap(cpost, "采购申请");
        final ActivityController<CpostDetailActivity> detail = next(cpost, CpostDetailActivity.class);
        // For the user's own pending report, the confirm button reads 删除.
        waitFor(() -> "删除".equals(text(detail, R.id.id_cost_report_confirm)));
        assertTrue(detail.get().findViewById(R.id.id_cost_report_confirm).isShown());
        click(detail, R.id.id_cost_report_confirm);
        waitFor(() -> detail.get().isFinishing());
        sent("QUERY_DETAIL_DETAIL", "rid", "r2");
        // Deleting sends only the delete command; no approval request went out.
        assertNull(backend.last("QUERY_POST_DETAIL"));
    }

    @Test
    public void bossPicksAStoreAndTheListsAskForIt() throws Exception {
        as("S1204");
        giveLists();
        final ActivityController<CpostActivity> cpost = open(CpostActivity.class);
        waitFor(() -> shows(cpost, "请假申请") && shows(cpost, "采购申请"));
        click(cpost, R.id.head_more);
        // Picking the second store reloads both lists with its id s2.
        tap(window(), "East");
        waitFor(() -> count("QUERY_CPOST_LIST") == 2 && count("QUERY_WAIT_LIST") == 2);
        sent("QUERY_CPOST_LIST", "storeid", "s2");
        sent("QUERY_WAIT_LIST", "storeid", "s2");
    }

    @Test
    public void leaveNeedsItsTimesAndApproversLeaveOutSelfBeauticiansAndRepeats() throws Exception {
        as("S1205");
        final ActivityController<CpostReActivity> re = open(CpostReActivity.class);
        type(re, R.id.id_cost_report_name, "调休");
        type(re, R.id.id_cost_report_producetime, "前台");
        type(re, R.id.id_cost_report_remark, "周六");
        click(re, R.id.relax);
        click(re, R.id.id_cost_report_confirm);
        assertEquals("请设置请假或者休息时间！", toast());
        // The time check fails before any request, so the loading dialog is not left up.
        assertFalse(re.get().loading.isShowing());
        Object[][] picked = {{7, "Mia", "MRZW02"}, {9, "Cat", "MRZW03"}, {8, "Bob", "MRZW02"}, {8, "Bob", "MRZW02"}, {10, "Dan", "MRZW02"}};
        for (Object[] who : picked) {
            // Each pick goes straight to onActivityResult with the codes and extras the form
            // reads.
            re.get().onActivityResult(10030, 10031, new Intent().putExtra("flag", 1).putExtra("beautid", (Integer) who[0])
                    .putExtra("beautname", (String) who[1]).putExtra("position", (String) who[2]));
        }
        // Two approvers remain, 8 and 10, after leaving out the user's own id 7, the MRZW03 entry
        // and the repeat of 8. The grid holds one more cell than that.
        assertEquals(3, ((GridView) re.get().findViewById(R.id.id_cost_report_photo_grid)).getAdapter().getCount());
        // tapping the second approver takes out that one, not the first
        item(re, R.id.id_cost_report_photo_grid, 1).findViewById(R.id.iamge).performClick();
        // Only the second approver's cell was removed, so id 8 stays and 10 is gone.
        assertEquals(2, ((GridView) re.get().findViewById(R.id.id_cost_report_photo_grid)).getAdapter().getCount());
        assertTrue(shows(re, "Bob"));
        assertFalse(shows(re, "Dan"));
    }

    @Test
    public void commissionDetailOfACardBillShowsTheConsumedAmounts() throws Exception {
        as("S1205");
        data("QUERY_BILL_DETAIL", "{'commissionlist':[{'beautname':'Bob','type':'实耗','commission':12.5,'itemcount':2}]}");
        final ActivityController<CgDetailActivity> cg = open(CgDetailActivity.class, "consumeid", "c9", "type", "耗卡");
        waitFor(() -> shows(cg, "Bob"));
        // The type extra is passed as text and sent as the code 1.
        sent("QUERY_BILL_DETAIL", "consumeid", "c9", "type", "1");
        // itemcount 2 shows as 2.0, and commission 12.5 with a 元 suffix.
        assertTrue(shows(cg, "消耗金额") && shows(cg, "12.5元") && shows(cg, "2.0"));
    }
}
