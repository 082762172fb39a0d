/*
 * Drives the daily-report screens against stubbed queries and checks what each one sends. The
 * tests cover a manager writing the day's report from a template and editing it, liking and
 * commenting on a staff member's report, the review screen, and a report answered after its screen
 * has been destroyed. Screen changes go through startNext() for the opened activity and returnTo()
 * to hand its result back. QUERY_DAILY stubs are swapped mid-test, so the reload after a save
 * shows the saved report.
 */
package com.syvaren.job;

import static com.syvaren.Screens.count;
import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.returnTo;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.ModifyContentActivity;
import com.syvaren.activity.job.daily.DailyActivity;
import com.syvaren.activity.job.daily.DailyEvaluateActivity;
import com.syvaren.activity.job.daily.DailyExamActivity;
import com.syvaren.activity.job.daily.DailyTempleteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The daily report: writing one's own from a template, commenting on the staff's, and the review screen. */
public class DailyReportTest extends AppTestCase {

    /**
     * The format fields, in order, are the suffix of the wrid, the author's beautid and name, the
     * content, and the comments as a JSON array; each report carries two likes.
     */
    static final String REPORT = "{\"wrid\":\"w%s\",\"beautid\":\"%s\",\"beautname\":\"%s\",\"sendtime\":\"2024-03-05 18:00\","
            + "\"content\":\"%s\",\"issupport\":\"N\",\"support\":2,\"evaluate\":\"\",\"comment\":%s}";

