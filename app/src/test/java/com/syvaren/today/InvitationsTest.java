/*
 * Runs the invitation screens under Robolectric with a consultant login and canned replies. The
 * first test reads the day's invitation list, deletes an entry by long press, steps to the next
 * day, picks a customer, fills a greeting from a template and saves an invitation for that day.
 * The second opens the due return-visit tasks, sends one by SMS, and checks that the save and
 * task-update requests carry the task's fields; it then checks the empty-task view. The third
 * saves a new greeting template, deletes one from the list, and checks that the groups are queried
 * again on return.
 */
package com.syvaren.today;

import static com.syvaren.Screens.count;
import static com.syvaren.Screens.sent;
import static com.syvaren.Screens.returnTo;
import static com.syvaren.Screens.text;
import static com.syvaren.Screens.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.syvaren.AppTestCase;
import com.syvaren.R;
import com.syvaren.activity.today.InviteActivity;
import com.syvaren.activity.today.InviteNextActivity;
import com.syvaren.activity.today.SelectCustomActivity;
import com.syvaren.activity.today.birthday.BirthdayMessageActivity;
import com.syvaren.activity.today.birthday.MessageListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invitations and return visits per day, and the greetings written for them with their templates. */
public class InvitationsTest extends AppTestCase {

    /**
     * One return-visit task. Its mobile, custid, storeid and detailid reappear in the SMS intent
     * and in the save and update requests of the second test.
     */
    static final String TASKS = "[{\"name\":\"李娜\",\"mobile\":\"13800000000\",\"custid\":\"32\",\"suggest\":\"注意补水\","
            + "\"content\":\"深层清洁\",\"detailid\":\"t9\",\"storeid\":\"s1\"}]";

    @Test
    public void consultantInvitesACustomerForTheDay() throws Exception {
        loggedIn(user("S1206"));
        // The row shows contactorname and content joined by a colon and two spaces, and sendType 1
        // is shown as 短信邀约.
        give("QUERY_INVITE_LIST.json", "[{\"cid\":11,\"custid\":31,\"custname\":\"王丽\",\"contactorname\":\"Mia\",\"contactor\":7,"
                + "\"contactdate\":\"2024-03-05 10:30\",\"content\":\"周六护理\",\"typename\":\"邀约\",\"sendType\":1,"
                + "\"support\":2,\"comment\":0,\"issupport\":\"N\"}]");
        give("QUERY_INVITE_INFO.json", TASKS);
        give("DELETE_INVITE.json", "{}");
        give("QUERY_CUSTOM_LIST.json", "[{\"custid\":31,\"name\":\"王丽\",\"accountno\":\"A001\",\"mobile\":\"13900000000\",\"pinyin\":\"W\",\"count\":1}]");
        give("QUERY_MESSAGE.json", "[{\"type\":1,\"value\":\"3\",\"typename\":\"节日问候\"}]");
        give("QUERY_MESSAGE_LIST.json", "[{\"mid\":5,\"content\":\"周末店庆\",\"type\":0}]");
        give("SAVE_INVITE.json", "{}");
        InviteActivity invites = Robolectric.buildActivity(InviteActivity.class).setup().get();
        ListView list = invites.findViewById(R.id.id_invite_listView);
        // Both the list and the task info are requested on load. Waiting for both keeps later
        // request checks from racing them.
        waitFor(() -> list.getAdapter().getCount() == 1 && backend.last("QUERY_INVITE_INFO") != null);
        String today = sent("QUERY_INVITE_LIST", "contactdate");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mia:  周六护理", text(row, R.id.id_invite_content));
        assertEquals("短信邀约", text(row, R.id.id_invite_typename));

        // The row must be laid out as a real child before performLongClick can be called on it.
        waitFor(() -> list.getChildCount() == 1);
        // Deleting reloads the list, so the count of list requests taken before the long press
        // shows when that reload has happened.
        final long lists = count("QUERY_INVITE_LIST");
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> count("QUERY_INVITE_LIST") > lists);
        assertEquals("11", sent("DELETE_INVITE", "cid"));

