/*
 * Robolectric tests for the stock workbench cover the tiles screen, recording goods taken out or
 * returned, purchase orders, and the filtered stock table. giveProducts registers one product, one
 * warehouse and one staff member that every flow picks from. pick and receiver walk the product
 * list and the staff list, then come back to the calling form. as receives the account together
 * with the tile names it may open, which decides whether a tile starts its screen or only toasts.
 */
package com.syvaren.activity.job.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.activity.job.approval.PurshDetailActivity;
import com.syvaren.activity.job.approval.PurshListActivity;
import com.syvaren.activity.job.approval.RepertActivity;
import com.syvaren.activity.job.cashier.AddGoodsActivity;
import com.syvaren.activity.job.cashier.PurchActivity;
import com.syvaren.activity.job.cashier.UsingGoodsActivity;
import com.syvaren.activity.job.staff.StaffActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Stock: goods taken out by a staff member, purchase orders, and the stock table. */
public class StockTest extends WorkbenchTestCase {

    /**
     * These are the three tiles; most tests allow all of them, while the last test allows only
     * 领用单.
     */
    static final String[] TILES = {"领用单", "采购单", "产品库存"};

    /**
     * 面霜 is prodid p1 on stockid k1, at 2.5 per 瓶 with 10 in stock. 总仓 is houseid h1 and Bob is
     * beautid 8, and the expected requests below use these ids.
     */
    void giveProducts() throws Exception {
        data("PRODUCT_TYPE", "[{'classid':'c1','name':'护肤'}]");
        data("QUERY_PURSHLIST_DETAIL", "[{'prodid':'p1','stockid':'k1','name':'面霜','price':'2.5','curstocknum':'10','unitname':'瓶'}]");
        data("QUERY_CHECK_DETAIL", "[{'houseid':'h1','name':'总仓'}]");
        data("QUERY_STAFF_LIST", "[{'pinyin':'B','list':[{'beautid':8,'beautname':'Bob','position':'MRZW02'}]}]");
    }

    /** In the product list, takes the product in these amounts and goes back to the order. */
    static void pick(ActivityController<?> order, String... amounts) throws Exception {
        final ActivityController<PurshListActivity> list = next(order, PurshListActivity.class);
        waitFor(() -> shows(list, "面霜"));
        // Each amount is a separate tap and dialog entry for the same product, and the entries add
        // up, so 3 then 2 gives goodsnum 5.0.
        for (String amount : amounts) {
            tap(list, "面霜");
            type(dialog(), View.NO_ID, amount);
            confirm();
        }
        // The list is left through navBack, and back then resumes the calling order screen with
        // the picks.
        click(list, R.id.navBack);
        back(list, order);
    }

    /** Picks Bob in the staff list as the one who takes or returns the goods. */
    static void receiver(ActivityController<AddGoodsActivity> add) throws Exception {
        // The receiver is picked on the staff screen, and Bob's beautid 8 later appears as
        // receiptor.
        click(add, R.id.id_add_take_typelayout);
        final ActivityController<StaffActivity> staff = next(add, StaffActivity.class);
        waitFor(() -> shows(staff, "Bob"));
        tap(staff, "Bob");
        back(staff, add);
    }

