/*
 * Walks the cashier desk from its tile grid, through the customer picker, to one customer's
 * account screen. The manager holds only the permission names passed to manager(). Scripted
 * customer list, customer info and card list replies decide what each screen shows. The tests
 * check both the text on screen and the parameters that were sent.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvaren.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The cashier desk: the tile grid, the customer picker and one customer's account. */
public class CashierDeskTest extends CashierTestCase {

    static final String CUSTOMERS = "[{\"custid\":7,\"name\":\"Lena\",\"pinyin\":\"L\",\"count\":1,\"accountno\":\"A7\"}]";

    @Test
    public void deskLeadsThroughThePickerToTheCustomersAccount() throws Exception {
        // Only these two permissions are granted, so the "开户" tile is refused with a toast and
        // starts nothing.
        manager("消费单", "收银");
        give("QUERY_CUSTOM_LIST.json", CUSTOMERS);
        give("QUERY_CUSTOM_INFO.json", "{\"custid\":7,\"amount\":\"500.0\",\"giftamount\":\"50.0\",\"arrears\":\"20.0\",\"accountno\":\"A7\"}");
        // Two cards with different goodstype codes land on different tabs. The test expects "4次"
        // for the first card, and "5次" with "无限" for the second card, whose times is -99.
        give("QUERY_CUSTOM_CARD_LIST.json", "[{\"name\":\"Facial x10\",\"goodstype\":\"S2505\",\"buytype\":\"购买\",\"times\":\"10\",\"lefttimes\":4,\"buyamount\":\"800\",\"detailid\":\"d1\"},"
                + "{\"name\":\"Gold card\",\"goodstype\":\"S2504\",\"buytype\":\"购买\",\"times\":\"-99\",\"lefttimes\":104,\"buyamount\":\"2000\",\"detailid\":\"d2\"}]");
        Activity desk = open(com.syvaren.activity.job.CashierActivity.class);

        tap(desk, "开户");
        assertEquals("抱歉，收银版不能使用此功能，请购买店务版或以上版本", ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());

        tap(desk, "收银");
        final Activity picker = startNext();
        waitFor(() -> shows(picker, "Lena"));
        assertTrue(shows(picker, "总人数：1"));
        // The picker's list query marks isappoint as 1.
        assertEquals("1", sent("QUERY_CUSTOM_LIST", "isappoint"));

        tap(picker, "Lena");
        final Activity account = startNext();
        waitFor(() -> shows(account, "500.0") && shows(account, "Facial x10"));
        // custid 7 is a number in the reply and arrives as the text "7" through sent.
        assertEquals("7", sent("QUERY_CUSTOM_INFO", "custid"));
        assertTrue(shows(account, "50.0") && shows(account, "20.0") && shows(account, "Lena"));
        assertTrue(shows(account, "4次"));
        assertFalse(shows(account, "Gold card"));

        tap(account, R.id.comprehensive);
        // The comprehensive tab swaps the shown cards, so only the S2504 card remains.
        assertTrue(shows(account, "Gold card") && shows(account, "5次") && shows(account, "无限"));
        assertFalse(shows(account, "Facial x10"));
        tap(account, R.id.activity);
        assertTrue(shows(account, "暂无活动卡"));
    }

    @Test
    public void aCustomerWithoutCardsStillOpensTheAccount() throws Exception {
        manager("消费单", "收银");
        give("QUERY_CUSTOM_INFO.json", "{\"custid\":7,\"amount\":\"500.0\",\"giftamount\":\"50.0\",\"arrears\":\"20.0\",\"accountno\":\"A7\"}");
        give("QUERY_CUSTOM_CARD_LIST.json", "\"\"");
        final Activity account = open(CashierActivity.class, "custid", "7", "name", "Lena");
        waitFor(() -> shows(account, "500.0") && shows(account, "暂无项目"));
    }
}
