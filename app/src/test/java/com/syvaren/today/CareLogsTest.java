/*
 * Runs the care-log screens under Robolectric: the day's list, one log's detail, template picking
 * and photos. Each test logs in as a given user and serves canned replies. A manager steps the
 * list back a day, opens a log, fills the review from a template, changes the sales status and
 * saves, and the list then reloads from page 1. A user without review rights sees read-only
 * fields, uploads a photo through the pick-intent result and deletes it from the viewer. The last
 * test loads page 2 by reporting an idle scroll, then checks that a pause and resume returns the
 * list to its first page.
 */
package com.syvaren.today;

import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.returnTo;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.job.daily.DailyTempleteActivity;
import com.syvaren.activity.today.FileDetailActivity;
import com.syvaren.activity.today.FileImageActivity;
import com.syvaren.activity.today.TodayFilesActivity;
import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stubs.backend.Backend;

/** Care logs: the day's list, one log's detail with its reviews, templates and photos. */
public class CareLogsTest extends AppTestCase {

    /**
     * A format string whose %s is replaced by the photo list JSON: "[]" for no photos, or one
     * entry with id and url. Tests serve a new version before any step that refetches the detail.
     */
    static final String DETAIL = "{\"name\":\"王丽\",\"beautname\":\"Anna\",\"time\":\"2024-03-05 10:30\",\"content\":\"补水护理\","
            + "\"effect\":\"好\",\"nexttime\":\"2024-3-20\",\"salesstatus\":\"A\",\"salesstatusname\":\"初期\",\"list\":%s}";

    @Test
    public void managerReviewsTheDaysLogFromTheList() throws Exception {
        // This user can edit the manager review. The S1207 user in the other tests cannot.
        loggedIn(user("S1205"));
        give("QUERY_TODAY_FILE.json", "[{\"status\":\"HLDAZT02\",\"statusname\":\"已到店\",\"name\":\"王丽\",\"title1\":\"护理\","
                + "\"value1\":\"面部补水\",\"custid\":\"31\",\"detailid\":\"d1\",\"beautname\":\"Anna\",\"time\":\"10:30\",\"content\":\"补水护理\"}]");
        give("QUERY_FILE_DETAIL.json", String.format(DETAIL, "[]"));
        give("QUERY_CUSTOM_SALESSTATUS.json", "[{\"id\":\"A\",\"name\":\"初期\"},{\"id\":\"B\",\"name\":\"中期\"}]");
        give("QUERY_MESSAGE_LIST.json", "[{\"mid\":4,\"content\":\"手法到位\",\"type\":0}]");
        give("SAVE_FILE_DETAIL.json", "{}");
        TodayFilesActivity files = Robolectric.buildActivity(TodayFilesActivity.class).setup().get();
        ListView list = files.findViewById(R.id.id_xlistView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Today is taken from the date the first request sent, not from the clock, so the test
        // follows whatever day the screen itself uses.
        String today = sent("QUERY_TODAY_FILE", "startDate");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王丽", text(row, R.id.id_file_custom_name));
        // The row title is title1 and value1 joined by a colon and two spaces.
        assertEquals("护理:  面部补水", text(row, R.id.id_file_title1));

        files.findViewById(R.id.id_today_files_last).performClick();
        // This waits until startDate changes, which means the previous-day request has gone out.
        waitFor(() -> !today.equals(sent("QUERY_TODAY_FILE", "startDate")));
        Backend.Request day = backend.last("QUERY_TODAY_FILE");
        // Yesterday is computed by parsing the sent ISO date, so month and year boundaries roll
        // back correctly.
        String yesterday = java.time.LocalDate.parse(today).minusDays(1).toString();
        assertEquals(yesterday, day.datamap.get("startDate").asText());
        assertEquals(yesterday, day.datamap.get("endDate").asText());
        // For this user the day request carries no storeid.
        assertFalse(day.datamap.has("storeid"));
        // The header turns yyyy-MM-dd into yyyy年MM月dd日: the first hyphen becomes 年, the second
        // becomes 月, and 日 is appended.
        assertEquals(yesterday.replaceFirst("-", "年").replaceFirst("-", "月") + "日", text(files.getWindow().getDecorView(), R.id.id_today_files_date));

        list.getAdapter().getView(0, null, list).performClick();
        FileDetailActivity detail = (FileDetailActivity) startNext();
        // The customer name in the consumeno field shows that the detail reply has been applied.
        waitFor(() -> "王丽".equals(text(detail.getWindow().getDecorView(), R.id.id_filedetail_consumeno)));
        assertEquals("d1", sent("QUERY_FILE_DETAIL", "detailid"));
        EditText manager = detail.findViewById(R.id.id_filedetail_examcontent);
        assertTrue(manager.isEnabled());
        assertEquals("只能顾问操作", ((EditText) detail.findViewById(R.id.id_filedetail_gwexamcontent)).getHint().toString());

        detail.findViewById(R.id.id_dailydz_save).performClick();
        // Saving with an empty review only shows a toast; the save-file request is checked later,
        // after a real save.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.dmuban).performClick();
        DailyTempleteActivity templates = (DailyTempleteActivity) startNext();
        ListView templateList = templates.findViewById(R.id.id_listView);
        waitFor(() -> templateList.getAdapter().getCount() == 1);
        // Care-log templates are requested with module 5.
        assertEquals("5", sent("QUERY_MESSAGE_LIST", "module"));
        templateList.getAdapter().getView(0, null, templateList).performClick();
        returnTo(detail, templates);
        assertEquals("手法到位", manager.getText().toString());

        detail.findViewById(R.id.id_filedetail_six_layout).performClick();
        // The status dialog lists both sales statuses from the reply. Item 1 is B, shown as 中期.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() == 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("中期", text(detail.getWindow().getDecorView(), R.id.id_filedesix_next));

        detail.findViewById(R.id.id_filedetail_save).performClick();
        // A successful save finishes the detail. effect comes unchanged from the detail reply,
        // salesstatus B from the dialog, and examcontent from the template.
        waitFor(detail::isFinishing);
        assertEquals("d1", sent("SAVE_FILE_DETAIL", "detailid"));
        assertEquals("B", sent("SAVE_FILE_DETAIL", "salesstatus"));
        assertEquals("好", sent("SAVE_FILE_DETAIL", "effect"));
        assertEquals("手法到位", sent("SAVE_FILE_DETAIL", "examcontent"));
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        // The request count is taken before returning, so the wait below sees only the reload
        // started by the list resuming.
        int before = backend.requests().size();
        returnTo(files, detail);
        waitFor(() -> backend.requests().size() > before);
        assertEquals("1", sent("QUERY_TODAY_FILE", "page"));
    }

    @Test
    public void photosAreUploadedViewedAndDeleted() throws Exception {
        // This user gets a disabled review field, no template button, and a toast refusing the
        // status change.
        loggedIn(user("S1207"));
        give("QUERY_FILE_DETAIL.json", String.format(DETAIL, "[]"));
        give("UPLOAD_FILE_IMAGE.json", "{}");
        give("DELETE_FILE_IMAGE.json", "{}");
        FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class,
                new Intent().putExtra("detailid", "d1").putExtra("custid", "31")).setup().get();
        waitFor(() -> "王丽".equals(text(detail.getWindow().getDecorView(), R.id.id_filedetail_consumeno)));
        assertFalse(((EditText) detail.findViewById(R.id.id_filedetail_examcontent)).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.dmuban).getVisibility());
        detail.findViewById(R.id.id_filedetail_six_layout).performClick();
        assertEquals("该角色无权限修改六期状态！", ShadowToast.getTextOfLatestToast());