    @Test
    public void managerRecordsGoodsTakenOutByAStaffMember() throws Exception {
        as("S1205", TILES);
        giveProducts();
        data("QUERY_GOODS_LIST", "[{'orderid':5,'receiveno':'LY001','disamount':30,'statusname':'待确认'}]");
        data("SAVE_USE_GOODS", "''");
        ActivityController<StockActivity> stock = open(StockActivity.class);
        tap(stock, "领用单");
        final ActivityController<UsingGoodsActivity> using = next(stock, UsingGoodsActivity.class);
        waitFor(() -> shows(using, "LY001") && shows(using, "30.0元"));
        // The taking-out list is queried with type 0.
        sent("QUERY_GOODS_LIST", "type", "0");

        click(using, R.id.more);
        final ActivityController<AddGoodsActivity> add = next(using, AddGoodsActivity.class);
        assertEquals("添加领用出货", text(add, R.id.head_title));
        click(add, R.id.id_all_goods_confirmbtn);
        // Without a receiver the save is refused, and the loading dialog must not stay up.
        assertEquals("请输入领用人", toast());
        assertFalse(add.get().loading.isShowing());
        receiver(add);
        assertEquals("Bob", text(add, R.id.id_add_goods_type));
        click(add, R.id.id_add_goods_layout);
        pick(add, "3", "2");
        // The total is 5 × 2.5 = 12.5, shown with the label's spacing as 合计     12.5元.
        assertTrue(shows(add, "面霜") && shows(add, "合计     12.5元"));
        click(add, R.id.id_all_goods_confirmbtn);
        waitFor(() -> add.get().isFinishing());
        // The saved order carries Bob's id, the total 12.5, the summed count 5.0 for p1 and
        // today's date.
        sent("SAVE_USE_GOODS", "receiptor", "8", "disamount", "12.5", "prods.0.prodid", "p1", "prods.0.goodsnum", "5.0",
                "orderdate", day(0, "yyyy-MM-dd"));
        back(add, using);
        waitFor(() -> count("QUERY_GOODS_LIST") == 2);
    }

    @Test
    public void managerOrdersGoodsIntoAWarehouseAndOpensAnOrder() throws Exception {
        as("S1205", TILES);
        giveProducts();
        data("QUERY_PURSH_DETAIL", "[{'orderid':'o9','orderno':'CG009','disamount':'40'}]");
        data("SAVE_PURSH", "''");
        data("QUERY_PURSH_INFO", "{'orders':[{'orderno':'CG009','suppliername':'Acme'}],"
                + "'purchaseList':[{'prodname':'精华','goodsnum':'16','price':'2.5','unitname':'瓶'}]}");
        ActivityController<StockActivity> stock = open(StockActivity.class);
        tap(stock, "采购单");
        final ActivityController<PurchActivity> purch = next(stock, PurchActivity.class);
        // The purchase list loads twice before the test goes on, and two more loads follow the
        // save below, hence 4 there.
        waitFor(() -> shows(purch, "订单编号     CG009") && count("QUERY_PURSH_DETAIL") == 2);
        click(purch, R.id.head_more);
        final ActivityController<PurshDetailActivity> order = next(purch, PurshDetailActivity.class);
        assertEquals("新建采购单", text(order, R.id.head_title));
        click(order, R.id.id_all_goods_confirmbtn);
        // Validation order is warehouse first, then products.
        assertEquals("请选择收货仓库", toast());
        open(order, R.id.id_add_shku_typelayout, "总仓");
        choose("总仓");
        click(order, R.id.id_all_goods_confirmbtn);
        assertEquals("请添加产品", toast());
        click(order, R.id.id_add_goods_layout);
        pick(order, "4");
        // 4 × 2.5 = 10 is shown with two decimals as 10.00元, but sent as 10.0.
        assertTrue(shows(order, "合计     10.00元") && shows(order, "4瓶 × 2.5元"));
        click(order, R.id.id_all_goods_confirmbtn);
        waitFor(() -> order.get().isFinishing());
        // A new order is saved with ordertype KCDDLX02, warehouse h1 and the picked product's
        // stockid k1.
        sent("SAVE_PURSH", "ordertype", "KCDDLX02", "houseid", "h1", "disamount", "10.0", "prods.0.stockid", "k1");
        back(order, purch);
        waitFor(() -> count("QUERY_PURSH_DETAIL") == 4);

        tap(purch, "订单编号     CG009");
        final ActivityController<PurshDetailActivity> shown = next(purch, PurshDetailActivity.class);
        waitFor(() -> shows(shown, "精华"));
        // Opening an existing order queries it by orderid o9 and the same ordertype.
        sent("QUERY_PURSH_INFO", "orderid", "o9", "ordertype", "KCDDLX02");
        // The opened order keeps the loaded text: disamount '40' shows as 40元 rather than 40.00元,
        // and goodsnum 16 at 2.5 shows as 16瓶 × 2.5元.
        assertTrue(shows(shown, "Acme") && shows(shown, "合计     40元") && shows(shown, "16瓶 × 2.5元"));
    }