        // The next day is computed from the date the screen sent, and the wait ends once the list
        // request carries it.
        invites.findViewById(R.id.id_invite_next).performClick();
        String tomorrow = java.time.LocalDate.parse(today).plusDays(1).toString();
        waitFor(() -> tomorrow.equals(sent("QUERY_INVITE_LIST", "contactdate")));
        started();

        invites.findViewById(R.id.head_more).performClick();
        // The customer picker receives tomorrow as sendtime. The test builds SelectCustomActivity
        // itself from that intent.
        Intent pickCustomer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(tomorrow, pickCustomer.getStringExtra("sendtime"));
        ActivityController<SelectCustomActivity> select = Robolectric.buildActivity(SelectCustomActivity.class, pickCustomer).setup();
        ExpandableListView customers = select.get().findViewById(R.id.id_custom_expandableListView);
        waitFor(() -> customers.getExpandableListAdapter().getGroupCount() == 1);
        customers.getExpandableListAdapter().getChildView(0, 0, true, null, customers).performClick();
        BirthdayMessageActivity message = (BirthdayMessageActivity) startNext();
        ListView groups = message.findViewById(R.id.id_birthday_message_listView);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        // Invitation greeting groups are requested with module 2.
        assertEquals("2", sent("QUERY_MESSAGE", "module"));

        message.findViewById(R.id.id_birthday_save).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        View group = groups.getAdapter().getView(0, null, groups);
        // The group title is the typename followed by its value in parentheses.
        assertEquals("节日问候(3)", text(group, R.id.item_birthday_message_text));
        group.performClick();
        MessageListActivity templates = (MessageListActivity) startNext();
        ListView templateList = templates.findViewById(R.id.id_listView);
        waitFor(() -> templateList.getAdapter().getCount() == 1);
        assertEquals("2", sent("QUERY_MESSAGE_LIST", "module"));
        // The template list request carries the invite module 2 and the group's type 1.
        assertEquals("1", sent("QUERY_MESSAGE_LIST", "type"));
        templateList.getAdapter().getView(0, null, templateList).performClick();
        returnTo(message, templates);
        assertEquals("周末店庆", ((EditText) message.findViewById(R.id.id_birthday_message_editText)).getText().toString());

