/*
 * Runs the bill list screen and the bill detail screens against scripted backend replies. Each
 * test logs in a manager, scripts the JSON that the list and detail commands return, opens
 * ConsumeBillActivity, and then follows each screen the app starts through startNext. What the app
 * sent is read back through backend.last and sent. Comparing count before and after a step shows
 * whether a screen reloaded once a child screen's result came back. A second detail reply can be
 * scripted during a test, so a later reload sees a receipt image that the first load did not have.
 */
package com.syvaren.activity.job.cashier;

import static com.syvaren.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Bills: the list and its filter, a bill's detail with the customer's signature, receipts and audit; void and revoke. */
public class BillTest extends CashierTestCase {

    /**
     * Three rows, each for a different case: c9 is settled with examstatus 0, c8 carries status
     * code S2102 and is the one revoked, and c7 has typecode S1809 with examstatus 1. The first
     * test expects c9 and c7 to show two different audit labels after the same status text.
     */
    static final String BILLS = "[{\"consumeid\":\"c9\",\"consumeno\":\"NO9\",\"transtime\":\"2026-03-01 10:00\",\"name\":\"Lena\",\"type\":\"购买\","
            + "\"typecode\":\"S1802\",\"amount\":80,\"status\":\"已结账\",\"statuscode\":\"S2103\",\"examstatus\":0},"
            + "{\"consumeid\":\"c8\",\"consumeno\":\"NO8\",\"transtime\":\"2026-03-01 09:00\",\"name\":\"Lena\",\"type\":\"购买\","
            + "\"typecode\":\"S1802\",\"amount\":50,\"status\":\"未结账\",\"statuscode\":\"S2102\",\"examstatus\":0},"
            + "{\"consumeid\":\"c7\",\"consumeno\":\"NO7\",\"transtime\":\"2026-02-28 09:00\",\"name\":\"Lena\",\"type\":\"耗卡\","
            + "\"typecode\":\"S1809\",\"amount\":160,\"status\":\"已结账\",\"statuscode\":\"S2103\",\"examstatus\":1}]";

    /**
     * Builds the detail reply for bill c9, with one item line whose detail id is i1, one cash
     * payment and one commission line. The notes argument is spliced in raw as the notelist value,
     * so it must already be a valid JSON array: "[]" for no receipts, or objects with id and url.
     */
    static String detail(String notes) {
        return "{\"consumeid\":\"c9\",\"consumeno\":\"NO9\",\"name\":\"Lena\",\"custid\":7,\"custtype\":\"1\",\"type\":\"购买\",\"typecode\":\"S1802\","
                + "\"statuscode\":\"S2103\",\"status\":\"已结账\",\"examstatus\":\"未审核\",\"confirmor\":\"Mia\",\"amount\":80,\"peoplenum\":1,"
                + "\"transtime\":\"2026-03-01 10:00\",\"detaillist\":[{\"name\":\"Facial\",\"detail\":\"i1\",\"price\":80,\"quantity\":1,\"discount\":10,"
                + "\"disprice\":80,\"type\":\"项目\",\"mode\":\"购买\"}],\"modelist\":[{\"mode\":\"现金\",\"amount\":80}],"
                + "\"commissionlist\":[{\"beautname\":\"Anna\",\"position\":\"美容师\",\"type\":\"业绩\",\"commission\":80,\"amount\":8}],"
                + "\"notelist\":" + notes + "}";
    }

