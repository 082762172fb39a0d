package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.job.cashier.childcashier.ConSutionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Member consumption: items from the price list, the payment split, the staff commission, the bill. */
public class ConsumptionTest extends CashierTestCase {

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
        Activity consume = open(ConSutionActivity.class, "giftmoney", "50.0", "custid", "7");

        tap(consume, R.id.pay);
        assertEquals("请选择消费卡项", ShadowToast.getTextOfLatestToast());

        tap(consume, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Facial"));
        tap(prices, "Facial");
        tap(prices, R.id.confirm);
        assertTrue(prices.isFinishing());
        assertEquals("80.00", ((TextView) consume.findViewById(R.id.consume_context)).getText().toString());

        tap(consume, R.id.pay);
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);

        tap(consume, R.id.add_context);
        final Activity staff = startNext();
        waitFor(() -> shows(staff, "Anna(美容美发(理疗)师)"));
        tap(staff, "Anna(美容美发(理疗)师)");
        tap(staff, R.id.id_commission_confirm);
        returnTo(consume, staff);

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
        assertEquals("11", bill.get("adviser").asText());
        assertEquals("8.0", bill.get("amount").asText());
        JsonNode lines = JSON.readTree(save.datamap.get("detailListInfo").asText());
        assertEquals("i1", lines.get(0).get("detail").asText());
        assertEquals(80.0, lines.get(0).get("disprice").asDouble(), 0);
    }
}
