/*
 * Drives the customer detail screen against stubbed queries. It covers base info rows that save as
 * soon as a choice is made, the account, card, care-file and invitation tabs, and the avatar
 * upload. A master can also edit the balance, change the membership card, and add, remark and
 * delete cards. Each change is checked through the one request it sends.
 * baseInfoRowsThatSaveWaitForTheCustomer holds back the screen's start to show that the saving
 * rows stay inert while the customer has not loaded.
 */
package com.syvaren.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.syvaren.R;
import com.syvaren.activity.custom.CustomDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.backend.Backend;

/** A customer's detail: base info, account, cards, care files, invitations and the avatar. */
public class CustomerDetailTest extends CustomerCase {

    /**
     * One card of goodstype S2505, with 6 times left and the remark VIP; that type is what the
     * card's detail intent later carries as VIP.
     */
    static final String CARDS = "[{\"detailid\":\"d1\",\"name\":\"Spa 10\",\"goodstype\":\"S2505\",\"buytype\":\"购买\",\"buyamount\":\"800\","
            + "\"times\":\"10\",\"lefttimes\":6,\"remark\":\"VIP\"}]";

    static Activity detail() {
        return open(CustomDetailActivity.class, new Intent().putExtra("custid", "7"));
    }

    @Test
    public void detailShowsTheCustomerAndSavesBaseInfo() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_INFO.json", INFO);
        give("GET_BEAUTICIAN_LIST.json", STAFF);
        give("GET_ADVISER_LIST.json", "[{\"beautid\":\"a1\",\"beautname\":\"Cui\"}]");
        give("QUERY_CUSTOM_CARD_LIST.json", CARDS);
        give("QUERY_TODAY_FILE_NEW.json", "[{\"custid\":\"7\",\"detailid\":\"f1\",\"beautname\":\"Ann\",\"time\":\"2024-05-01\","
                + "\"content\":\"Facial\",\"status\":\"HLDAZT02\",\"statusname\":\"已填写\",\"title1\":\"皮肤\",\"value1\":\"干\"}]");
        give("QUERY_INVITE_LIST.json", "[{\"cid\":31,\"contactorname\":\"Mia\",\"contactdate\":\"2024-05-02\",\"content\":\"Call back\","
                + "\"typename\":\"回访\",\"issupport\":\"N\",\"support\":1,\"comment\":0,\"contactor\":9}]");
        give("SAVE_CUSTOM_INFO.json", "{}");
        give("COST_UPLOAD_PHOTO.json", "{}");
        final Activity d = detail();
        // Waits for loaded text before the rows are checked.
        see(d, "医生");
        for (String shown : new String[] {"Lina Wu", "女", "1990年3月7日", "13800000001", "Ann", "Cui", "销售期"}) {
            assertTrue(shown, shows(root(d), shown));
        }
        // Choosing the second sex item sends sex 1 at once, along with the name, beautician and
        // professional already held for the customer.
        Backend.Request saved = send("SAVE_CUSTOM_INFO", () -> {
            tap(d, "性别：");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        });
        assertEquals("7|1|Lina Wu|b2|P2", at(saved, "/custid") + "|" + at(saved, "/sex") + "|" + at(saved, "/name") + "|"
                + at(saved, "/beautician") + "|" + at(saved, "/professional"));
        waitFor(() -> ShadowToast.showedToast("修改成功"));
        tap(d, "美容师：");
        // The beautician row saves the picked entry's id: b3 for the second entry.
        assertEquals("b3", at(send("SAVE_CUSTOM_INFO", () -> pick(1)), "/beautician"));
        tap(d, "六期状态：");
        // Sales status items are sent as codes; the first item is LQGLZT01.
        assertEquals("LQGLZT01", at(send("SAVE_CUSTOM_INFO", () -> pick(0)), "/salesstatus"));

        tap(d, "账户信息");
        see(d, "A-100");
        assertTrue(shows(root(d), "Gold") && shows(root(d), "300.0") && shows(root(d), "2023-1-5"));
        tap(d, "卡项列表");
        see(d, "Spa 10");
        assertTrue(shows(root(d), "剩余次数") && shows(root(d), "6次") && shows(root(d), "VIP"));
        tap(d, "护理日志");
        see(d, "Facial");
        assertTrue(shows(root(d), "皮肤:  干"));
        tap(d, "邀约回访");
        see(d, "Mia:  Call back");

