/*
 * Robolectric tests for the staff screens cover the pinyin-grouped staff list, adding a member
 * picked from the phone's contacts, and editing position and stores. They also cover agreeing to
 * joining requests, deleting, and creating and opening groups. STAFF holds Anna under A and Ben
 * under B, and Ben's status 2 row is the one whose agree control the tests tap. Contacts answers
 * the contacts authority with one fixed person. Tests set replies with data, act on views, then
 * check request fields with sent and reload counts with count.
 */
package com.syvaren.activity.job.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.apputil.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Staff: the staff list, adding, changing and removing staff, joining requests and groups. */
public class StaffTest extends WorkbenchTestCase {

    /**
     * Anna is beautid 8 and Ben is beautid 9; these ids are what DELETE_STAFF_INFO,
     * QUERY_STAFF_INFO and AGREE_JOIN are expected to send.
     */
    static final String STAFF = "[{'pinyin':'A','list':[{'beautid':8,'beautname':'Anna','position':'MRZW02','positionname':'店长'}]},"
            + "{'pinyin':'B','list':[{'beautid':9,'beautname':'Ben','position':'MRZW13','positionname':'美容师','status':2}]}]";
    /**
     * Position ids are paired with their names, and choosing a name in a form must send its id,
     * e.g. 店长 sends MRZW02 and 美容师 sends MRZW13.
     */
    static final String POSITIONS = "[{'id':'MRZW02','name':'店长'},{'id':'MRZW13','name':'美容师'},{'id':'MRZW05','name':'前台'}]";

