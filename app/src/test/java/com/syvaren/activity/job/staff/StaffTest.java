package com.syvaren.activity.job.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.PopupWindow;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;
import com.syvaren.activity.job.WorkbenchTestCase;
import com.syvaren.apputil.AppHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Staff: the staff list, adding, changing and removing staff, joining requests and groups. */
public class StaffTest extends WorkbenchTestCase {

    static final String STAFF = "[{\"pinyin\":\"A\",\"list\":[{\"beautid\":8,\"beautname\":\"Anna\",\"position\":\"MRZW02\","
            + "\"positionname\":\"店长\"}]},{\"pinyin\":\"B\",\"list\":[{\"beautid\":9,\"beautname\":\"Ben\",\"position\":\"MRZW13\","
            + "\"positionname\":\"美容师\",\"status\":2}]}]";
    static final String POSITIONS = "[{\"id\":\"MRZW02\",\"name\":\"店长\"},{\"id\":\"MRZW13\",\"name\":\"美容师\"},"
            + "{\"id\":\"MRZW05\",\"name\":\"前台\"}]";

    /** The phone's contacts, as the contacts provider gives them. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {"Dora", "dora", 1, "+86 138-0000-0001"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    static PopupWindow window() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void bossAddsAStaffMemberFromTheContacts() throws Exception {
        as("S1204");
        give("QUERY_STAFF_LIST.json", STAFF);
        give("QUERY_GROUP.json", "[{\"groupid\":3,\"groupname\":\"A组\"}]");
        give("QUERY_POSITION.json", POSITIONS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Anna") && shows(staff, "门店") && shows(staff, "管理层"));
        assertEquals("Y", backend.last("QUERY_STAFF_LIST").datamap.get("queryPinyin").asText());

        click(staff, R.id.head_more);
        final ActivityController<AddStaffActivity> add = next(staff, AddStaffActivity.class);
        click(add, R.id.id_addStaff_confirm);
        assertEquals("请选择职务", toast());
        click(add, R.id.id_addStaff_position_layout);
        waitFor(() -> offered("店长"));
        choose("店长");
        click(add, R.id.id_addStaff_contacts);
        tap(window(), "Dora");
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
        give("ADD_STAFF_INFO.json", "\"\"");
        click(add, R.id.id_addStaff_confirm);
        waitFor(() -> add.get().isFinishing());
        JsonNode sent = backend.last("ADD_STAFF_INFO").datamap;
        assertEquals("Dora", sent.get("beautname").asText());
        assertEquals("8613800000001", sent.get("mobile").asText());
        assertEquals("A07", sent.get("jobno").asText());
        assertEquals("MRZW02", sent.get("position").asText());
        assertEquals("s2", sent.get("storeid").asText());
        assertEquals("1", sent.get("sex").asText());
        assertEquals("3", sent.get("groupid").asText());
        assertEquals("0", sent.get("isappointment").asText());
        assertEquals(AppHelper.passwordEncode("123456"), sent.get("upassword").asText());
        assertEquals("创建成功！", toast());
        back(add, staff);
        waitFor(() -> count("QUERY_STAFF_LIST") == 2);
    }

    @Test
    public void bossMovesAStaffMemberToAnotherPositionAndStores() throws Exception {
        as("S1204");
        give("QUERY_STAFF_LIST.json", STAFF);
        give("QUERY_GROUP.json", "[]");
        give("QUERY_STAFF_INFO.json", "{\"beautname\":\"Anna\",\"jobno\":\"A01\",\"position\":\"MRZW02\",\"storeid\":\"s1\","
                + "\"storename\":\"Main\",\"onduty\":9.0,\"offduty\":18.5,\"positionList\":" + POSITIONS
                + ",\"positionAllList\":" + POSITIONS + "}");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Anna"));
        tap(staff, "Anna");
        final ActivityController<StaffInfoActivity> info = next(staff, StaffInfoActivity.class);
        waitFor(() -> shows(info, "店长") && shows(info, "18:30"));
        assertEquals("8", backend.last("QUERY_STAFF_INFO").datamap.get("beautid").asText());

        click(info, R.id.id_staffInfo_position_layout);
        final ActivityController<ModifyStaffInfoAcivity> modify = next(info, ModifyStaffInfoAcivity.class);
        assertEquals("店长", text(modify, R.id.id_addStaff_position_ex));
        click(modify, R.id.id_addStaff_position_layout);
        choose("美容师");
        click(modify, R.id.id_addStaff_confirm);
        assertEquals("请选择门店", toast());
        click(modify, R.id.id_addStaff_storeid_layout);
        tap(window(), "Main");
        tap(window(), "East");
        click(window(), R.id.window_store_confirm);
        assertEquals("Main,East", text(modify, R.id.id_addStaff_storeid));
        give("MODIFY_STAFF_INFO.json", "\"\"");
        click(modify, R.id.id_addStaff_confirm);
        back(modify, info);
        waitFor(() -> count("QUERY_STAFF_INFO") == 2);
        JsonNode sent = backend.last("MODIFY_STAFF_INFO").datamap;
        assertEquals("MRZW13", sent.get("position").asText());
        assertEquals("s1,s2", sent.get("storeid").asText());
        assertEquals("1", sent.get("isappointment").asText());
        assertEquals("A01", sent.get("jobno").asText());

        click(info, R.id.navBack);
        back(info, staff);
        waitFor(() -> count("QUERY_STAFF_LIST") == 2);
    }

    @Test
    public void bossAgreesToAJoiningRequestAndRemovesAStaffMember() throws Exception {
        as("S1204");
        give("QUERY_STAFF_LIST.json", STAFF);
        give("AGREE_JOIN.json", "\"\"");
        give("DELETE_STAFF_INFO.json", "\"\"");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "Ben"));
        tap(staff, "agree");
        tap(window(), "East");
        click(window(), R.id.window_store_confirm);
        waitFor(() -> "接受成功".equals(toast()));
        assertEquals("9", backend.last("AGREE_JOIN").datamap.get("beautid").asText());
        assertEquals("s2", backend.last("AGREE_JOIN").datamap.get("storeid").asText());

        press(staff, "Anna");
        choose("删除");
        waitFor(() -> backend.last("DELETE_STAFF_INFO") != null && count("QUERY_STAFF_LIST") == 3);
        assertEquals("8", backend.last("DELETE_STAFF_INFO").datamap.get("beautid").asText());
    }

    @Test
    public void managerMakesAGroupAndListsItsStaff() throws Exception {
        as("S1205");
        give("QUERY_STAFF_LIST.json", STAFF);
        give("QUERY_GROUP.json", "[{\"groupid\":3,\"groupname\":\"A组\"}]");
        final ActivityController<StaffActivity> staff = open(StaffActivity.class);
        waitFor(() -> shows(staff, "分组"));
        assertFalse(shows(staff, "门店"));
        type(staff, R.id.id_staff_searchText, "Be");
        assertTrue(shows(staff, "Ben"));
        assertFalse(shows(staff, "Anna"));

        tap(staff, "分组");
        final ActivityController<StaffGroupListActivity> groups = next(staff, StaffGroupListActivity.class);
        waitFor(() -> shows(groups, "A组"));
        tap(groups, "添加");
        ActivityController<StaffGroupInfoActivity> create = next(groups, StaffGroupInfoActivity.class);
        click(create, R.id.confirm);
        assertEquals("请填写分组名称", toast());
        type(create, R.id.ground_name, "B组");
        give("QUERY_CREATE.json", "\"\"");
        click(create, R.id.confirm);
        waitFor(() -> create.get().isFinishing());
        assertEquals("B组", backend.last("QUERY_CREATE").datamap.get("groupname").asText());
        back(create, groups);
        waitFor(() -> count("QUERY_GROUP") == 2);

        tap(groups, "A组");
        back(groups, staff);
        waitFor(() -> backend.last("QUERY_STAFF_LIST").datamap.has("groupid"));
        assertEquals("3", backend.last("QUERY_STAFF_LIST").datamap.get("groupid").asText());
        assertEquals("A组", text(staff, R.id.head_title));
    }
}
