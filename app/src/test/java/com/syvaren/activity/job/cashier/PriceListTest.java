/*
 * Robolectric tests that drive the price screens through their views and check both what they show
 * and the requests they send. Each test first calls manager(), then loads canned JSON replies with
 * give() under a command's file name, opens an activity, and polls with waitFor() until the
 * background loads have drawn the text it expects. Requests are read back through backend and
 * sent(), so a test can check the parameters a tap produced as well as what is displayed. Picking
 * a price writes into SPApplication statics or sets the activity result, and the tests assert on
 * those after the screen finishes.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.job.NewPadActivity;
import com.syvaren.activity.job.NewPriceActivity;
import com.syvaren.activity.job.PriceListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** The price list and its category popup, picking for a card or an appointment, the item manual, the pad and the goods list. */
public class PriceListTest extends CashierTestCase {

    /**
     * A single category with classid c1. Tests that choose "Face" expect c1 to be sent as the
     * filter.
     */
    static final String CATEGORIES = "[{\"classid\":\"c1\",\"name\":\"Face\"}]";

    @Test
    public void aCategoryNarrowsOnlyTheListItWasChosenFor() throws Exception {
        manager();
        give("ITEM_TYPE.json", CATEGORIES);
        give("PRODUCT_TYPE.json", "[]");
        give("CARD_TYPE.json", "[]");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\"}]");
        give("PRODUCT_PRICE.json", "[{\"itemid\":\"p1\",\"name\":\"Cream\",\"price\":\"30\"}]");
        give("CARD_PRICE.json", "[{\"cardid\":\"k1\",\"name\":\"Gold card\",\"price\":\"300\"}]");
        final Activity prices = open(PriceListActivity.class);
        // All three tabs load their own price lists at start. The wait covers each, because they
        // arrive independently.
        waitFor(() -> shows(prices, "Facial") && shows(prices, "Cream") && shows(prices, "Gold card"));
        assertTrue(shows(prices, "单价： 80元") && shows(prices, "项目") && shows(prices, "产品") && shows(prices, "卡项"));
        // The confirm button is hidden when the list is opened with no picking mode.
        assertFalse(prices.findViewById(R.id.confirm).isShown());