        // Saving from this path sends type 0 and sendType 0, with tomorrow as the contact date.
        message.findViewById(R.id.id_birthday_save).performClick();
        waitFor(message::isFinishing);
        assertEquals("0", sent("SAVE_INVITE", "type"));
        assertEquals("31", sent("SAVE_INVITE", "custid"));
        assertEquals("0", sent("SAVE_INVITE", "sendType"));
        assertEquals("周末店庆", sent("SAVE_INVITE", "content"));
        assertEquals(tomorrow, sent("SAVE_INVITE", "contactdate"));
        assertEquals("邀约成功！", ShadowToast.getTextOfLatestToast());
        // After the greeting has been saved, the picker finishes when it resumes.
        select.pause().resume();
        assertTrue(select.get().isFinishing());
    }

    @Test
    public void returnVisitTaskIsDoneBySms() throws Exception {
        loggedIn(user("S1206"));
        // The invitation list is empty, but because tasks are due, the invite_list button's
        // background is the invite_in drawable. The test waits for that resource before clicking.
        give("QUERY_INVITE_LIST.json", "[]");
        give("QUERY_INVITE_INFO.json", TASKS);
        give("SAVE_INVITE.json", "{}");
        give("QUERY_INVITE_UPDATE.json", "{}");
        InviteActivity invites = Robolectric.buildActivity(InviteActivity.class).setup().get();
        View tasksDue = invites.findViewById(R.id.invite_list);
        waitFor(() -> tasksDue.getBackground() != null && shadowOf(tasksDue.getBackground()).getCreatedFromResId() == R.drawable.invite_in);
        started();
        tasksDue.performClick();
        InviteNextActivity tasks = (InviteNextActivity) startNext();
        ListView list = tasks.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        // The task row shows the customer's name and the suggest text, not content.
        assertEquals("客户：李娜", text(row, R.id.custor));
        assertEquals("内容：注意补水", text(row, R.id.invite_text));
        row.findViewById(R.id.go_invite).performClick();
        BirthdayMessageActivity message = (BirthdayMessageActivity) startNext();
        assertEquals(View.VISIBLE, message.findViewById(R.id.text_invite).getVisibility());
        ((EditText) message.findViewById(R.id.id_birthday_message_editText)).setText("记得补水");

        // Send starts ACTION_SENDTO to smsto:<task mobile> with the typed text as sms_body. It
        // then saves type 1, sendType 1 and the task's custid and storeid, and marks the task done
        // by detailid.
        message.findViewById(R.id.id_birthday_message_send).performClick();
        Intent sms = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000000", sms.getDataString());
        assertEquals("记得补水", sms.getStringExtra("sms_body"));
        waitFor(message::isFinishing);
        assertEquals("1", sent("SAVE_INVITE", "type"));
        assertEquals("1", sent("SAVE_INVITE", "sendType"));
        assertEquals("32", sent("SAVE_INVITE", "custid"));
        assertEquals("s1", sent("SAVE_INVITE", "storeid"));
        assertEquals("t9", sent("QUERY_INVITE_UPDATE", "detailid"));

        // A literal null body produces an empty task list, with the no-task text shown.
        give("QUERY_INVITE_INFO.json", "null");
        started();
        tasksDue.performClick();
        InviteNextActivity none = (InviteNextActivity) startNext();
        ListView noTasks = none.findViewById(R.id.listview);
        waitFor(() -> noTasks.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.text).getVisibility());
    }

    @Test
    public void greetingTemplatesAreKeptAndPruned() throws Exception {
        loggedIn(user("S1206"));
        // A single group of type 3. The templates opened from it are requested with that type.
        give("QUERY_MESSAGE.json", "[{\"type\":3,\"value\":\"2\",\"typename\":\"我的模板\"}]");
        give("QUERY_MESSAGE_LIST.json", "[{\"mid\":6,\"content\":\"想您了\",\"type\":1}]");
        give("DELETE_MESSAGE.json", "{}");
        give("SAVE_MESSAGE.json", "{}");
        // Built directly with a title and customer extras. In this case the groups are requested
        // with module 0.
        BirthdayMessageActivity message = Robolectric.buildActivity(BirthdayMessageActivity.class, new Intent()
                .putExtra("title", "回访").putExtra("custid", "31").putExtra("mobile", "13900000000")).setup().get();
        ListView groups = message.findViewById(R.id.id_birthday_message_listView);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals("0", sent("QUERY_MESSAGE", "module"));
        // Send is enabled and the wechat button is disabled on this screen.
        assertTrue(message.findViewById(R.id.id_birthday_message_send).isEnabled());
        assertFalse(message.findViewById(R.id.id_birthday_message_wechat).isEnabled());

        message.findViewById(R.id.id_birthday_message_save).performClick();
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) message.findViewById(R.id.id_birthday_message_editText)).setText("换季补水");
        // A non-empty text is saved as a template under module 0, and a success toast follows.
        message.findViewById(R.id.id_birthday_message_save).performClick();
        waitFor(() -> backend.last("SAVE_MESSAGE") != null && "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", sent("SAVE_MESSAGE", "module"));
        assertEquals("换季补水", sent("SAVE_MESSAGE", "content"));

        groups.getAdapter().getView(0, null, groups).performClick();
        MessageListActivity templates = (MessageListActivity) startNext();
        ListView list = templates.findViewById(R.id.id_listView);
        // The template row must be a laid-out child before it can be long-pressed.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("3", sent("QUERY_MESSAGE_LIST", "type"));
        list.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Deleting sends the template's mid and shows a toast.
        waitFor(() -> backend.last("DELETE_MESSAGE") != null && "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6", sent("DELETE_MESSAGE", "mid"));
        templates.findViewById(R.id.navBack).performClick();
        // Returning after navBack triggers a fresh group query, which the count taken here
        // detects.
        long before = count("QUERY_MESSAGE");
        returnTo(message, templates);
        waitFor(() -> count("QUERY_MESSAGE") > before);
    }

}
