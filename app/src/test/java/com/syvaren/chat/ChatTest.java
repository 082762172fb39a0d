/*
 * Drives the messages tab of BeauticianMainActivity against canned backend responses and checks
 * how pulled messages become one row per chat with unread counts. The first test follows the login
 * and the message pull, then clicks a row and checks the started chat intent. The second drives
 * edit mode. There, ticked rows are marked read or deleted, both on the server and in the local
 * ShopContent store. Both tests wait for the user request and call runService before expecting the
 * list to hold two rows.
 */
package com.syvaren.chat;

import static com.syvaren.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.BeauticianMainActivity;
import com.syvaren.fragment.ChatFragment;
import com.syvaren.help.contract.ShopContent;
import com.jauker.widget.BadgeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.backend.Backend;

/** The messages tab: conversations from the local store, unread counts, the pull on UpEvent, edit mode. */
public class ChatTest extends ShopTestCase {

    /**
     * Three messages across two chats. Chat c1 has two text messages from one customer, and c2 has
     * one type-2 message whose content is an image address, so the tab should show two rows and an
     * unread total of three.
     */
    static final String MESSAGES = "{\"content\":["
            + msg("m1", "c1", "cust1", "小红", "2024-05-01 10:00:00", 0, "你好") + ","
            + msg("m2", "c1", "cust1", "小红", "2024-05-01 10:01:00", 0, "在吗") + ","
            + msg("m3", "c2", "cust2", "小蓝", "2024-05-01 09:00:00", 2, "http://127.0.0.1/a.jpg") + "]}";

    @Test
    public void theMessagesTabListsTheConversationsPulledAndOpensOne() throws Exception {
        shopLogin("m1");
        give("shop/api/message/list.json", MESSAGES);
        final BeauticianMainActivity main = launch(BeauticianMainActivity.class);
        waitFor(() -> first("/shop/api/user") != null);
        // The login the tab performs must send appId app-1 in its JSON body.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/shop/api/login") && r.body.contains("\"appId\":\"app-1\"")));
        runService();
        final View chat = view(main, ChatFragment.class);
        final ListView list = chat.findViewById(R.id.listView);
        // Two rows, not three, because the pulled messages are grouped by chatId.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The badge on the tab button counts every unread message: 2 in c1 plus 1 in c2 gives 3.
        assertEquals(3, ((BadgeView) main.findViewById(R.id.id_beautician_main_item_custom).findViewById(R.id.badgeView)).getBadgeCount());
        Backend.Request pull = first("/shop/api/message/list");
        // The Bearer prefix is added on both sides, so only the pull's token itself is compared
        // with at-1; the pull also sends count 50 as a form field.
        assertEquals("Bearer at-1", "Bearer " + pull.token);
        assertEquals("50", pull.fields.get("count"));

        main.findViewById(R.id.id_beautician_main_item_custom).performClick();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", text(row, R.id.title));
        // Row 0 is c1. Its counter shows both unread messages, and its preview is the later
        // message, m2, with a leading space.
        assertEquals("[ 2 ]", text(row, R.id.numCount));
        assertEquals(" 在吗", text(row, R.id.titleContents));
        // Row 1 is c2, whose type-2 message is previewed by a fixed image label rather than by its
        // address.
        assertEquals(" [图片]", text(list.getAdapter().getView(1, null, list), R.id.titleContents));

        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The started intent carries c1's chat id, the customer's nick name and user name, and the
        // tab's name as the activity extra.
        assertEquals("c1", open.getStringExtra("chatId"));
        assertEquals("小红", open.getStringExtra("fromUserNickName"));
        assertEquals("cust1", open.getStringExtra("fromUserName"));
        assertEquals("ChatFragment", open.getStringExtra("activity"));
    }

    @Test
    public void editModeMarksAConversationReadAndDeletesOne() throws Exception {
        SPApplication app = shopLogin("m1");
        give("shop/api/message/list.json", MESSAGES);
        give("shop/api/message/read.json", "{\"value\":0}");
        give("shop/api/message/delete.json", "{\"value\":0}");
        BeauticianMainActivity main = launch(BeauticianMainActivity.class);
        waitFor(() -> first("/shop/api/user") != null);
        runService();
        final View chat = view(main, ChatFragment.class);
        final ListView list = chat.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        main.findViewById(R.id.id_beautician_main_item_custom).performClick();

        // Entering edit mode swaps the header button's label and shows the relative view.
        chat.findViewById(R.id.head_more).performClick();
        assertEquals("取消", text(chat, R.id.head_more));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.relative).getVisibility());
        // With nothing ticked, read only shows a prompt toast.
        chat.findViewById(R.id.read).performClick();
        assertEquals("请选择标记的信息", ShadowToast.getTextOfLatestToast());

        tick(list, 0, true);
        chat.findViewById(R.id.read).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Ticking one conversation row marks every message in it, so both of c1's ids go out in
        // one JSON body.
        assertEquals("{\"ids\":[\"m1\",\"m2\"]}", first("/shop/api/message/read").body);
        // After the read, c1's counter is empty while c2 keeps its one unread message; the success
        // also leaves edit mode and restores the header label.
        assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.numCount));
        assertEquals("[ 1 ]", text(list.getAdapter().getView(1, null, list), R.id.numCount));
        assertEquals("编辑", text(chat, R.id.head_more));

        chat.findViewById(R.id.head_more).performClick();
        // On re-entering edit mode row 0 is still ticked, so the earlier tick outlives edit mode
        // and must be cleared before row 1 is picked.
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox)).isChecked());
        tick(list, 0, false);
        tick(list, 1, true);
        chat.findViewById(R.id.delete).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only c2's message is deleted, and its row drops out of the list.
        assertEquals("{\"ids\":[\"m3\"]}", first("/shop/api/message/delete").body);
        assertEquals(1, list.getAdapter().getCount());
        // The store keeps m1 and m2, ordered by id so that index 0 is m1, and m1's flags are
        // expected to be 17 after the read.
        List<ShopContent> left = app.getDatabase().findAll(Selector.from(ShopContent.class).orderBy("id"));
        assertEquals(2, left.size());
        assertEquals(17, left.get(0).flags);
    }

    /** Ticks or clears a row's box as a user does, then draws the row again as the list does. */
    static void tick(ListView list, int position, boolean on) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox)).setChecked(on);
        // The drawn view is thrown away; this second getView call matters only for what the
        // adapter does while binding the row after its box changed.
        list.getAdapter().getView(position, null, list);
    }
}
