/*
 * Tests for taking uses off a customer's card. UseCardActivity lists the cards from QUERY_UES_CARD
 * with their remaining uses, and a service's remaining-count label opens the next screen. For a
 * counted service that screen takes a quantity and then a staff choice, and the chosen uses are
 * held on the card screen until COMMIT_USECARD sends them with the staff commission. A service
 * with no remaining count shows 不限 and leads to CommissionActivity.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Using a card: two uses of a service, who did them, the card's uses counted down, the bill. */
public class UseCardTest extends CashierTestCase {

    @Test
    public void twoUsesOfAServiceAreTakenFromTheCard() throws Exception {
        manager();
        give("QUERY_UES_CARD.json", "[{\"detailid\":\"d1\",\"goodsname\":\"Facial x10\",\"goodstype\":\"项目卡\",\"buyamount\":\"800\","
                + "\"times\":\"10\",\"lefttimes\":\"6\",\"membercard\":1,\"list\":[{\"serviceid\":\"s1\",\"servicename\":\"Facial\","
                + "\"servicetimes\":\"10\",\"servicelefttimes\":\"6\",\"price\":80}]}]");
        give("QUERY_COMMISSION_INFO.json", "[{\"type\":\"0\",\"commission\":10,\"positionType\":\"0\"}]");
        give("QUERY_COMMISSION_STAFF.json", "[{\"beautid\":11,\"beautname\":\"Anna\",\"position\":\"MRZW03\"}]");
        give("COMMIT_USECARD.json", "{\"consumeid\":\"c14\"}");
        final Activity useCard = open(UseCardActivity.class, "custid", "7", "name", "Lena");
        waitFor(() -> shows(useCard, "Facial x10"));
        // The card's lefttimes 6 is shown as 6次.
        assertTrue(shows(useCard, "6次"));

        tap(useCard, R.id.id_usecard_confirm);
        // Confirming with no service chosen is refused with a toast.
        assertEquals("请选择耗卡项目", ShadowToast.getTextOfLatestToast());
        tap(useCard, "Facial x10");
        tap(useCard, "剩余6次");
        Activity use = startNext();
        type(use, R.id.id_commission_quantity, "7");
        tap(use, R.id.id_commission_staff);
        // 7 uses ask for more than the 6 remaining, so the staff step is refused with a toast.
        assertEquals("剩余次数不足", ShadowToast.getTextOfLatestToast());
        type(use, R.id.id_commission_quantity, "2");
        tap(use, R.id.id_commission_staff);
        final Activity staff = startNext();
        waitFor(() -> shows(staff, "Anna(美容美发(理疗)师)"));
        // The commission rules are requested with transtype 1 on this path.
        assertEquals(1, backend.last("QUERY_COMMISSION_INFO").datamap.get("transtype").asInt());
        tap(staff, "Anna(美容美发(理疗)师)");
        tap(staff, R.id.id_commission_confirm);
        returnTo(use, staff);
        tap(use, R.id.id_commission_confirm);
        returnTo(useCard, use);
        // Once the use is chosen, the card shows one selected service and both counts drop from 6
        // to 4 (6 − 2).
        assertTrue(shows(useCard, "已选项目1个") && shows(useCard, "剩余4次") && shows(useCard, "4次"));

        tap(useCard, R.id.id_usecard_selected_layout);
        // The selected list popup shows the service and its quantity 2.
        assertTrue(shows(popup(), "Facial") && shows(popup(), "2"));
        tap(useCard, R.id.id_usecard_confirm);
        waitFor(useCard::isFinishing);
        assertEquals("耗卡成功！", ShadowToast.getTextOfLatestToast());
        // The bill screen started next is passed the type "耗卡".
        assertEquals("耗卡", shadowOf(useCard).getNextStartedActivity().getStringExtra("type"));
        JsonNode use1 = backend.last("COMMIT_USECARD").datamap.get("list").get(0);
        assertEquals("d1", use1.get("detailid").asText());
        assertEquals("s1", use1.get("serviceid").asText());
        assertEquals(2, use1.get("quantity").asInt());
        assertEquals(11, use1.get("list").get(0).get("beautid").asInt());
        // Anna's amount is the service price times the quantity times commission 10 read as a
        // percent: 80 × 2 × 10 / 100 = 16.0.
        assertEquals(16.0, use1.get("list").get(0).get("amount").asDouble(), 0);
        assertEquals(2.0, use1.get("list").get(0).get("itemcount").asDouble(), 0);
    }

    @Test
    public void anUnlimitedServiceOfACountedCardIsUsed() throws Exception {
        manager();
        give("QUERY_UES_CARD.json", "[{\"detailid\":\"d1\",\"goodsname\":\"Facial x10\",\"goodstype\":\"项目卡\",\"buyamount\":\"800\","
                + "\"times\":\"10\",\"lefttimes\":\"6\",\"membercard\":1,\"list\":[{\"serviceid\":\"s2\",\"servicename\":\"Massage\","
                + "\"servicetimes\":\"10\",\"servicelefttimes\":\"\",\"price\":50}]}]");
        final Activity useCard = open(UseCardActivity.class, "custid", "7", "name", "Lena");
        waitFor(() -> shows(useCard, "Facial x10"));
        tap(useCard, "Facial x10");
        tap(useCard, "不限");
        // Tapping 不限 opens CommissionActivity directly, with no quantity screen first.
        assertEquals("CommissionActivity", started().get(0));
    }
}
