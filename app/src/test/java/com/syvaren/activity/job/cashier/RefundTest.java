/*
 * Drives the refund and debt-repayment screens through stubbed backend replies, then checks the
 * toasts they raise and the payloads they save. Each test logs in as manager, registers canned
 * replies with give, opens a screen and taps through it, while waitFor polls until background
 * loads land. The saved request is read back from backend.last. Its consumeObj and list fields
 * arrive as JSON text, so they are parsed a second time with JSON.readTree. Refund sums come from
 * unit price times count, so two uses of a card at 80 each give 160.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.Screens;
import com.syvaren.activity.CommissChildActivity;
import com.syvaren.activity.job.cashier.childcashier.ReFundActivity;
import com.syvaren.activity.job.cashier.childcashier.RePayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Refund of used services from a card, and repayment of a debt. */
public class RefundTest extends CashierTestCase {

    @Test
    public void twoUsesOfACardAreRefundedInCash() throws Exception {
        manager();
        // An empty stock-house list is enough here, since only the product refund test picks a
        // house.
        give("QUERY_CHECK_DETAIL.json", "[]");
        // One service card: ten uses bought for 800 and four used, so each use is worth 80.
        give("SAVE_USED_INFO.json", "[{\"detailid\":\"d1\",\"goodsname\":\"Facial x10\",\"goodstype\":\"S2505\",\"goodsmode\":\"S2302\","
                + "\"buyamount\":800,\"times\":\"10\",\"usedtimes\":\"4\",\"syamount\":0}]");
        // The per-use row the second screen lists for card d1; its unitPrice of 80 drives the
        // refund sum.
        give("SAVE_PRO_INFO.json", "[{\"service\":\"Facial\",\"serviceid\":\"s1\",\"accountdetailid\":\"d1\",\"allTimes\":\"10\","
                + "\"usedtimes\":\"4\",\"unitPrice\":80,\"mode\":\"S2302\"}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAVE_REFUND_INFO.json", "{\"consumeid\":\"c12\"}");
        // Extras are passed as name and value pairs of strings: giftmoney 50.0, arrear 0, customer
        // 7 and account A7.
        final Activity refund = open(ReFundActivity.class, "giftmoney", "50.0", "custid", "7", "accountno", "A7", "arrear", "0");
        waitFor(() -> shows(refund, "帐户余额"));

        // Paying before any card is chosen must raise the choose-a-card toast.
        tap(refund, R.id.pay);
        assertEquals("请选择退款卡项", ShadowToast.getTextOfLatestToast());

        // The service-card tab reloads the used list with refundType ck. Waiting for the latest
        // dialog to close keeps the next checks from racing that load.
        tap(refund, R.id.comprehensive);
        waitFor(() -> "ck".equals(sent("SAVE_USED_INFO", "refundType"))
                && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(refund, "购买金额") && shows(refund, "已用次数") && shows(refund, "4.0"));
        tap(refund, "退次数");
        // The per-use screen is started by the refund screen, so it is taken from the started
        // queue rather than opened directly.
        final Activity uses = startNext();
        waitFor(() -> shows(uses, "Facial"));
        assertEquals("d1", sent("SAVE_PRO_INFO", "detailid"));
        android.widget.ListView rows = uses.findViewById(R.id.listView);
        // Refunding 2 uses gives 2 × 80, the 160.00 checked once control is back on the refund
        // screen.
        typeInto((EditText) rows.getChildAt(1).findViewById(R.id.refundtimes), "2");
        tap(uses, R.id.confirm);
        returnTo(refund, uses);
        assertEquals("160.00", ((TextView) refund.findViewById(R.id.refund_context)).getText().toString());
        tap(refund, "退次数");
        final Activity again = startNext();
        waitFor(() -> shows(again, "2.0"));
        // Clearing the count and confirming must be refused. The 2.0 from the earlier pass must
        // stay in the shared SPApplication.reFundVos list.
        typeInto((EditText) ((android.widget.ListView) again.findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.refundtimes), "");
        tap(again, R.id.confirm);
        assertEquals("退次数不能为0！", ShadowToast.getTextOfLatestToast());
        assertEquals("2.0", SPApplication.reFundVos.get(0).refundtimes);
        // Finishing without confirming leaves the refund screen holding the 2-use, 160.00 refund.
        again.finish();

        // Cash is chosen as the way to refund, then commission goes to staff member 11 before
        // confirming.
        tap(refund, R.id.pay);
        tap(popup(), "实退现金");
        tap(popup(), R.id.head_more);
        commissionToAnna(refund, R.id.propose);

        tap(refund, R.id.confirm);
        waitFor(refund::isFinishing);
        assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains("BillDetailActivity"));
        // The saved refund must carry kind ck, cash 160, adviser 11, account A7 and one service
        // line with refundtimes 2.0 and refundamount 160.00.
        JsonNode sent = backend.last("SAVE_REFUND_INFO").datamap;
        assertEquals("ck", sent.get("refundType").asText());
        JsonNode bill = JSON.readTree(sent.get("consumeObj").asText());
        assertEquals(160.0, bill.get("cash").asDouble(), 0);
        assertEquals("11", bill.get("adviser").asText());
        assertEquals("A7", JSON.readTree(sent.get("account").asText()).get("accountno").asText());
        JsonNode service = JSON.readTree(sent.get("serviceListInfo").asText()).get(0);
        assertEquals("d1", service.get("detailid").asText());
        assertEquals("2.0", service.get("refundtimes").asText());
        assertEquals("160.00", service.get("refundamount").asText());
    }

    @Test
    public void aMemberCardRefundIsCappedAtTheChosenCardsBalance() throws Exception {
        manager();
        give("QUERY_CHECK_DETAIL.json", "[]");
        // Two member cards, with remaining balances of 100 and 300.
        give("SAVE_USED_INFO.json", "[{\"detailid\":\"d3\",\"goodsname\":\"Gold card\",\"syamount\":100},"
                + "{\"detailid\":\"d4\",\"goodsname\":\"Silver card\",\"syamount\":300}]");
        final Activity refund = open(ReFundActivity.class, "giftmoney", "0", "custid", "7", "accountno", "A7", "arrear", "0");
        waitFor(() -> shows(refund, "Gold card"));

        // Choosing the 100 card is what sets the cap for this refund.
        tap(refund, "Gold card");
        // the list shows one card at a time: scrolling on draws the other card's row
        android.widget.ListView cards = refund.findViewById(R.id.listView1);
        cards.setSelection(1);
        assertTrue(shows(refund, "Silver card"));
        // 200 is below the 300 of the row now in view but above the chosen card's 100, so
        // confirming must raise the over-limit toast.
        type(refund, R.id.refund_context, "200");
        tap(refund, R.id.confirm);
        assertEquals("退款超额，请核对！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoreWithoutCommissionRulesIsAskedForThemOnce() throws Exception {
        manager();
        // No commission rules come back. After settling, the commission screen must have asked
        // exactly once and not again.
        give("QUERY_COMMISSION_INFO.json", "[]");
        open(CommissChildActivity.class);
        settle();
        assertEquals(1, Screens.count("QUERY_COMMISSION_INFO"));
    }

    @Test
    public void twoOfThreeBoughtUnitsOfAProductAreRefunded() throws Exception {
        manager();
        give("QUERY_CHECK_DETAIL.json", "[{\"houseid\":\"h1\",\"name\":\"Main stock\"}]");
        // A product line: three units bought for 300 and none used, so each unit refunds 100.
        give("SAVE_USED_INFO.json", "[{\"detailid\":\"d2\",\"goodsname\":\"Serum\",\"goodstype\":\"S2501\",\"goodsmode\":\"S2302\","
                + "\"buyamount\":300,\"times\":\"3\",\"usedtimes\":\"0\",\"syamount\":0}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAVE_REFUND_INFO.json", "{\"consumeid\":\"c14\"}");
        final Activity refund = open(ReFundActivity.class, "giftmoney", "0", "custid", "7", "accountno", "A7", "arrear", "0");
        waitFor(() -> shows(refund, "帐户余额"));

        tap(refund, R.id.product);
        // The product tab reloads with refundType cp. Settling lets the list draw its rows before
        // one is edited.
        waitFor(() -> "cp".equals(sent("SAVE_USED_INFO", "refundType")) && shows(refund, "退款数量"));
        settle();
        android.widget.ListView rows = refund.findViewById(R.id.listView1);
        // Typing 2 units updates the total at once to 2 × 100 = 200.00.
        typeInto((EditText) rows.getChildAt(0).findViewById(R.id.value4), "2");
        assertEquals("200.00", ((TextView) refund.findViewById(R.id.refund_context)).getText().toString());
        tap(refund, R.id.pay);
        tap(popup(), "实退现金");
        tap(popup(), R.id.head_more);
        commissionToAnna(refund, R.id.propose);
        // Picks stock house h1 from a dialog, and the saved refund must carry its houseid.
        tap(refund, R.id.memberText);
        choose("Main stock");

        tap(refund, R.id.confirm);
        waitFor(refund::isFinishing);
        JsonNode sent = backend.last("SAVE_REFUND_INFO").datamap;
        assertEquals("h1", sent.get("houseid").asText());
        assertEquals(200.0, JSON.readTree(sent.get("consumeObj").asText()).get("cash").asDouble(), 0);
        // Product lines go in accountDetailInfo, not serviceListInfo, and their amount reads 200.0
        // rather than two decimals.
        JsonNode product = JSON.readTree(sent.get("accountDetailInfo").asText()).get(0);
        assertEquals("2.0", product.get("refundtimes").asText());
        assertEquals("200.0", product.get("refundamount").asText());
    }

    @Test
    public void theTickedDebtIsRepaidInCash() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        // Two open debts of 20 and 30, against an arrear total of 50.
        give("SAVE_PRO_INFO.json", "[{\"transtime\":\"2026-01-02 10:00\",\"typename\":\"消费\",\"amount\":20},"
                + "{\"transtime\":\"2026-02-03 11:00\",\"typename\":\"消费\",\"amount\":30}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAVE_ARREARS_INFO.json", "{\"consumeid\":\"c13\"}");
        final Activity repay = open(RePayActivity.class, "custid", "7", "cardid", "A7", "amount", "500.0", "arrear", "50.0");
        waitFor(() -> shows(repay, "30.0"));
        // The same stubbed endpoint serves this list, told apart only by the sqlId the screen
        // sends.
        assertEquals("MgasAccountMapper.queryArrearsConsumeList", sent("SAVE_PRO_INFO", "sqlId"));

        // Confirming with no debt ticked must be refused with the wrong-total toast.
        tap(repay, R.id.confirm);
        assertEquals("还款合计有误！", ShadowToast.getTextOfLatestToast());
        // Ticking the 30 debt sets the repayment field to that debt's amount alone.
        tap(repay, "30.0");
        assertEquals("30.0", ((TextView) repay.findViewById(R.id.repayment_context)).getText().toString());
        tap(repay, R.id.pay);
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);
        commissionToAnna(repay, R.id.add_context);

        tap(repay, R.id.confirm);
        waitFor(repay::isFinishing);
        assertEquals("还款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains("BillDetailActivity"));
        // Only the ticked debt is saved: arrears 30.0, cash 30 on account A7, and a one-entry debt
        // list.
        JsonNode sent = backend.last("SAVE_ARREARS_INFO").datamap;
        assertEquals("30.0", sent.get("arrears").asText());
        JsonNode bill = JSON.readTree(sent.get("consumeObj").asText());
        assertEquals(30.0, bill.get("cash").asDouble(), 0);
        assertEquals("A7", bill.get("accountno").asText());
        JsonNode debts = JSON.readTree(sent.get("arrearConsumeModeInfo").asText());
        assertEquals(1, debts.size());
        assertEquals(30.0, debts.get(0).get("amount").asDouble(), 0);
    }
}