        GridView grid = detail.findViewById(R.id.id_filedetail_grid);
        // With an empty photo list the grid still has four cells. Clicking cell 0 opens the photo
        // source dialog.
        assertEquals(4, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_filedetail_bg).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        // A real 40x30 JPEG is written to the cache dir with AWT ImageIO on the host JVM, so the
        // upload reads an actual file through the returned URI.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The detail reply is swapped before the result is delivered, so the refetch after the
        // upload returns photo p1.
        give("QUERY_FILE_DETAIL.json", String.format(DETAIL, "[{\"id\":\"p1\",\"url\":\"" + backend.url() + "p1.jpg\"}]"));
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The last detail request must differ from request 0, the first load, which shows that the
        // refetch after the upload has gone out.
        waitFor(() -> backend.last("UPLOAD_FILE_IMAGE") != null && backend.requests().size() > 0
                && backend.last("QUERY_FILE_DETAIL") != backend.requests().get(0));
        Backend.Request upload = backend.last("UPLOAD_FILE_IMAGE");
        assertEquals("d1", upload.datamap.get("detailid").asText());
        // The upload's file field is sent as a file: URI string.
        assertTrue(upload.fields.get("file").startsWith("file:"));
        waitFor(() -> "p1".equals(((ImageURLInfoVO) grid.getAdapter().getItem(0)).id));

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_filedetail_bg).performClick();
        FileImageActivity viewer = (FileImageActivity) startNext();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.head_more).getVisibility());
        // For this user the viewer's head_more is visible. Clicking it finishes the viewer, and
        // detail then sends the delete when it gets the result.
        viewer.findViewById(R.id.head_more).performClick();
        assertTrue(viewer.isFinishing());
        // The empty photo list is served again before returning, so the refetch after the delete
        // clears cell 0's id.
        give("QUERY_FILE_DETAIL.json", String.format(DETAIL, "[]"));
        returnTo(detail, viewer);
        waitFor(() -> backend.last("DELETE_FILE_IMAGE") != null);
        assertEquals("p1", sent("DELETE_FILE_IMAGE", "deleteId"));
        waitFor(() -> ((ImageURLInfoVO) grid.getAdapter().getItem(0)).id == null);
    }

    @Test
    public void backFromALogTheListStartsAgainAtItsFirstPage() throws Exception {
        loggedIn(user("S1207"));
        give("QUERY_TODAY_FILE.json", "[{\"status\":\"HLDAZT03\",\"name\":\"王丽\",\"custid\":\"31\",\"detailid\":\"d1\"}]");
        ActivityController<TodayFilesActivity> files = Robolectric.buildActivity(TodayFilesActivity.class).setup();
        ListView list = files.get().findViewById(R.id.id_xlistView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // AbsListView's private mOnScrollListener is read by reflection so the test can call the
        // idle callback directly, without a real scroll. This relies on that field name existing
        // in the Android classes Robolectric loads.
        Field scroll = AbsListView.class.getDeclaredField("mOnScrollListener");
        scroll.setAccessible(true);
        ((AbsListView.OnScrollListener) scroll.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The idle scroll asked for page 2. The same single-row body was served, so the list now
        // has two rows.
        assertEquals("2", sent("QUERY_TODAY_FILE", "page"));

        // Resuming reloads from page 1 and replaces both rows with one.
        files.pause().resume();
        waitFor(() -> "1".equals(sent("QUERY_TODAY_FILE", "page")));
        waitFor(() -> list.getAdapter().getCount() == 1);
    }
}