    /** The phone's contacts, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        /**
         * The uri, selection and order are ignored, and the same single row always comes back.
         * MatrixCursor.addRow throws IllegalArgumentException when the value count differs from
         * the column count. The query made by the contacts window must therefore ask for exactly
         * four columns, and the four values are matched to them by position.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // The phone keeps its +86 prefix, spaces and dashes, yet the add form later shows
            // 8613800000001, so only the digits are kept.
            cursor.addRow(new Object[] {"Dora", "dora", 1, "+86 138-0000-0001"});
            return cursor;
        }

        // the rest of a provider, which the contacts window does not use
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void bossAddsAStaffMemberFromTheContacts() throws Exception {
        as("S1204");
        data("QUERY_STAFF_LIST", STAFF);
        data("QUERY_GROUP", "[{'groupid':3,'groupname':'A组'}]");
        data("QUERY_POSITION", POSITIONS);
        // Registering under ContactsContract.AUTHORITY makes the contact picker's query reach
        // Contacts instead of a real provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        // This account sees the 门店 and 管理层 entries; the group test's account sees 分组 and no 门店.
        waitFor(() -> shows(staff, "Anna") && shows(staff, "门店") && shows(staff, "管理层"));
        sent("QUERY_STAFF_LIST", "queryPinyin", "Y");

        click(staff, R.id.head_more);
        final ActivityController<AddStaffActivity> add = next(staff, AddStaffActivity.class);
        // Validation runs in a fixed order: with nothing filled in, the position is reported; once
        // a position is chosen and a contact picked, the store is reported.
        click(add, R.id.id_addStaff_confirm);
        assertEquals("请选择职务", toast());
        click(add, R.id.id_addStaff_position_layout);
        waitFor(() -> offered("店长"));
        choose("店长");
        click(add, R.id.id_addStaff_contacts);
        tap(window(), "Dora");
        // Picking Dora fills the login name from her number reduced to digits.
        assertEquals("8613800000001", text(add, R.id.id_addStaff_loginname));
        click(add, R.id.id_addStaff_confirm);
        assertEquals("请选择门店", toast());
        click(add, R.id.id_addStaff_storeid_layout);
        tap(window(), "East");
        assertEquals("East", text(add, R.id.id_addStaff_storeid));
        click(add, R.id.id_addStaff_sex_layout);
        choose("男");
        click(add, R.id.id_addStaff_group_layout);
        choose("A组");
        type(add, R.id.id_addStaff_jobno, "A07");
        data("ADD_STAFF_INFO", "''");
        click(add, R.id.id_addStaff_confirm);
        waitFor(() -> add.get().isFinishing());
        // The expected request holds the contact's name, the digits-only phone, and the ids chosen
        // for position, store and group. It also holds sex 1 for 男, isappointment 0 for 店长, and a
        // password of AppHelper.passwordEncode applied to 123456, which no field of the form asked
        // for.
        sent("ADD_STAFF_INFO", "beautname", "Dora", "mobile", "8613800000001", "jobno", "A07", "position", "MRZW02",
                "storeid", "s2", "sex", "1", "groupid", "3", "isappointment", "0", "upassword", AppHelper.passwordEncode("123456"));
        assertEquals("创建成功！", toast());
        back(add, staff);
        // Returning to the list reloads it once, making two loads in all.
        waitFor(() -> count("QUERY_STAFF_LIST") == 2);
    }

    @Test
    public void bossMovesAStaffMemberToAnotherPositionAndStores() throws Exception {
        as("S1204");
        data("QUERY_STAFF_LIST", STAFF);
        data("QUERY_GROUP", "[]");
        // offduty 18.5 is hours as a number, and the info screen must show it as 18:30.
        data("QUERY_STAFF_INFO", "{'beautname':'Anna','jobno':'A01','position':'MRZW02','storeid':'s1','offduty':18.5,"
                + "'positionList':" + POSITIONS + ",'positionAllList':" + POSITIONS + "}");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Anna"));
        tap(staff, "Anna");
        final ActivityController<StaffInfoActivity> info = next(staff, StaffInfoActivity.class);
        waitFor(() -> shows(info, "店长") && shows(info, "18:30"));
        // The tapped row's beautid 8 is what the detail query sends.
        sent("QUERY_STAFF_INFO", "beautid", "8");

        click(info, R.id.id_staffInfo_position_layout);
        final ActivityController<ModifyStaffInfoAcivity> modify = next(info, ModifyStaffInfoAcivity.class);
        assertEquals("店长", text(modify, R.id.id_addStaff_position_ex));
        click(modify, R.id.id_addStaff_position_layout);
        choose("美容师");
        click(modify, R.id.id_addStaff_confirm);
        // After the position change, confirming without a store is refused with 请选择门店.
        assertEquals("请选择门店", toast());
        click(modify, R.id.id_addStaff_storeid_layout);
        tap(window(), "Main");
        tap(window(), "East");
        // The store window allows several choices; its confirm shows the names joined as Main,East
        // and sends the ids s1,s2.
        click(window(), R.id.window_store_confirm);
        assertEquals("Main,East", text(modify, R.id.id_addStaff_storeid));
        data("MODIFY_STAFF_INFO", "''");
        click(modify, R.id.id_addStaff_confirm);
        back(modify, info);
        // Back on the info screen, the detail is queried again, so two detail loads in all.
        waitFor(() -> count("QUERY_STAFF_INFO") == 2);
        // 美容师 sends MRZW13 with isappointment 1, unlike the 0 sent for 店长 when adding; jobno A01
        // is carried over from the loaded detail.
        sent("MODIFY_STAFF_INFO", "position", "MRZW13", "storeid", "s1,s2", "isappointment", "1", "jobno", "A01");

        click(info, R.id.navBack);
        back(info, staff);
        // Leaving the info screen through navBack makes the staff list load a second time.
        waitFor(() -> count("QUERY_STAFF_LIST") == 2);
    }

    @Test
    public void bossAgreesToAJoiningRequestAndRemovesAStaffMember() throws Exception {
        as("S1204");
        data("QUERY_STAFF_LIST", STAFF);
        data("AGREE_JOIN", "''");
        data("DELETE_STAFF_INFO", "''");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Ben"));
        // The only agree control belongs to Ben's status 2 row, and a store must be chosen in the
        // window before the request goes out.
        tap(staff, "agree");
        tap(window(), "East");
        click(window(), R.id.window_store_confirm);
        waitFor(() -> "接受成功".equals(toast()));
        sent("AGREE_JOIN", "beautid", "9", "storeid", "s2");

        // A long press on a row opens its menu with 删除.
        press(staff, "Anna");
        choose("删除");
        // List loads are the first one, the one after agreeing and the one after deleting, hence
        // 3.
        waitFor(() -> backend.last("DELETE_STAFF_INFO") != null && count("QUERY_STAFF_LIST") == 3);
        sent("DELETE_STAFF_INFO", "beautid", "8");
    }

    @Test
    public void theNextJoiningRequestIsAgreedForItsOwnMember() throws Exception {
        as("S1204");
        data("QUERY_STAFF_LIST", STAFF);
        data("AGREE_JOIN", "''");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Ben"));
        tap(staff, "agree");
        tap(window(), "East");
        // This reply is swapped in before confirming, so the reload after the first agreement
        // shows Bea as the pending member.
        data("QUERY_STAFF_LIST", "[{'pinyin':'B','list':[{'beautid':9,'beautname':'Ben','position':'MRZW13','positionname':'美容师'},"
                + "{'beautid':10,'beautname':'Bea','position':'MRZW02','positionname':'店长','status':2}]}]");
        click(window(), R.id.window_store_confirm);
        waitFor(() -> shows(staff, "Bea"));
        sent("AGREE_JOIN", "beautid", "9");

        tap(staff, "agree");
        tap(window(), "Main");
        waitFor(() -> count("AGREE_JOIN") == 2);
        // The second agreement must carry Bea's id 10 and the newly chosen Main as s1, not Ben's 9
        // or the East chosen before.
        sent("AGREE_JOIN", "beautid", "10", "storeid", "s1");
    }

    @Test
    public void managerMakesAGroupAndListsItsStaff() throws Exception {
        as("S1205");
        data("QUERY_STAFF_LIST", STAFF);
        data("QUERY_GROUP", "[{'groupid':3,'groupname':'A组'}]");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "分组"));
        // This account gets 分组 but no 门店 entry.
        assertFalse(shows(staff, "门店"));
        // Typing Be filters the list at once, with no wait: Ben stays and Anna goes.
        type(staff, R.id.id_staff_searchText, "Be");
        assertTrue(shows(staff, "Ben"));
        assertFalse(shows(staff, "Anna"));

        tap(staff, "分组");
        final ActivityController<StaffGroupListActivity> groups = next(staff, StaffGroupListActivity.class);
        waitFor(() -> shows(groups, "A组"));
        tap(groups, "添加");
        ActivityController<StaffGroupInfoActivity> create = next(groups, StaffGroupInfoActivity.class);
        click(create, R.id.confirm);
        // An empty group name is refused with a toast, and the name is typed only afterwards.
        assertEquals("请填写分组名称", toast());
        type(create, R.id.ground_name, "B组");
        data("QUERY_CREATE", "''");
        click(create, R.id.confirm);
        waitFor(() -> create.get().isFinishing());
        sent("QUERY_CREATE", "groupname", "B组");
        back(create, groups);
        // Coming back from creating B组 reloads the groups, bringing QUERY_GROUP requests to 3.
        waitFor(() -> count("QUERY_GROUP") == 3);

        tap(groups, "A组");
        back(groups, staff);
        // Tapping a group makes the staff screen reload filtered by groupid 3 and put the group
        // name in its title.
        waitFor(() -> "3".equals(asked("QUERY_STAFF_LIST", "groupid")));
        assertEquals("A组", text(staff, R.id.head_title));
    }
}