        click(d.findViewById(R.id.id_custom_head));
        // The first chooser item picks from the album, which ends in an ACTION_PICK intent.
        shadowOf(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent album = nextIntent();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // A real 40×40 JPEG is written to the cache, so the returned URI points to a readable
        // image.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Backend.Request upload = send("COST_UPLOAD_PHOTO",
                () -> shadowOf(d).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))));
        // The upload is tagged CUSTOMLOGO with the customer id 7.
        assertEquals("CUSTOMLOGO|7", at(upload, "/uptype") + "|" + at(upload, "/id"));
        assertTrue(upload.fields.get("file").startsWith("file:face.jpg:"));
    }

    @Test
    public void baseInfoRowsThatSaveWaitForTheCustomer() throws Exception {
        loggedIn(MANAGER);
        give("QUERY_CUSTOM_INFO.json", INFO);
        ActivityController<CustomDetailActivity> screen = Robolectric.buildActivity(CustomDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomDetailActivity.class).putExtra("custid", "7")).create();
        // the screen's own query is sent and answered, not yet taken in; the base info page, built on that answer, asks again and fails
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the first query has gone out and the backend has answered every request, so
        // the next answer is the failure stubbed below.
        while (sent("QUERY_CUSTOM_INFO") == 0 || !backend.answeredAll()) {
            Thread.sleep(10);
        }
        give("QUERY_CUSTOM_INFO.fail", "查询失败");
        final Activity d = screen.start().postCreate(null).resume().visible().get();
        see(d, "性别：");
        // Two queries are sent: the screen's own, and the base info page's, which fails.
        assertEquals(2, sent("QUERY_CUSTOM_INFO"));
        tap(d, "性别：");
        // With the customer unknown, the rows that save must open nothing and send no save.
        assertNull("the sex row opened its chooser", ShadowAlertDialog.getLatestAlertDialog());
        tap(d, "姓名：");
        assertNull("the name row opened its editor", nextIntent());
        assertNull(backend.last("SAVE_CUSTOM_INFO"));
    }

    static void pick(int item) {
        // Clicks an item of the latest alert dialog's list by position.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
    }

    @Test
    public void masterChangesTheBalanceAndTheMembershipCard() throws Exception {
        loggedIn(MASTER);
        // The customer starts without a membership card.
        give("QUERY_CUSTOM_INFO.json", INFO.replace("\"cardid\":\"c1\",\"cardname\":\"Gold\",", ""));
        give("QUERY_UPDATE_CARD_LIST.json", "[{\"cardid\":\"c1\",\"name\":\"Gold\"},{\"cardid\":\"c2\",\"name\":\"Platinum\"}]");
        give("SAVE_PRO_INFO.json", "[{\"name\":\"面部\",\"typename\":\"项目\",\"discount\":\"0.8\",\"service\":\"Facial\","
                + "\"sytimes\":\"5\",\"price\":\"100\",\"serviceid\":\"sv1\",\"goodsId\":\"g1\"}]");
        give("SAVE_CUSTOM_MANAGER.json", "{}");
        final Activity d = detail();
        see(d, "医生");
        tap(d, "账户信息");
        see(d, "A-100");
        Backend.Request balance = send("SAVE_CUSTOM_MANAGER", () -> edit(d, "余额：", "12.5"));
        // Code 2 saves the account; 12.5 is sent and shown as 12.50, with two decimals.
        assertEquals("2|7|12.50", at(balance, "/code") + "|" + at(balance, "/custid") + "|" + at(balance, "/account/amount"));
        see(d, "12.50");

        tap(d, "会员卡：");
        final View window = popup().getContentView();
        see(window, "Platinum");
        // The save count is taken before confirming, to prove that confirming with no card chosen
        // sends nothing.
        int saves = sent("SAVE_CUSTOM_MANAGER");
        tap(window, "确定");
        assertEquals("暂无会员卡可选", ShadowToast.getTextOfLatestToast());
        assertEquals(saves, sent("SAVE_CUSTOM_MANAGER"));

        tap(d, "会员卡：");
        // Choosing Platinum loads its services into the popup before it is confirmed.
        tap(popup().getContentView(), "Platinum");
        see(popup().getContentView(), "Facial");
        see(popup().getContentView(), "面部");
        Backend.Request card = send("SAVE_CUSTOM_MANAGER", () -> tap(popup().getContentView(), "确定"));
        // The new card id goes out with the balance set earlier and the picked card's service and
        // discount rows.
        assertEquals("c2|12.50|g1|5|0.8", at(card, "/account/cardid") + "|" + at(card, "/account/amount") + "|"
                + at(card, "/serviceInfoList/0/goodsId") + "|" + at(card, "/serviceInfoList/0/sytimes") + "|" + at(card, "/discountList/0/discount"));
        see(d, "Platinum");

        // The next save is answered with a failure. Deleting the fail stub then lets the following
        // save through, and that save still carries c2.
        give("SAVE_CUSTOM_MANAGER.fail", "保存失败");
        send("SAVE_CUSTOM_MANAGER", () -> edit(d, "欠款：", "3"));
        new File(data.getRoot(), "SAVE_CUSTOM_MANAGER.fail").delete();
        assertEquals("c2", at(send("SAVE_CUSTOM_MANAGER", () -> edit(d, "赠送：", "5")), "/account/cardid"));
    }

    @Test
    public void masterAddsRemarksAndDeletesCards() throws Exception {
        loggedIn(MASTER);
        give("QUERY_CUSTOM_INFO.json", INFO);
        give("QUERY_CUSTOM_CARD_LIST.json", CARDS);
        give("SAVE_PRO_INFO.json", "[{\"cardid\":\"k5\",\"name\":\"Hair 5\",\"cardamount\":\"300\",\"times\":\"5\"}]");
        give("SAVE_CUSTOM_MANAGER.json", "{}");
        give("QUERY_CARD_DETAIL.json", "{}");
        final Activity d = detail();
        see(d, "医生");
        tap(d, "卡项列表");
        see(d, "Spa 10");

        tap(d, "添加卡项");
        final Activity price = startNext();
        tap(price, "卡项");
        see(price, "Hair 5");
        tapRow(root(price), "Hair 5", R.id.relative);
        Backend.Request added = send("SAVE_CUSTOM_MANAGER", () -> tap(price, "confirm"));
        // Adding a card sends code 1 with type 1, mode S2302 and the selected card ids as a JSON
        // array.
        assertEquals("1|7|1|S2302|[\"k5\"]", at(added, "/code") + "|" + at(added, "/custid") + "|" + at(added, "/type") + "|"
                + at(added, "/mode") + "|" + added.datamap.get("goodsIds"));
        waitFor(() -> ShadowToast.showedToast("添加成功"));

        tap(d, "VIP");
        final Activity remark = startNext();
        // An empty remark is refused with a toast.
        type(remark.findViewById(R.id.id_booker_name_et), "");
        click(remark.findViewById(R.id.id_booker_save_btn));
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        type(remark.findViewById(R.id.id_booker_name_et), "Likes mint tea");
        Backend.Request note = send("QUERY_CARD_DETAIL", () -> click(remark.findViewById(R.id.id_booker_save_btn)));
        // The remark is saved under the card's detailid d1.
        assertEquals("d1|Likes mint tea", at(note, "/accountDetailId") + "|" + at(note, "/remark"));
        waitFor(remark::isFinishing);
        // Coming back from the remark screen reloads the card list for customer 7.
        assertEquals("7", at(send("QUERY_CUSTOM_CARD_LIST", () -> returnResult(d, remark)), "/custid"));

        View row = text(root(d), "Spa 10");
        // Climbs from the card's name to the row with id longChilk, which takes the long click;
        // the walk relies on such an ancestor existing.
        while (row.getId() != R.id.longChilk) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        Backend.Request deleted = send("SAVE_CUSTOM_MANAGER", () -> sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Code 4 deletes the card by its detailid.
        assertEquals("4|d1", at(deleted, "/code") + "|" + at(deleted, "/accountDetailId"));

        tap(d, "Spa 10");
        Intent card = nextIntent();
        // Tapping the card opens its detail with the detailid, the card type as VIP, and the
        // customer id.
        assertEquals("d1|S2505|7", card.getStringExtra("detailid") + "|" + card.getStringExtra("VIP") + "|" + card.getStringExtra("custid"));
    }
}