    @Test
    public void stockTableFiltersByWarehouseExpiryNameAndStore() throws Exception {
        as("S1204", TILES);
        giveProducts();
        // The two products differ in expiry: 面霜's has long passed and 精华's is far ahead, which
        // decides the 已过期 filter below.
        data("QUERY_PURSHLIST_DETAIL", "[{'name':'面霜','productdate':'2019-01-01','expdate':'2020-01-01'},"
                + "{'name':'精华','productdate':'2024-01-01','expdate':'2099-01-01'}]");
        data("QUERY_PRUD_SALESSTATUS", "[]");
        ActivityController<StockActivity> stock = open(StockActivity.class);
        // Although TILES includes 领用单, this account is not shown that tile.
        assertFalse(shows(stock, "领用单"));
        tap(stock, "产品库存");
        final ActivityController<RepertActivity> repert = next(stock, RepertActivity.class);
        waitFor(() -> shows(repert, "面霜") && shows(repert, "精华"));
        // The table first loads for store s1.
        sent("QUERY_PURSHLIST_DETAIL", "storeid", "s1");

        click(repert, R.id.head_more);
        final Object filter = window();
        waitFor(() -> shows(filter, "所属仓库"));
        tap(filter, "所属仓库");
        tap(filter, "总仓");
        // Choosing a warehouse re-queries with houseid h1, and the wait also covers the loading
        // dialog closing before the next filter is opened.
        waitFor(() -> "h1".equals(asked("QUERY_PURSHLIST_DETAIL", "houseid")) && !repert.get().loading.isShowing());
        click(repert, R.id.head_more);
        tap(filter, "产品状态");
        // The expiry filter keeps only the expired 面霜.
        tap(filter, "已过期");
        assertTrue(shows(repert, "面霜"));
        assertFalse(shows(repert, "精华"));

        EditText search = repert.get().findViewById(R.id.id_custom_searchText);
        search.setText("精");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search sends its keyword as prodname.
        waitFor(() -> "精".equals(asked("QUERY_PURSHLIST_DETAIL", "prodname")));
        click(repert, R.id.stock_name);
        choose("East");
        waitFor(() -> "s2".equals(asked("QUERY_PURSHLIST_DETAIL", "storeid")));
        // After switching to store East (s2), the latest request carries neither prodname nor
        // houseid, so the store change drops the earlier search and warehouse.
        sent("QUERY_PURSHLIST_DETAIL", "prodname", null, "houseid", null);
    }

    @Test
    public void tilesNeedTheirPermissionAndReturnsNeedAWarehouseAndEnoughStock() throws Exception {
        as("S1205", "领用单");
        giveProducts();
        ActivityController<StockActivity> stock = open(StockActivity.class);
        tap(stock, "采购单");
        // Without the 采购单 tile, this toast appears and no screen is started.
        assertEquals("抱歉，收银不能使用此功能，请购买店务版或以上版本", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // flag 1 and this title open the form as a return.
        final ActivityController<AddGoodsActivity> add = open(AddGoodsActivity.class, "flag", "1", "title", "添加领用退货");
        receiver(add);
        click(add, R.id.id_add_goods_layout);
        pick(add, "12");
        // 12 is more than the 10 in stock, so the product is not added.
        assertFalse(shows(add, "面霜"));
        click(add, R.id.id_all_goods_confirmbtn);
        // A return needs a warehouse. The check comes after the receiver and before saving, and
        // leaves no loading dialog up.
        assertEquals("请输入收货仓库", toast());
        assertFalse(add.get().loading.isShowing());
        open(add, R.id.id_add_shku_typelayout, "总仓");
        choose("总仓");
        click(add, R.id.id_all_goods_confirmbtn);
        waitFor(() -> "h1".equals(asked("SAVE_USED_GOODS", "houseid")));
        // The saved return has nothing at prods.0, since the too-large amount was never added.
        sent("SAVE_USED_GOODS", "prods.0", null);
    }
}
