package com.syvaren.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.InfoActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.help.contract.ShopContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import stubs.backend.Backend;

/** A conversation with a customer: its history, sending, messages arriving through the hub, templates. */
public class ConversationTest extends ShopTestCase {

    static final String HISTORY = "{\"content\":["
            + msg("m1", "c1", "cust1", "小红", "2024-05-01 10:00:00", 0, "你好") + ","
            + msg("m2", "c1", "me", "美美", "2024-05-01 10:01:00", 0, "您好，请问有什么可以帮您") + "]}";

    @Test
    public void aConversationShowsItsHistorySendsAndReceivesThroughTheHub() throws Exception {
        SPApplication app = conversation();
        final InfoActivity info = open();
        final ListView list = info.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("o-1", backend.requests().stream().filter(r -> r.path.equals("/shop/api/chat")).findFirst().get().fields.get("openId"));
        Backend.Request history = backend.requests().stream().filter(r -> r.path.equals("/shop/api/message/list")).findFirst().get();
        assertEquals("c1", history.fields.get("chatId"));
        assertEquals("100", history.fields.get("count"));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(" 你好 ", ChatTest.text(first, R.id.left));
        assertEquals("2024-05-01 10:00:00", ChatTest.text(first, R.id.time));
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, mine.findViewById(R.id.left).getVisibility());
        assertEquals(" 您好，请问有什么可以帮您 ", ChatTest.text(mine, R.id.right));
        assertEquals("", ChatTest.text(mine, R.id.time));
        waitFor(() -> hub.connected("at-1") == 1);

        type(info, R.id.edit_context, "明天上午十点可以吗");
        info.findViewById(R.id.morelogo).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3 && "".equals(((EditText) info.findViewById(R.id.edit_context)).getText().toString()));
        Backend.Request sent = backend.requests().stream().filter(r -> r.path.equals("/shop/api/chat/open")).findFirst().get();
        assertEquals("明天上午十点可以吗", sent.fields.get("content"));
        assertEquals("c1", sent.fields.get("chatId"));
        assertEquals("o-1", sent.fields.get("toOpenId"));
        assertEquals("wx-1", sent.fields.get("wxAppId"));
        assertEquals(" 明天上午十点可以吗 ", ChatTest.text(list.getAdapter().getView(2, null, list), R.id.right));

        customerSends(msg("m10", "c1", "cust1", "小红", "2024-05-01 10:30:00", 0, "好的"));
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(" 好的 ", ChatTest.text(list.getAdapter().getView(3, null, list), R.id.left));
        assertEquals(4, app.getDatabase().findAll(Selector.from(ShopContent.class).where("chatId", "=", "c1")).size());

        give("shop/api/message/delete.json", "{\"value\":0}");
        give("shop/api/message/list.json", HISTORY.replace(msg("m1", "c1", "cust1", "小红", "2024-05-01 10:00:00", 0, "你好") + ",", ""));
        list.getAdapter().getView(0, null, list).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/shop/api/message/delete") && r.body.equals("{\"ids\":[\"m1\"]}")));
    }

    @Test
    public void aTemplateIsFilledInSentAndItsPageOpened() throws Exception {
        conversation();
        give("shop/api/template/send.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\",\"msgId\":\"m11\",\"msgContent\":"
                + "\"{\\\"title\\\":\\\"邀约\\\",\\\"url\\\":\\\"http://127.0.0.1/t/m11\\\",\\\"items\\\":[{\\\"label\\\":\\\"时间\\\",\\\"value\\\":\\\"周六\\\"}]}\"}}");
        final InfoActivity info = open();
        final ListView list = info.findViewById(R.id.listView);
        final GridView grid = info.findViewById(R.id.gridview);
        waitFor(() -> list.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 3);
        info.findViewById(R.id.morelogo).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.linearLayout).getVisibility());
        assertEquals("您好，诚邀您到店体验", ChatTest.text(info.getWindow().getDecorView(), R.id.title_context));
        ListView fields = info.findViewById(R.id.itemList);
        assertEquals(2, fields.getAdapter().getCount());
        assertEquals("一店", ((EditText) fields.getAdapter().getView(1, null, fields).findViewById(R.id.editview)).getText().toString());

        info.findViewById(R.id.confirm).performClick();
        assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
        EditText time = fields.getAdapter().getView(0, null, fields).findViewById(R.id.editview);
        time.getOnFocusChangeListener().onFocusChange(time, true);
        time.setText("周六");
        info.findViewById(R.id.confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        Backend.Request sent = backend.requests().stream().filter(r -> r.path.equals("/shop/api/template/send")).findFirst().get();
        assertEquals("t1", sent.fields.get("typeId"));
        assertEquals("m1", sent.fields.get("mchId"));
        assertEquals("[{\"value\":\"周六\",\"key\":\"time\"},{\"value\":\"一店\",\"key\":\"addr\"}]", sent.fields.get("keyValues"));
        assertEquals(View.GONE, info.findViewById(R.id.linearLayout).getVisibility());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("邀约\n\n时间:周六\n\n查看详情", ChatTest.text(row, R.id.right));
        row.performClick();
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(WmdWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/t/m11", page.getStringExtra("url"));
        assertEquals("No", page.getStringExtra("isShare"));
    }

    /** The shop login done, a customer's chat with its history and templates, and Android showing the chat on top. */
    SPApplication conversation() throws Exception {
        SPApplication app = shopLogin("m1");
        SPUtiles.setString(app, "accessToken", "at-1");
        SPUtiles.setString(app, "nickname", "me");
        give("shop/api/chat.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\"}}");
        give("shop/api/message/list.json", HISTORY);
        give("shop/api/chat/open.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\",\"msgId\":\"m9\",\"fromUserName\":\"me\"}}");
        give("shop/api/template/list.json", "{\"content\":[{\"title\":\"邀约\",\"usage\":2,\"typeId\":\"t1\",\"items\":["
                + "{\"label\":\"开头\",\"value\":\"您好，诚邀您到店体验\"},{\"label\":\"时间\",\"name\":\"time\"},"
                + "{\"label\":\"地址\",\"name\":\"addr\",\"alias\":\"address\"},{\"label\":\"结尾\",\"value\":\"期待光临\"}]},"
                + "{\"title\":\"通知\",\"usage\":1,\"typeId\":\"t2\",\"items\":[]}]}");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, InfoActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        return app;
    }

    /** The chat with a customer as the customer's page opens it. */
    static InfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("chatId", "null").putExtra("items", "面部护理,身体护理").putExtra("activity", "CustomDetailActivity")
                .putExtra("fromUserName", "小红").putExtra("wxAppId", "wx-1").putExtra("toUserName", "李娜")
                .putExtra("fromUserNickName", "小红").putExtra("address", "一店").putExtra("openid", "o-1");
        return Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
    }

    /** The customer's message reaches the chat API (the WeChat side's post for the staff member's session). */
    void customerSends(String message) throws Exception {
        give("shop/api/message/send.json", "{\"value\":0}");
        HttpURLConnection post = (HttpURLConnection) new URL(backend.url() + "shop/api/message/send").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer at-1");
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }
}
