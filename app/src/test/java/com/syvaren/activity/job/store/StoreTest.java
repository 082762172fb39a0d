/*
 * Robolectric tests for store management reach it from two screens: the staff screen's 门店 entry
 * and the boss store home. STORES holds two stores; the list is expected to show type DMLX02 as 总店
 * and DMLX03 as 分店. The save and staff requests must send the stores' ids. Both tests save through
 * SAVE_STORE, then check that returning reloads QUERY_STORE.
 */
package com.syvaren.activity.job.store;

import static org.junit.Assert.assertEquals;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.activity.job.staff.StaffActivity;
import com.syvaren.activity.job.staff.StaffListActivity;
import com.syvaren.activity.job.staff.StoreListActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Stores: the boss's store list, changing a store, a store's staff, creating a store. */
public class StoreTest extends WorkbenchTestCase {

    static final String STORES = "[{'storeid':'s1','storename':'Main','type':'DMLX02','beautynum':3},"
            + "{'storeid':'s2','storename':'East','type':'DMLX03','beautynum':1}]";

    @Test
    public void bossRenamesAStoreAndOpensItsStaff() throws Exception {
        as("S1204");
        data("QUERY_STAFF_LIST", "[{'pinyin':'A','list':[{'beautid':8,'beautname':'Anna'}]}]");
        data("QUERY_STORE", STORES);
        data("SAVE_STORE", "''");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "门店"));
        tap(staff, "门店");
        final ActivityController<StoreListActivity> stores = next(staff, StoreListActivity.class);
        waitFor(() -> shows(stores, "East") && shows(stores, "分店") && shows(stores, "总店"));

        // Row 1 is East. Its modify button sits inside the row, so it is clicked on the list item
        // view rather than found by text.
        item(stores, R.id.id_xlistView, 1).findViewById(R.id.window_item_store_modify).performClick();
        final ActivityController<CreateStoreActivity> edit = next(stores, CreateStoreActivity.class);
        assertEquals("修改门店", text(edit, R.id.head_title));
        // Edit mode opens with the current type shown as 分店.
        assertEquals("分店", text(edit, R.id.id_create_store_type));
        // Leading and trailing spaces are typed here, and the request must carry the trimmed East
        // Side.
        type(edit, R.id.id_create_store_name, " East Side ");
        click(edit, R.id.id_create_store_type_layout);
        choose("加盟店");
        click(edit, R.id.id_create_store_confirm);
        waitFor(() -> edit.get().isFinishing());
        // 加盟店 sends DMLX04, and the edited store's id s2 is sent along.
        sent("SAVE_STORE", "storename", "East Side", "type", "DMLX04", "storeid", "s2");
        assertEquals("修改成功", toast());
        back(edit, stores);
        waitFor(() -> count("QUERY_STORE") == 2);

        // This reply replaces the staff reply before a store's staff is opened; it is a flat list,
        // not grouped by pinyin.
        data("QUERY_STAFF_LIST", "[{'beautid':8,'beautname':'Anna','positionname':'店长'}]");
        tap(stores, "Main");
        final ActivityController<StaffListActivity> list = next(stores, StaffListActivity.class);
        waitFor(() -> shows(list, "Anna") && shows(list, "店长"));
        assertEquals("Main", text(list, R.id.head_title));
        // A store's staff is asked for by storeid, with queryManager and queryPinyin both N.
        sent("QUERY_STAFF_LIST", "storeid", "s1", "queryManager", "N", "queryPinyin", "N");

        click(stores, R.id.navBack);
        back(stores, staff);
        // The loads are the staff screen's first, the store's staff list, and the reload on
        // return, hence 3.
        waitFor(() -> count("QUERY_STAFF_LIST") == 3);
    }

    @Test
    public void bossCreatesAStoreOnTheStoreHome() throws Exception {
        as("S1204");
        data("QUERY_STORE", STORES);
        data("SAVE_STORE", "''");
        final ActivityController<BossStoreActivity> home = open(BossStoreActivity.class);
        // 3人 comes from Main's beautynum 3.
        waitFor(() -> shows(home, "East") && shows(home, "3人"));
        tap(home, "创建门店");
        final ActivityController<CreateStoreActivity> create = next(home, CreateStoreActivity.class);
        assertEquals("创建门店", text(create, R.id.head_title));
        click(create, R.id.id_create_store_confirm);
        // Validation order is name first, then type.
        assertEquals("请填写门店名称", toast());
        type(create, R.id.id_create_store_name, "West");
        click(create, R.id.id_create_store_confirm);
        assertEquals("请选择门店类型", toast());
        click(create, R.id.id_create_store_type_layout);
        choose("分店");
        click(create, R.id.id_create_store_confirm);
        waitFor(() -> create.get().isFinishing());
        // A new store is sent with no storeid, and 分店 sends DMLX03.
        sent("SAVE_STORE", "storename", "West", "type", "DMLX03", "storeid", null);
        assertEquals("创建成功", toast());
        back(create, home);
        waitFor(() -> count("QUERY_STORE") == 2);
    }
}
