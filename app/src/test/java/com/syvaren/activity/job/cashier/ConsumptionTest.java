/*
 * Drives the member cashier screens as a store manager. Each test gives the backend's answers and
 * opens a cashier screen with its extras. It adds items from the price list, picks a payment in
 * the popup and a staff member for the commission, checks out, then reads the SAVE_PAY_INFO
 * request. The bill and its lines arrive as JSON strings inside datamap, so they are parsed again
 * before checking. Further tests cover a collapsed item list, a unit-price edit, a product-only
 * bill, settling a held bill from its detail, and the bank chooser on four cashier screens.
 */
package com.syvaren.activity.job.cashier;

import static com.syvaren.Screens.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.job.cashier.childcashier.ConSutionActivity;
import com.syvaren.activity.job.cashier.childcashier.InConSutionActivity;
import com.syvaren.activity.job.cashier.childcashier.ReConActivity;
import com.syvaren.activity.job.cashier.childcashier.RePayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Member consumption: items from the price list, the payment split, the staff commission, the bill. */
public class ConsumptionTest extends CashierTestCase {

    /**
     * manager() with no arguments grants no organisation permissions; the answers cover banks,
     * saved usage, item types, the price list, commission rules and staff, and the saved payment.
     */
    @Test
    public void memberPaysAnItemInCashAndGetsTheBill() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("SAVE_USED_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"type\":\"S2004\"}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAVE_PAY_INFO.json", "{\"consumeid\":\"c9\"}");
        // The extras go as strings; custid "7" comes back as the bill's accountid.
        Activity consume = open(ConSutionActivity.class, "giftmoney", "50.0", "custid", "7");

        // Paying before any item is added only shows the toast asking for a card item.
        tap(consume, R.id.pay);
        assertEquals("请选择消费卡项", ShadowToast.getTextOfLatestToast());

        tap(consume, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Facial"));
        tap(prices, "Facial");
        tap(prices, R.id.confirm);
        assertTrue(prices.isFinishing());
        // One Facial at price 80 gives a total of 80.00, shown with two decimals.
        assertEquals("80.00", ((TextView) consume.findViewById(R.id.consume_context)).getText().toString());

        tap(consume, R.id.pay);
        // Cash is picked in the payment popup, then head_more in that popup is tapped to go on.
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);

        commissionToAnna(consume, R.id.add_context);