        tap(prices, R.id.classify);
        waitFor(() -> shows(popup(), "Face"));
        tap(popup(), "Face");
        // The category popup refetches item prices with classid c1 in the datamap. The test waits
        // for that request rather than for a redraw, because the list text may not change.
        waitFor(() -> backend.requests().stream().anyMatch(
                r -> "ITEM_PRICE".equals(r.command) && r.datamap != null && "c1".equals(text(r.datamap.get("classid")))));
        // Every product and card price request is scanned, including the ones from start-up. None
        // may carry c1, so choosing an item category never filters the other two lists.
        for (Backend.Request request : backend.requests()) {
            if (("PRODUCT_PRICE".equals(request.command) || "CARD_PRICE".equals(request.command)) && request.datamap != null) {
                assertFalse(request.toString(), "c1".equals(text(request.datamap.get("classid"))));
            }
        }
    }

    @Test
    public void aStoreWithoutCategoriesStillOpensThePriceList() throws Exception {
        manager();
        // The category reply is a bare JSON string rather than an array. The popup must still open
        // and offer the 全部项目 entry.
        give("ITEM_TYPE.json", "\"\"");
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\"}]");
        final Activity prices = open(PriceListActivity.class);
        waitFor(() -> shows(prices, "Facial"));
        tap(prices, R.id.classify);
        waitFor(() -> shows(popup(), "全部项目"));
    }

    @Test
    public void aGiftCardIsPickedForTheCustomerAndAnItemForTheAppointment() throws Exception {
        manager();
        give("ITEM_TYPE.json", "[]");
        give("CARD_TYPE.json", "[]");
        // The item carries type and totaltimes so it can be picked as an appointment item. Only
        // its id, name and price are checked in the result.
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"type\":\"S2004\",\"totaltimes\":\"1\"}]");
        give("SAVE_PRO_INFO.json", "[{\"cardid\":\"k1\",\"name\":\"Gold card\",\"cardamount\":\"300\",\"times\":\"10\"}]");
        // The "activity" extra selects the caller mode. CardListFragment makes the screen a card
        // picker.
        final Activity cards = open(PriceListActivity.class, "activity", "CardListFragment");
        waitFor(() -> shows(cards, "Gold card"));
        assertEquals("MgasCardMapper.queryCardList", sent("SAVE_PRO_INFO", "sqlId"));
        // The card row combines cardamount and times, so 300 and 10 become 300元/10次.
        assertTrue(shows(cards, "300元/10次"));
        tap(cards, "Gold card");
        View cardPage = cards.findViewById(R.id.id_price_viewPager);
        // The card pages sit in a ViewPager, and more than one page can hold a "Gold card" view.
        // tapIn picks the changetype and confirm views of the page that shows it.
        tapIn(cardPage, "Gold card", R.id.changetype);
        tapIn(cardPage, "Gold card", R.id.confirm);
        assertTrue(cards.isFinishing());
        // Confirming stores exactly one choice in SPApplication.priceInfoVOs. The test expects
        // istype 2 and mode S2303 after changetype was tapped.
        assertEquals(1, SPApplication.priceInfoVOs.size());
        assertEquals("k1", SPApplication.priceInfoVOs.get(0).cardid);
        assertEquals(2, SPApplication.priceInfoVOs.get(0).istype);
        assertEquals("S2303", SPApplication.priceInfoVOs.get(0).mode);

        final Activity appoint = open(PriceListActivity.class, "activity", "AddAppointActivity");
        waitFor(() -> shows(appoint, "Facial"));
        // In AddAppointActivity mode, one tap on an item finishes the screen without any confirm
        // step.
        tap(appoint, "Facial");
        assertTrue(appoint.isFinishing());
        // The item comes back as result code 830 with item_id, item_name and item_price extras,
        // the price still a string.
        assertEquals(830, shadowOf(appoint).getResultCode());
        Intent item = shadowOf(appoint).getResultIntent();
        assertEquals("i1", item.getStringExtra("item_id"));
        assertEquals("Facial", item.getStringExtra("item_name"));
        assertEquals("80", item.getStringExtra("item_price"));
    }

    @Test
    public void theItemManualShowsAnItemsShownDetails() throws Exception {
        manager();
        give("ITEM_TYPE.json", CATEGORIES);
        // Facial belongs to c1 and Massage has no classid. Massage is therefore expected under the
        // 其他 group rather than under Face.
        give("ITEM_PRICE.json", "[{\"itemid\":\"i1\",\"name\":\"Facial\",\"price\":\"80\",\"classid\":\"c1\",\"childclassid\":\"\",\"type\":\"S2004\"},"
                + "{\"itemid\":\"i2\",\"name\":\"Massage\",\"price\":\"60\"}]");
        give("QUERY_DEFAULT.json", "[{\"dataList\":[{\"title\":\"Effect\",\"detail\":\"Glow\",\"isShow\":1},{\"title\":\"Cost\",\"detail\":\"x\",\"isShow\":0}]}]");
        final FragmentActivity manual = open(NewPriceActivity.class);
        waitFor(() -> shows(manual, "Facial") && shows(manual, "Massage"));
        // The manual asks for item prices with showItemManualStatus "1".
        assertEquals("1", sent("ITEM_PRICE", "showItemManualStatus"));
        assertTrue(shows(manual, "Face") && shows(manual, "其他") && shows(manual, "￥80"));

        tap(manual, "Facial");
        // Tapping an item shows a DialogFragment tagged "NewPrice". Its details come from a
        // QUERY_DEFAULT request for that item id with queryType "item".
        final DialogFragment details = (DialogFragment) manual.getSupportFragmentManager().findFragmentByTag("NewPrice");
        waitFor(() -> shows(details.getDialog().getWindow().getDecorView(), "Glow"));
        JsonNode query = backend.last("QUERY_DEFAULT").datamap;
        assertEquals("i1", query.get("id").asText());
        assertEquals("item", query.get("queryType").asText());
        View sheet = details.getDialog().getWindow().getDecorView();
        assertTrue(shows(sheet, "Effect:") && shows(sheet, "80"));
        // Only entries with isShow 1 appear, titled with a trailing colon. "Effect" shows and
        // "Cost", with isShow 0, does not.
        assertFalse(shows(sheet, "Cost:"));
        tap(sheet, R.id.cancel);

        // After the sheet is closed, the 其他 group lists only items without a category. Massage
        // appears and Facial does not.
        tap(manual, "其他");
        assertTrue(shows(manual, "Massage"));
        assertFalse(shows(manual, "Facial"));
    }

    @Test
    public void theManualsOtherGroupBeforeAnyPriceListShowsNoData() throws Exception {
        manager();
        give("ITEM_TYPE.json", CATEGORIES);
        final FragmentActivity manual = open(NewPriceActivity.class);
        // No ITEM_PRICE reply is given. The wait is for the request to be sent, and it leaves the
        // manual with no price data when 其他 is tapped.
        waitFor(() -> shows(manual, "其他") && backend.last("ITEM_PRICE") != null);
        tap(manual, "其他");
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePadListsCategoriesAndTheGoodsListCountsWhatIsTaken() throws Exception {
        manager();
        give("ITEM_TYPE.json", CATEGORIES);
        give("PRODUCT_TYPE.json", "[{\"classid\":\"c2\",\"name\":\"Skin care\"}]");
        give("QUERY_DEFAULT.json", "[]");
        final Activity pad = open(NewPadActivity.class);
        // Each item and product category becomes a pad label, written as its name, two spaces and
        // ▼.
        waitFor(() -> shows(pad, "Face  ▼") && shows(pad, "Skin care  ▼"));
        tap(pad, "Face  ▼");
        waitFor(() -> "item".equals(sent("QUERY_DEFAULT", "queryType")));

        // stockname holds the stock house with its quantity in brackets. Only prodname is checked
        // on screen.
        give("QUERY_STOCK_GOODS.json", "[{\"prodname\":\"Cream\",\"stockname\":\"Main[5.0]\"}]");
        final Activity goods = open(GoodListActivity.class);
        waitFor(() -> shows(goods, "Cream"));
        tap(goods, R.id.id_goods_list_checkbox);
        tap(goods, R.id.head_more);
        // Ticking a row and confirming with no quantity entered is refused with a toast. The
        // screen stays open.
        assertEquals("数量不能小于0", ShadowToast.getTextOfLatestToast());
        tap(goods, R.id.item_increase);
        tap(goods, R.id.item_increase);
        // The goods screen is laid out again after the two increases and before the confirm tap.
        layout(root(goods));
        tap(goods, R.id.head_more);
        assertTrue(goods.isFinishing());
        // The two increases give 2.0 in the first entry of SPApplication.mList once the screen
        // finishes.
        assertEquals(2.0, SPApplication.mList.get(0).goodsnum, 0);
    }

    /**
     * A missing field gives null instead of throwing. The classid checks then simply compare
     * unequal.
     */
    static String text(JsonNode node) {
        return node == null ? null : node.asText();
    }

    /** Taps a view of the page that shows this text. */
    static void tapIn(View pager, String text, int id) {
        View page = find(pager, text);
        // The loop climbs from the view holding the text until its parent is the pager, so page is
        // the pager's direct child. The text must lie inside pager for the loop to stop there.
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        page.findViewById(id).performClick();
    }
}
