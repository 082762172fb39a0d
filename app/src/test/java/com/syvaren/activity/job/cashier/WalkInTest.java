/*
 * Runs a walk-in sale from picking a priced item, through choosing staff, commission and a payment
 * method, to checkout, then checks the saved bill. Items are added on a price-list screen that the
 * sale screen starts, so tests take that screen from the started queue, tap the item and confirm.
 * Unlike the refund payloads, consumeObj and detailListInfo are read here as nested JSON with no
 * second parse.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.job.cashier.childcashier.InConSutionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** Walk-in consumption: an item, who served it, the sales commission, the bill. */
public class WalkInTest extends CashierTestCase {

    @Test
    public void walkInPaysAnItemServedByAnna() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"type\":\"S2004\"}]");
        // Commission 10 on the 80 item is expected to show as 8.00 beside the staff name, that is
        // 80 × 10 / 100.
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\",\"operability\":\"1\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAN_PAY_INFO.json", "{\"consumeid\":\"c10\"}");
        final Activity walkIn = open(InConSutionActivity.class);

        tap(walkIn, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Facial"));
        tap(prices, "Facial");
        tap(prices, R.id.confirm);

        tap(walkIn, R.id.service_context);
        tap(walkIn, "请选择项目：");
        choose("Facial");
        // Choosing the item triggers the commission-rule and staff queries, and the rule query
        // must carry the item id i1.
        waitFor(() -> sent("QUERY_COMMISSION_STAFF", "positionType") != null);
        assertEquals("i1", sent("QUERY_COMMISSION_INFO", "serviceid"));
        // The staff list loads in the background, so the row is tapped again on each poll until
        // the picker shows the staff name.
        waitFor(() -> {
            tap(walkIn, R.id.staffLayout);
            return dialogShows("Anna");
        });
        choose("Anna");
        assertTrue(shows(walkIn, "Anna") && shows(walkIn, "美容师") && shows(walkIn, "8.00"));

        // Assigning commission before a payment method is chosen must only raise the pick-a-method
        // toast.
        tap(walkIn, R.id.add_context);
        assertEquals("请选择结账方式", ShadowToast.getTextOfLatestToast());
        tap(walkIn, R.id.pay);
        tap(popup(), "现金");
        tap(popup(), R.id.head_more);
        commissionToAnna(walkIn, R.id.add_context);

        tap(walkIn, R.id.checkout);
        waitFor(walkIn::isFinishing);
        assertTrue(started().contains("BillDetailActivity"));
        // The bill totals 80, all in cash, with adviser 11. Its single line stores the 8.0
        // commission as amount.
        Backend.Request save = backend.last("SAN_PAY_INFO");
        JsonNode bill = save.datamap.get("consumeObj");
        assertEquals(80.0, bill.get("cash").asDouble(), 0);
        assertEquals(80.0, bill.get("totalAmount").asDouble(), 0);
        assertEquals("11", bill.get("adviser").asText());
        JsonNode line = save.datamap.get("detailListInfo").get(0);
        assertEquals("Facial", line.get("name").asText());
        assertEquals("11", line.get("adviser").asText());
        assertEquals("8.0", line.get("amount").asText());
    }

    @Test
    public void aUnitPriceEditKeepsTheRowsDiscount() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"25\",\"type\":\"S2004\"}]");
        final Activity walkIn = open(InConSutionActivity.class);
        addFromPriceList(walkIn, "Facial");
        assertTrue(shows(walkIn, "Facial"));

        // After the first row of a 25 item is edited, the total must read 80.00.
        editFirstRow(walkIn, "4", "8", "25");
        assertEquals("80.00", ((android.widget.TextView) walkIn.findViewById(R.id.consume_context)).getText().toString());
    }

    @Test
    public void aBankCardPaymentGoesThroughWhenTheStoreHasNoBankAccount() throws Exception {
        manager();
        // An empty bank-account list must not stop a bank-card payment, and the 30 product price
        // must land in bankCard.
        give("QUERY_BANK_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[]");
        give("PRODUCT_TYPE.json", "[]");
        // Products come through the SAVE_PRO_INFO stub, which other tests use for other lists.
        give("SAVE_PRO_INFO.json", "[{\"itemid\":\"p1\",\"prodname\":\"Cream\",\"unitprice\":\"30\",\"type\":\"KCLX03\"}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("SAN_PAY_INFO.json", "{\"consumeid\":\"c11\"}");
        final Activity walkIn = open(InConSutionActivity.class);
        tap(walkIn, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Cream"));
        tap(prices, "Cream");
        tap(prices, R.id.confirm);

        tap(walkIn, R.id.pay);
        tap(popup(), "银行卡付");
        tap(popup(), R.id.head_more);
        commissionToAnna(walkIn, R.id.add_context);
        tap(walkIn, R.id.checkout);
        waitFor(walkIn::isFinishing);
        assertEquals(30.0, backend.last("SAN_PAY_INFO").datamap.get("consumeObj").get("bankCard").asDouble(), 0);
    }

    @Test
    public void aLoneDecimalPointInTheTotalStillOpensThePayment() throws Exception {
        manager();
        give("QUERY_BANK_INFO.json", "[]");
        give("ITEM_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"type\":\"S2004\"}]");
        final Activity walkIn = open(InConSutionActivity.class);
        tap(walkIn, R.id.addLayout);
        final Activity prices = startNext();
        waitFor(() -> shows(prices, "Facial"));
        tap(prices, "Facial");
        tap(prices, R.id.confirm);

        // A lone decimal point in the total must not keep the payment popup from opening.
        type(walkIn, R.id.consume_context, ".");
        tap(walkIn, R.id.pay);
        assertTrue(shows(popup(), "现金"));
    }
}