    @Test
    public void managerWritesTheDaysReportFromATemplate() throws Exception {
        loggedIn(user("S1205"));
        // There is no report today, so the empty-report layout is expected.
        give("QUERY_DAILY.json", "null");
        give("QUERY_STAFF_DAILY.json", "[]");
        give("QUERY_TARGET_LIST.json", "[]");
        give("QUERY_MESSAGE_LIST.json", "[{\"mid\":2,\"content\":\"接待三位\",\"type\":0}]");
        give("SAVE_DAILY.json", "{}");
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        waitFor(() -> backend.last("QUERY_DAILY") != null && backend.last("QUERY_STAFF_DAILY") != null);
        // The date the screen asked for is kept, to check that the save uses the same day.
        String day = sent("QUERY_DAILY", "sendtime");
        assertEquals("s1", sent("QUERY_STAFF_DAILY", "storeid"));
        waitFor(() -> daily.findViewById(R.id.id_daily_layout_nodaily).getVisibility() == View.VISIBLE);
        daily.findViewById(R.id.id_daily_radio_mine).performClick();
        // The edit button is hidden while the mine tab has no report.
        assertEquals(View.GONE, daily.findViewById(R.id.head_more).getVisibility());

        daily.findViewById(R.id.id_daily_write).performClick();
        ModifyContentActivity editor = (ModifyContentActivity) startNext();
        assertEquals("日报", text(editor.getWindow().getDecorView(), R.id.head_title));
        editor.findViewById(R.id.id_daily_save).performClick();
        // An empty report is refused with a toast.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        editor.findViewById(R.id.head_more).performClick();
        DailyTempleteActivity templates = (DailyTempleteActivity) startNext();
        ListView list = templates.findViewById(R.id.id_listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Templates are queried with module 1; the picked template's text lands in the editor,
        // where more words are appended.
        assertEquals("1", sent("QUERY_MESSAGE_LIST", "module"));
        list.getAdapter().getView(0, null, list).performClick();
        returnTo(editor, templates);
        EditText text = editor.findViewById(R.id.id_speciality_et);
        text.append("，办卡一张");
        editor.findViewById(R.id.confirm_btn).performClick();

        // The stub is changed before returning, so the reload after the save shows report w7 with
        // the combined text.
        give("QUERY_DAILY.json", String.format(REPORT, "7", "7", "Mia", "接待三位，办卡一张", "[]"));
        returnTo(daily, editor);
        waitFor(() -> ShadowToast.showedToast("提交成功!"));
        // A new report is saved with type 0, the queried day, and the template text plus the
        // appended words.
        assertEquals("0", sent("SAVE_DAILY", "type"));
        assertEquals(day, sent("SAVE_DAILY", "sendtime"));
        assertEquals("接待三位，办卡一张", sent("SAVE_DAILY", "content"));
        waitFor(() -> "接待三位，办卡一张".equals(text(daily.getWindow().getDecorView(), R.id.id_daily_evaluate_content)));
        assertEquals(View.VISIBLE, daily.findViewById(R.id.head_more).getVisibility());

        // The edit button now reopens the editor, filled with the saved text.
        daily.findViewById(R.id.head_more).performClick();
        editor = (ModifyContentActivity) startNext();
        assertEquals("接待三位，办卡一张", ((EditText) editor.findViewById(R.id.id_speciality_et)).getText().toString());
        ((EditText) editor.findViewById(R.id.id_speciality_et)).setText("接待四位");
        editor.findViewById(R.id.confirm_btn).performClick();
        returnTo(daily, editor);
        // The edit is saved with the existing wrid w7, which the first save did not carry.
        waitFor(() -> backend.last("SAVE_DAILY").datamap.has("wrid"));
        assertEquals("w7", sent("SAVE_DAILY", "wrid"));
        assertEquals("接待四位", sent("SAVE_DAILY", "content"));
    }

    @Test
    public void managerLikesAndCommentsOnAStaffReport() throws Exception {
        loggedIn(user("S1205"));
        give("QUERY_DAILY.json", String.format(REPORT, "8", "8", "Anna", "接待五位",
                "[{\"cid\":3,\"commentatorname\":\"Lily\",\"commentator\":\"9\",\"commenttime\":\"19:00\",\"content\":\"辛苦了\",\"list\":[]}]"));
        // Two staff members: Anna has submitted w8 with status 0, while Lily, with status -1, has
        // not.
        give("QUERY_STAFF_DAILY.json", "[{\"beautid\":\"8\",\"beautname\":\"Anna\",\"content\":\"接待五位\",\"status\":\"0\",\"wrid\":\"w8\",\"good\":\"2\",\"judge\":\"1\"},"
                + "{\"beautid\":\"9\",\"beautname\":\"Lily\",\"status\":\"-1\"}]");
        give("QUERY_TARGET_LIST.json", "[]");
        give("EXAM_DAILY.json", "{}");
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class).setup().get();
        ListView staff = daily.findViewById(R.id.id_daily_listView);
        waitFor(() -> staff.getAdapter().getCount() == 2);
        String day = sent("QUERY_STAFF_DAILY", "sendtime");
        assertEquals("Anna", text(staff.getAdapter().getView(0, null, staff), R.id.id_daily_staff_name));
        // Tapping an unsubmitted report shows a toast.
        staff.getAdapter().getView(1, null, staff).performClick();
        assertEquals("员工还没有提交日报", ShadowToast.getTextOfLatestToast());

        started();
        staff.getAdapter().getView(0, null, staff).performClick();
        DailyEvaluateActivity evaluate = (DailyEvaluateActivity) startNext();
        View page = evaluate.getWindow().getDecorView();
        // The like count of 2 and the comment count of 1 come from the report and its one comment.
        waitFor(() -> "赞  2".equals(text(page, R.id.id_daily_evaluate_support)));
        assertEquals("日报评论", text(page, R.id.head_title));
        assertEquals("评论  1", text(page, R.id.id_daily_evaluate_comment));
        // The evaluate screen queries the report by its wrid and the same day as the staff list.
        assertEquals("w8", sent("QUERY_DAILY", "wrid"));
        assertEquals(day, sent("QUERY_DAILY", "sendtime"));
        ListView comments = page.findViewById(R.id.id_daily_evaluate_comment_list);
        assertEquals("辛苦了", text(comments.getAdapter().getView(0, null, comments), R.id.id_daily_comment_content));

        page.findViewById(R.id.id_daily_evaluate_support).performClick();
        waitFor(() -> backend.last("EXAM_DAILY") != null);
        assertEquals("w8", sent("EXAM_DAILY", "wrid"));
        // A like sends EXAM_DAILY with type 1; the comment below uses type 0.
        assertEquals("1", sent("EXAM_DAILY", "type"));

        page.findViewById(R.id.id_daily_evaluate_confirm).performClick();
        assertEquals("评论内容不能为空白", ShadowToast.getTextOfLatestToast());
        EditText comment = page.findViewById(R.id.id_daily_evaluate_evaluate);
        comment.setText("加油");
        page.findViewById(R.id.id_daily_evaluate_confirm).performClick();
        // The comment box is expected to be cleared once the comment has been sent.
        waitFor(() -> "0".equals(sent("EXAM_DAILY", "type")) && comment.getText().length() == 0);
        assertEquals("加油", sent("EXAM_DAILY", "content"));

        // The staff-list query count is taken before leaving, so the reload on return can be
        // detected.
        long before = count("QUERY_STAFF_DAILY");
        evaluate.findViewById(R.id.navBack).performClick();
        returnTo(daily, evaluate);
        waitFor(() -> count("QUERY_STAFF_DAILY") > before);
    }

