/*
 * Drives the goods screen end to end against scripted replies. A boss logs in, and the item,
 * product and card price lists load along with their type and brand lists. The header menu
 * switches between the item and product pages. The item page's filter popup sends a narrowed item
 * query, and tapping or designing an item starts the info screen. Each step checks the requests
 * the screen made, by count and by their last values, so the order of taps matters.
 */
package com.syvaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.fragment.ItemMaFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Goods management: items, products and cards in pages, the item filter, and the item screen. */
public class MercharTest extends WorkbenchTestCase {

    @Test
    public void bossBrowsesTheGoodsFiltersTheItemsAndOpensOne() throws Exception {
        // S1204 is the role the boss tests use; no permission names are passed, so the permission
        // list ends up empty.
        as("S1204");
        // Replies are registered before the screen opens, because the wait below shows the screen
        // asking for its lists as it starts.
        data("ITEM_PRICE", "[{'name':'面部护理','price':'198','itemid':'i1'}]");
        data("PRODUCT_PRICE", "[{'name':'面霜','price':'88'}]");
        data("CARD_PRICE", "[{'name':'年卡','price':'3000'}]");
        data("ITEM_TYPE", "[{'classid':'c1','name':'面部','list':[{'classid':'c11','name':'补水'}]}]");
        data("PRODUCT_TYPE", "[]");
        data("CARD_TYPE", "[]");
        data("ITEM_BRAND", "[{'classid':'b1','name':'雅'}]");
        final ActivityController<MercharActivity> merchar = open(MercharActivity.class);
        // The counts fix how many loads opening the screen triggers: three brand requests and one
        // card-type request, alongside the shown item row and card price.
        waitFor(() -> shows(merchar, "商品名称：\n面部护理") && shows(merchar, "商品价格：\n3000(元)")
                && count("ITEM_BRAND") == 3 && count("CARD_TYPE") == 1);
        assertEquals(1, count("ITEM_TYPE"));
        assertEquals("项目管理", text(merchar, R.id.head_title));
        // The first item query asked for 50 rows per page.
        sent("ITEM_PRICE", "rows", "50");
        click(merchar, R.id.head_more);
        click(window(), R.id.iv_shop_collect);
        assertEquals("产品管理", text(merchar, R.id.head_title));
        click(merchar, R.id.head_more);
        click(window(), R.id.iv_shop_sao);
        assertEquals("项目管理", text(merchar, R.id.head_title));

        // The item page is the ItemMaFragment among the attached fragments. The loop keeps the
        // last match, so items stays null if none is attached.
        View items = null;
        for (Fragment f : merchar.get().getSupportFragmentManager().getFragments()) {
            items = f instanceof ItemMaFragment ? f.getView() : items;
        }
        click(items, R.id.checkText);
        // The popup is read once here, so later clicks keep addressing the filter even after
        // choice dialogs open over it.
        Object filter = window();
        click(filter, R.id.childbox);
        // Opening the child classes before any class is chosen only gives a toast.
        assertEquals("暂无更多子分类", toast());
        type(filter, R.id.search, "面");
        click(filter, R.id.down);
        click(filter, R.id.type3);
        click(filter, R.id.classifybox);
        choose("面部");
        click(filter, R.id.childbox);
        choose("补水");
        click(filter, R.id.brandbox);
        choose("雅");
        // The product count is taken before searching, to show below that an item search does not
        // reload products.
        int products = count("PRODUCT_PRICE");
        click(filter, R.id.searchbtn);
        // classid c1, childclassid c11 and brandid b1 are the ids of the entries chosen by name
        // above.
        waitFor(() -> "面".equals(asked("ITEM_PRICE", "name")));
        sent("ITEM_PRICE", "name", "面", "status", "1", "type", "1", "classid", "c1", "childclassid", "c11", "brandid", "b1",
                "page", "1");
        assertEquals(products, count("PRODUCT_PRICE"));

        assertTrue(shows(merchar, "商品名称：\n面部护理"));
        click(items, R.id.relayout);
        ActivityController<ManagerInfoActivity> info = next(merchar, ManagerInfoActivity.class);
        assertEquals("面部护理", text(info, R.id.head_title));
        assertTrue(info.get().findViewById(R.id.itemLayout).getVisibility() == View.VISIBLE);
        assertTrue(info.get().findViewById(R.id.cardLayout).getVisibility() == View.GONE);
        // designText opens a popup whose traff1 entry starts the info screen again, this time to
        // create an item.
        click(items, R.id.designText);
        click(window(), R.id.traff1);
        info = next(merchar, ManagerInfoActivity.class);
        assertEquals("创建项目", text(info, R.id.head_title));
    }
}