        // Checkout finishes the screen, shows the success toast and opens the bill detail.
        tap(consume, R.id.checkout);
        waitFor(() -> consume.isFinishing());
        assertEquals("消费成功", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains("BillDetailActivity"));
        Backend.Request save = backend.last("SAVE_PAY_INFO");
        JsonNode bill = JSON.readTree(save.datamap.get("consumeObj").asText());
        assertEquals(80.0, bill.get("cash").asDouble(), 0);
        assertEquals(80.0, bill.get("totalAmount").asDouble(), 0);
        assertEquals("S2103", bill.get("status").asText());
        assertEquals("7", bill.get("accountid").asText());
        // adviser is the chosen staff's beautid 11; amount is the commission, 10 percent of 80, so
        // 8.0.
        assertEquals("11", bill.get("adviser").asText());
        assertEquals("8.0", bill.get("amount").asText());
        JsonNode lines = JSON.readTree(save.datamap.get("detailListInfo").asText());
        assertEquals("i1", lines.get(0).get("detail").asText());
        // disprice stays the full 80 because no discount or times were typed.
        assertEquals(80.0, lines.get(0).get("disprice").asDouble(), 0);
    }

    @Test
    public void aCollapsedListStillSendsEveryLine() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("SAVE_USED_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"type\":\"S2004\"},"
                + "{\"itemid\":\"i2\",\"name\":\"Massage\",\"price\":\"60\",\"type\":\"S2004\"}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAVE_PAY_INFO.json", "{\"consumeid\":\"c9\"}");
        Activity consume = open(ConSutionActivity.class, "giftmoney", "50.0", "custid", "7");
        tap(consume, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Facial") && shows(prices, "Massage"));
        tap(prices, "Facial");
        tap(prices, "Massage");
        tap(prices, R.id.confirm);
        // arrowLayout collapses the item list; the total is still 80 + 60 = 140.00.
        tap(consume, R.id.arrowLayout);
        assertEquals("140.00", ((TextView) consume.findViewById(R.id.consume_context)).getText().toString());

        tap(consume, R.id.pay);
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);
        commissionToAnna(consume, R.id.add_context);
        tap(consume, R.id.checkout);
        waitFor(consume::isFinishing);
        JsonNode lines = JSON.readTree(backend.last("SAVE_PAY_INFO").datamap.get("detailListInfo").asText());
        // Both lines are sent although the list is collapsed, with i2 in second place.
        assertEquals(2, lines.size());
        assertEquals("i2", lines.get(1).get("detail").asText());
    }

    @Test
    public void aUnitPriceEditKeepsTheRowsDiscount() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("SAVE_USED_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"25\",\"type\":\"S2004\"}]");
        Activity consume = open(ConSutionActivity.class, "giftmoney", "50.0", "custid", "7");
        addFromPriceList(consume, "Facial");
        assertTrue(shows(consume, "Facial"));

        // Typed in order as 4 times, discount 8, then unit price 25: 4 × 25 = 100, and the
        // discount of 8 brings it to 80.00. Had the unit-price edit dropped the discount, the
        // total would read 100.00.
        editFirstRow(consume, "4", "8", "25");
        assertEquals("80.00", ((TextView) consume.findViewById(R.id.consume_context)).getText().toString());
    }

    @Test
    public void aProductAloneOpensTheCommissionScreen() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("SAVE_USED_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[]");
        give("PRODUCT_TYPE.json", "[]");
        give("CARD_TYPE.json", "[]");
        // The only entry is the product from the SAVE_PRO_INFO answer; the item and card lists are
        // empty.
        give("SAVE_PRO_INFO.json", "[{\"itemid\":\"p1\",\"prodname\":\"Cream\",\"unitprice\":\"30\",\"type\":\"KCLX01\"}]");
        Activity consume = open(ConSutionActivity.class, "giftmoney", "50.0", "custid", "7");
        tap(consume, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Cream"));
        tap(prices, "Cream");
        tap(prices, R.id.confirm);
        tap(consume, R.id.pay);
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);

        tap(consume, R.id.add_context);
        // With only a product on the bill, the commission button starts a screen with objtype 2;
        // -1 would mean the extra was absent.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("objtype", -1));
    }

    @Test
    public void aHeldBillIsSettledFromItsDetail() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("SAVE_USED_INFO.json", "[]");
        // A held bill with statuscode S2102 and one line of 50, paid in cash, with its commission
        // going to staff 11.
        give("QUERY_BILL_DETAIL.json", "{\"consumeno\":\"NO8\",\"name\":\"Lena\",\"custid\":\"1f071f999dfb8a4e01739a1e4d6c2a60\",\"custtype\":\"1\",\"type\":\"购买\","
                + "\"typecode\":\"S1802\",\"statuscode\":\"S2102\",\"status\":\"未结账\",\"examstatus\":\"未审核\",\"amount\":50,"
                + "\"detaillist\":[{\"name\":\"Facial\",\"detail\":\"i1\",\"classtype\":\"项目\",\"price\":50,\"disprice\":50,\"discount\":10,\"times\":1}],"
                + "\"modelist\":[{\"mode\":\"现金\",\"amount\":50}],\"commissionlist\":[{\"adviser\":11,\"beautname\":\"Anna\","
                + "\"beauttype\":\"MRZW03\",\"position\":\"美容师\",\"type\":\"现金\",\"commission\":50,\"amount\":5}],\"notelist\":[]}");
        give("SAVE_PAY_INFO.json", "{\"consumeid\":\"c8\"}");
        final Activity bill = open(BillDetailActivity.class, "consumeid", "c8");
        // Waits until the loaded detail shows the settle button.
        waitFor(() -> shows(bill, "结账"));

        tap(bill, "结账");
        Activity settle = startNext();
        // The settle screen shows the held bill's amount as "50.0", not in the two-decimal form of
        // a new bill.
        assertEquals("50.0", ((TextView) settle.findViewById(R.id.consume_context)).getText().toString());
        tap(settle, R.id.checkout);
        waitFor(() -> backend.last("SAVE_PAY_INFO") != null && settle.isFinishing());
        JsonNode sent = backend.last("SAVE_PAY_INFO").datamap;
        JsonNode paid = JSON.readTree(sent.get("consumeObj").asText());
        // The same consumeid is sent back with status S2103. The accountid, cash, adviser and line
        // all come from the held bill, and zfb stays 0 because only cash was listed.
        assertEquals("c8", paid.get("consumeid").asText());
        assertEquals("S2103", paid.get("status").asText());
        assertEquals("1f071f999dfb8a4e01739a1e4d6c2a60", paid.get("accountid").asText());
        assertEquals(50.0, paid.get("cash").asDouble(), 0);
        assertEquals(0, paid.get("zfb").asInt());
        assertEquals("11", paid.get("adviser").asText());
        assertEquals("i1", JSON.readTree(sent.get("detailListInfo").asText()).get(0).get("detail").asText());
        // After settling, the detail is queried a second time.
        waitFor(() -> count("QUERY_BILL_DETAIL") == 2);
    }

    @Test
    public void theBankShownIsLeftOutOfTheBankChooser() throws Exception {
        manager();
        // Two banks are given, and each of the four cashier screens is opened with custid 7 and
        // checked in turn.
        give("QUERY_BANK_INFO.json", "[{\"bankid\":\"b1\",\"name\":\"ICBC\",\"accountno\":\"6222\"},{\"bankid\":\"b2\",\"name\":\"BOC\",\"accountno\":\"9555\"}]");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(ConSutionActivity.class,
                InConSutionActivity.class, ReConActivity.class, RePayActivity.class)) {
            final Activity cashier = open(screen, "custid", "7");
            // The tap repeats until the bank answer has arrived and the chooser dialog lists the
            // first bank.
            waitFor(() -> {
                tap(cashier, R.id.receivables_context);
                return dialogShows("ICBC(6222)");
            });
            choose("ICBC(6222)");
            assertEquals("ICBC(6222)", ((TextView) cashier.findViewById(R.id.receivables_context)).getText().toString());
            // Once the first bank is chosen it fills the field, and reopening the chooser lists
            // only the other bank.
            tap(cashier, R.id.receivables_context);
            assertTrue(screen.getSimpleName(), dialogShows("BOC(9555)") && !dialogShows("ICBC(6222)"));
        }
    }
}