    @Test
    public void aFilteredBillIsSignedAuditedAndGetsAReceipt() throws Exception {
        manager();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        give("QUERY_CONSUME_BILL.json", BILLS);
        give("QUERY_BILL_DETAIL.json", detail("[]"));
        // Every command the flow reaches gets a reply before the screen opens; the empty objects
        // only need to parse.
        give("UPLOAD_SIGN_IAMGE.json", "{}");
        give("UPLOAD_TICKET_IAMGE.json", "{}");
        give("QUERY_SHENHE_DETAIL.json", "{}");
        final Activity bills = open(ConsumeBillActivity.class);
        waitFor(() -> shows(bills, "NO9"));
        // "80元" is c9's amount of 80 with its unit appended. The two status labels come from c9
        // (examstatus 0) and c7 (examstatus 1).
        assertTrue(shows(bills, "80元") && shows(bills, "已结账   未审核") && shows(bills, "已结账   审核已通过"));

        tap(bills, R.id.head_more);
        // The filter popup is kept in a variable because the type picker opened next becomes the
        // latest popup, and popup() on the next call returns that picker instead.
        PopupWindow filter = popup();
        type(filter, R.id.window_bill_searchText, "Lena");
        tap(filter, R.id.window_bill_type);
        tap(popup(), "耗卡");
        assertTrue(shows(filter, "耗卡"));
        tap(filter, R.id.window_bill_confirm);
        // The list query is sent asynchronously, so the test waits. The type picked by its label
        // "耗卡" goes out as the code S1809, and the query asks for page 1 again.
        waitFor(() -> "S1809".equals(sent("QUERY_CONSUME_BILL", "type")));
        JsonNode query = backend.last("QUERY_CONSUME_BILL").datamap;
        assertEquals("Lena", query.get("name").asText());
        assertEquals("1", query.get("page").asText());

        tap(bills, "NO9");
        final Activity bill = startNext();
        // "未签名" shows only once the detail reply has been applied, so this wait also waits for the
        // detail query.
        waitFor(() -> shows(bill, "未签名"));
        assertEquals("c9", sent("QUERY_BILL_DETAIL", "consumeid"));
        assertTrue(shows(bill, "Facial") && shows(bill, "现金") && shows(bill, "Anna") && shows(bill, "80元") && shows(bill, "会员"));

        tap(bill, R.id.save);
        // Saving with an empty pad must send no upload at all.
        assertNull(backend.last("UPLOAD_SIGN_IAMGE"));
        sign(bill.findViewById(R.id.linepath));
        tap(bill, R.id.save);
        waitFor(() -> ShadowToast.showedToast("签名成功！"));
        Backend.Request signature = backend.last("UPLOAD_SIGN_IAMGE");
        assertEquals("c9", signature.datamap.get("consumeid").asText());
        // The file field must name a sign_<digits>.png file and end in an integer with no leading
        // zero, so a trailing 0 fails the match.
        assertTrue(signature.fields.get("file").matches("file:sign_\\d+\\.png:[1-9]\\d*"));

        // The grid has no children until it is laid out. With an empty notelist, its first item is
        // the tile that opens the picture source dialog.
        layout(root(bill));
        bill.findViewById(R.id.id_billdetail_grid).findViewById(R.id.item_filedetail_bg).performClick();
        choose("手机相册");
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The detail reply is replaced before the picked photo comes back, so the reload after the
        // upload returns note n1 with an image URL that the backend serves.
        give("QUERY_BILL_DETAIL.json", detail("[{\"id\":\"n1\",\"url\":\"" + backend.url() + "n1.jpg\"}]"));
        shadowOf(bill).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        // The wait covers both the upload and a third detail query, so the reply that carries n1
        // has been requested.
        waitFor(() -> backend.last("UPLOAD_TICKET_IAMGE") != null && count("QUERY_BILL_DETAIL") == 3);
        assertEquals("c9", sent("UPLOAD_TICKET_IAMGE", "consumeid"));
        assertTrue(backend.last("UPLOAD_TICKET_IAMGE").fields.get("file").startsWith("file:"));
        // The grid only gains the n1 image after that reload, so the click is retried until it
        // starts a screen. peekNextStartedActivity leaves the intent queued for startNext to take.
        waitFor(() -> {
            layout(root(bill));
            bill.findViewById(R.id.id_billdetail_grid).findViewById(R.id.item_filedetail_bg).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Activity receipt = startNext();
        tap(receipt, R.id.head_more);
        // The viewer's head_more action, once its result is handed back, makes the detail screen
        // delete note n1.
        returnTo(bill, receipt);
        waitFor(() -> "n1".equals(sent("DELETE_IMAGE", "deleteId")));

        // This is the baseline count for the list reload that is expected after the audit result
        // returns.
        long reloads = count("QUERY_CONSUME_BILL");
        tap(bill, R.id.id_billshe_confirm);
        Activity audit = startNext();
        tap(audit, R.id.unpass);
        type(audit, R.id.mutiTitle, "price wrong");
        tap(audit, R.id.confirm);
        waitFor(audit::isFinishing);
        JsonNode exam = backend.last("QUERY_SHENHE_DETAIL").datamap;
        assertEquals("c9", exam.get("consumeid").asText());
        // Choosing unpass sends examstatus 2. The examer b1 is the beautid of the logged-in
        // manager.
        assertEquals("2", exam.get("examstatus").asText());
        assertEquals("price wrong", exam.get("examcontent").asText());
        assertEquals("b1", exam.get("examer").asText());
        waitFor(() -> count("QUERY_CONSUME_BILL") > reloads);
    }

    @Test
    public void heldBillIsRevokedAndAUseOfACardVoided() throws Exception {
        manager();
        give("QUERY_CONSUME_BILL.json", BILLS);
        give("QUERY_BILL_DETAIL.json", detail("[]"));
        give("CANCEL_BILL_USED_CARD.json", "{}");
        final Activity bills = open(ConsumeBillActivity.class);
        waitFor(() -> shows(bills, "NO8"));

        // A long press on the held bill NO8 followed by "撤销" sends the revoke with an empty
        // detailids value, because no lines are chosen.
        longPress(bills, "NO8");
        choose("撤销");
        waitFor(() -> ShadowToast.showedToast("撤销成功"));
        JsonNode revoke = backend.last("CANCEL_BILL_USED_CARD").datamap;
        assertEquals("c8", revoke.get("consumeid").asText());
        assertEquals("", revoke.get("detailids").asText());

        // "作废" on c7 opens a screen that lists the detail lines. The same detail reply is reused
        // here, which is why "Facial" appears.
        longPress(bills, "NO7");
        choose("作废");
        final Activity cancel = startNext();
        waitFor(() -> shows(cancel, "Facial"));
        tap(cancel, R.id.id_confirm);
        // Confirming before any line is picked only shows a toast.
        assertEquals("请选择耗卡项", ShadowToast.getTextOfLatestToast());
        tap(cancel, "Facial");
        tap(cancel, R.id.id_confirm);
        waitFor(cancel::isFinishing);
        assertEquals("作废成功", ShadowToast.getTextOfLatestToast());
        JsonNode voided = backend.last("CANCEL_BILL_USED_CARD").datamap;
        assertEquals("c7", voided.get("consumeid").asText());
        // toString is compared so that detailids must be a JSON array holding i1, not a string.
        assertEquals("[\"i1\"]", voided.get("detailids").toString());
        long reloads = count("QUERY_CONSUME_BILL");
        // The cancel screen's result is handed back by hand, and the list is expected to query
        // again.
        returnTo(bills, cancel);
        waitFor(() -> count("QUERY_CONSUME_BILL") > reloads);
    }

    /** A finger's stroke across the pad. */
    static void sign(View pad) {
        // Every event shares downTime t and is stamped 16 ms after the previous one. The four
        // points therefore become DOWN at t, MOVE at t+16 and t+32, and UP at t+48.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {60, 40}, {120, 30}, {180, 70}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 16, action, points[i][0], points[i][1], 0);
            pad.dispatchTouchEvent(event);
            // Each obtained event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }

    static void longPress(Activity activity, String text) {
        layout(root(activity));
        View row = find(root(activity), text);
        // Climbs from the matched text to the first long-clickable ancestor, which is the list
        // row. The text must be shown inside such a row, or the climb fails.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
    }
}
