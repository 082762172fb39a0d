/*
 * Tests for recharging a customer's card. The first drives ReConActivity from its card list,
 * through an upgrade choice, a cash payment and a staff commission, to the CARD_RECHARGE request
 * and the bill screen that follows. The second opens RechargeListActivity and the recharge screen
 * it starts, and checks that a recharge with no staff chosen is refused and never sent. Replies
 * are loaded with give(), and the request parameters are read back through sent() and backend.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.job.cashier.childcashier.ReConActivity;
import com.syvaren.apputil.SPUtiles;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge: a stored-value card upgraded and topped up in cash; the older list and recharge pair. */
public class RechargeTest extends CashierTestCase {

    @Test
    public void storedValueCardIsUpgradedAndToppedUpInCash() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("QUERY_RECHARGE_CARD_LIST.json", "[{\"detailid\":\"d5\",\"name\":\"Member card\",\"typename\":\"会员卡\",\"goodstype\":\"S2502\",\"cardid\":\"k1\",\"amount\":300,\"syamount\":0}]");
        give("QUERY_UPDATE_CARD_LIST.json", "[{\"cardid\":\"k2\",\"name\":\"Platinum\"}]");
        give("SAVE_PRO_INFO.json", "[{\"typename\":\"项目\",\"name\":\"Facial\",\"discount\":\"8.5\",\"service\":\"Facial\",\"sytimes\":\"10\",\"price\":\"120\"}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":5,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("CARD_RECHARGE.json", "{\"consumeid\":\"c11\"}");
        final Activity recharge = open(ReConActivity.class, "custid", "7");
        waitFor(() -> shows(recharge, "Member card"));
        // The card's amount 300 is shown as 300.0 under the 储值金额 label.
        assertTrue(shows(recharge, "储值金额") && shows(recharge, "300.0"));

        tap(recharge, R.id.pay);
        // Paying with an empty amount is refused first, before any upgrade or payment is chosen.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.money_context, "500");

        tap(recharge, R.id.member_context);
        waitFor(() -> shows(popup(), "Platinum"));
        tap(popup(), "Platinum");
        // Choosing Platinum fetches that card's item list with cardid k2. The 8.5 discount in the
        // popup shows the list has arrived.
        waitFor(() -> shows(popup(), "8.5"));
        assertEquals("k2", sent("SAVE_PRO_INFO", "cardid"));
        tap(popup(), R.id.head_more);
        // The upgrade label shows the chosen card's name.
        assertEquals("Platinum", ((TextView) recharge.findViewById(R.id.member_context)).getText().toString());

        tap(recharge, R.id.pay);
        tap(popup(), "实收现金");
        tap(popup(), R.id.head_more);
        tap(recharge, R.id.addcommincation);
        final Activity staff = startNext();
        waitFor(() -> shows(staff, "Anna(美容美发(理疗)师)"));
        // Commission is looked up for the upgraded card k2, not for the customer's current card
        // k1.
        assertEquals("k2", sent("QUERY_COMMISSION_INFO", "serviceid"));
        tap(staff, "Anna(美容美发(理疗)师)");
        tap(staff, R.id.id_commission_confirm);
        returnTo(recharge, staff);

        tap(recharge, R.id.confirm);
        waitFor(recharge::isFinishing);
        assertEquals("充值成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(started().contains("BillDetailActivity"));
        // A finished recharge leaves the "recon" flag set to true in SPUtiles.
        assertTrue(SPUtiles.getBoolean(recharge, "recon"));
        JsonNode sent = backend.last("CARD_RECHARGE").datamap;
        assertEquals(500.0, sent.get("amount").asDouble(), 0);
        // The request keeps the held card's detailid d5 but carries the upgrade's cardid k2.
        assertEquals("k2", sent.get("cardid").asText());
        assertEquals("d5", sent.get("detailid").asText());
        assertEquals("S1902", sent.get("modeList").get(0).get("mode").asText());
        assertEquals(500.0, sent.get("modeList").get(0).get("amount").asDouble(), 0);
        assertEquals(11, sent.get("commissionList").get(0).get("beautid").asInt());
        // Anna's share follows from commission 5 applied as a percent of the 500 paid: 500 × 5 /
        // 100 = 25.0.
        assertEquals(25.0, sent.get("commissionList").get(0).get("amount").asDouble(), 0);
    }

    @Test
    public void olderRechargeStopsForWantOfStaffAsItsCodeHasIt() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("QUERY_RECHARGE_CARD_LIST.json", "[{\"detailid\":\"d5\",\"name\":\"Member card\",\"typename\":\"会员卡\",\"goodstype\":\"S2502\",\"amount\":300,\"giftamount\":20,\"syamount\":0}]");
        final Activity list = open(RechargeListActivity.class, "custid", "7", "name", "Lena");
        waitFor(() -> shows(list, "Member card"));
        // Both amount and giftamount are shown with two decimals, as 300.00元 and 20.00元.
        assertTrue(shows(list, "300.00元") && shows(list, "20.00元"));

        tap(list, "Member card");
        Activity recharge = startNext();
        assertTrue(shows(recharge, "Member card"));
        tap(recharge, R.id.id_recharge_confirm);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.id_recharge_rechargeAmount, "200");
        tap(recharge, R.id.id_recharge_confirm);
        // With an amount entered, confirming stops at the staff check and shows a toast.
        assertEquals("至少选择一名员工", ShadowToast.getTextOfLatestToast());
        // No CARD_RECHARGE request is made when no staff has been chosen.
        assertNull(backend.last("CARD_RECHARGE"));
    }
}