    @Test
    public void reviewScreenSavesTheOpinion() throws Exception {
        loggedIn(user("S1205"));
        give("QUERY_DAILY.json", String.format(REPORT, "8", "8", "Anna", "接待五位", "[]"));
        give("EXAM_DAILY.json", "{}");
        DailyExamActivity exam = Robolectric.buildActivity(DailyExamActivity.class,
                new Intent().putExtra("wrid", "w8").putExtra("sendtime", "2024-03-05")).setup().get();
        // The review screen loads the report by the wrid and date passed in its intent.
        waitFor(() -> "接待五位".equals(text(exam.getWindow().getDecorView(), R.id.id_daily_exam_content)));
        assertEquals("提交时间：2024-03-05 18:00", text(exam.getWindow().getDecorView(), R.id.id_daily_exam_sendtime));
        exam.findViewById(R.id.id_daily_exam_confirm).performClick();
        // An empty opinion is refused with a toast.
        assertEquals("请填上你的意见", ShadowToast.getTextOfLatestToast());
        ((EditText) exam.findViewById(R.id.id_daily_exam_evaluate)).setText("翔实");
        exam.findViewById(R.id.id_daily_exam_confirm).performClick();
        waitFor(exam::isFinishing);
        assertEquals("翔实", sent("EXAM_DAILY", "evaluate"));
        assertEquals("w8", sent("EXAM_DAILY", "wrid"));
        // A saved review finishes with result code 111.
        assertEquals(111, org.robolectric.Shadows.shadowOf(exam).getResultCode());
        assertTrue(ShadowToast.showedToast("审核成功!"));
    }

    @Test
    public void aReportThatArrivesAfterItsScreenHasGoneIsDropped() throws Exception {
        loggedIn(user("S1205"));
        // a liked report: showing its like takes the screen's resources
        give("QUERY_DAILY.json", String.format(REPORT, "8", "8", "Anna", "接待五位", "[]").replace("\"issupport\":\"N\"", "\"issupport\":\"Y\""));
        ActivityController<DailyEvaluateActivity> evaluate = Robolectric.buildActivity(DailyEvaluateActivity.class,
                new Intent().putExtra("wrid", "w8").putExtra("sendtime", "2024-03-05")).create().start().resume();
        // left before the main looper has run, so the report comes after the screen has gone
        evaluate.pause().stop().destroy();
        // The query is still sent; settle() lets its late answer be handled before the request is
        // checked.
        waitFor(() -> backend.last("QUERY_DAILY") != null);
        settle();
        assertEquals("w8", sent("QUERY_DAILY", "wrid"));
    }
}
