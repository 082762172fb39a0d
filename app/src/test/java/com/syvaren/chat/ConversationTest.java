/*
 * Drives InfoActivity, the chat with one customer, against canned backend responses and the hub.
 * conversation() logs in, stores the access token and nickname, and gives the chat, history, send
 * and template responses. It also makes the activity manager report InfoActivity as the top
 * activity, and open() or chatIntent() then start the chat as the customer's page would. Each test
 * follows a message from the edit box, the template panel or a media picker, through any upload
 * request, to the chat/open send, and then checks the new row. Incoming messages are posted to the
 * backend's send endpoint and must reach the list only when they belong to this chat.
 */
package com.syvaren.chat;

import static com.syvaren.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.syvaren.R;
import com.syvaren.SPApplication;
import com.syvaren.activity.InfoActivity;
import com.syvaren.activity.ModeActivity;
import com.syvaren.activity.SurfaceActivity;
import com.syvaren.activity.VideoActivity;
import com.syvaren.activity.WmdWebActivity;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.help.contract.ShopContent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stubs.backend.Backend;

/** A conversation with a customer: its history, sending, messages arriving through the hub, templates. */
public class ConversationTest extends ShopTestCase {

    /**
     * m1 comes from the customer and m2 from the user me, which conversation() stores as this
     * user's nickname, so m2 is drawn on the right.
     */
    static final String HISTORY = "{\"content\":["
            + msg("m1", "c1", "cust1", "小红", "2024-05-01 10:00:00", 0, "你好") + ","
            + msg("m2", "c1", "me", "美美", "2024-05-01 10:01:00", 0, "您好，请问有什么可以帮您") + "]}";

    @Test
    public void aConversationShowsItsHistorySendsAndReceivesThroughTheHub() throws Exception {
        SPApplication app = conversation();
        final InfoActivity info = open();
        final ListView list = info.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The intent's chatId is the string null, so the chat is first resolved by a chat request
        // carrying the openid extra o-1, and the response gives c1.
        assertEquals("o-1", first("/shop/api/chat").fields.get("openId"));
        Backend.Request history = first("/shop/api/message/list");
        // The history is then fetched for the resolved c1 and asks for 100 messages, not the 50
        // the messages tab uses.
        assertEquals("c1", history.fields.get("chatId"));
        assertEquals("100", history.fields.get("count"));
        View first = list.getAdapter().getView(0, null, list);
        // The customer's text is drawn in the left bubble with a space on each side.
        assertEquals(" 你好 ", text(first, R.id.left));
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals(" 您好，请问有什么可以帮您 ", text(mine, R.id.right));
        assertEquals("", text(mine, R.id.time));
        // The hub must see exactly one connection under the token at-1 before the test posts any
        // incoming message.
        waitFor(() -> hub.connected("at-1") == 1);

        type(info, R.id.edit_context, "明天上午十点可以吗");
        // With text in the box this button sends it, and the wait covers both the new row and the
        // box being cleared.
        info.findViewById(R.id.morelogo).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3 && "".equals(((EditText) info.findViewById(R.id.edit_context)).getText().toString()));
        Backend.Request sent = first("/shop/api/chat/open");
        assertEquals("明天上午十点可以吗", sent.fields.get("content"));
        assertEquals("c1", sent.fields.get("chatId"));
        // The send carries the resolved chat id and the openid extra as toOpenId.
        assertEquals("o-1", sent.fields.get("toOpenId"));
        assertEquals(" 明天上午十点可以吗 ", text(list.getAdapter().getView(2, null, list), R.id.right));

        // An incoming c1 message shows on the left and is stored, so the store then holds four c1
        // rows: two from the history, the one sent and this one.
        customerSends(msg("m10", "c1", "cust1", "小红", "2024-05-01 10:30:00", 0, "好的"));
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(" 好的 ", text(list.getAdapter().getView(3, null, list), R.id.left));
        assertEquals(4, app.getDatabase().findAll(Selector.from(ShopContent.class).where("chatId", "=", "c1")).size());
        // The c2 message is stored once, but the list keeps four rows because that message belongs
        // to another chat.
        customerSends(msg("m20", "c2", "cust2", "小蓝", "2024-05-01 10:31:00", 0, "另一位客户"));
        waitFor(() -> app.getDatabase().findAll(Selector.from(ShopContent.class).where("chatId", "=", "c2")).size() == 1);
        assertEquals("another customer's message stays out of this chat", 4, list.getAdapter().getCount());

        give("shop/api/message/delete.json", "{\"value\":0}");
        // The next history pull answers without m1, so the reload after the delete can drop it;
        // the replace removes m1's entry together with its trailing comma, which keeps the JSON
        // valid.
        give("shop/api/message/list.json", HISTORY.replace(msg("m1", "c1", "cust1", "小红", "2024-05-01 10:00:00", 0, "你好") + ",", ""));
        list.getAdapter().getView(0, null, list).performLongClick();
        // The long click opens a dialog, and its first item triggers the delete.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The delete request names only m1.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/shop/api/message/delete") && r.body.equals("{\"ids\":[\"m1\"]}")));
    }

    @Test
    public void aTemplateIsFilledInSentAndItsPageOpened() throws Exception {
        conversation();
        // The send response holds msgContent as a JSON string nested inside JSON, with a title, a
        // detail page address and one label-value pair; the row text and the opened page both come
        // from it.
        give("shop/api/template/send.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\",\"msgId\":\"m11\",\"msgContent\":"
                + "\"{\\\"title\\\":\\\"邀约\\\",\\\"url\\\":\\\"http://127.0.0.1/t/m11\\\",\\\"items\\\":[{\\\"label\\\":\\\"时间\\\",\\\"value\\\":\\\"周六\\\"}]}\"}}");
        final InfoActivity info = open();
        final ListView list = info.findViewById(R.id.listView);
        final GridView grid = info.findViewById(R.id.gridview);
        // The grid offers three actions, and the wait makes sure the template list has loaded
        // first.
        waitFor(() -> list.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 3);
        // With the box empty, the same button is clicked before the grid is used.
        info.findViewById(R.id.morelogo).performClick();
        // Item 2 opens the template panel filled with template t1.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.linearLayout).getVisibility());
        // The heading item has only a value and no name, so it shows as the title instead of as a
        // field.
        assertEquals("您好，诚邀您到店体验", text(info.getWindow().getDecorView(), R.id.title_context));
        ListView fields = info.findViewById(R.id.itemList);
        // Only items with a name become fields, so t1's four items give two rows: time and addr.
        assertEquals(2, fields.getAdapter().getCount());
        // The addr field starts with the intent's address extra, matched through the item's alias
        // address.
        assertEquals("一店", ((EditText) fields.getAdapter().getView(1, null, fields).findViewById(R.id.editview)).getText().toString());

        info.findViewById(R.id.confirm).performClick();
        // Confirm is refused with a toast while the time field is empty.
        assertEquals("请输入正确的信息", ShadowToast.getTextOfLatestToast());
        EditText time = fields.getAdapter().getView(0, null, fields).findViewById(R.id.editview);
        // The field gets focus first, as a tap would, before its text is set.
        time.getOnFocusChangeListener().onFocusChange(time, true);
        time.setText("周六");
        info.findViewById(R.id.confirm).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        Backend.Request sent = first("/shop/api/template/send");
        assertEquals("t1", sent.fields.get("typeId"));
        assertEquals("m1", sent.fields.get("mchId"));
        // keyValues is a JSON array in the fields' order, with each entry writing value before
        // key.
        assertEquals("[{\"value\":\"周六\",\"key\":\"time\"},{\"value\":\"一店\",\"key\":\"addr\"}]", sent.fields.get("keyValues"));
        assertEquals(View.GONE, info.findViewById(R.id.linearLayout).getVisibility());
        View row = list.getAdapter().getView(2, null, list);
        // The row text is the title, then each label:value pair, then a fixed details line, all
        // separated by blank lines.
        assertEquals("邀约\n\n时间:周六\n\n查看详情", text(row, R.id.right));
        row.performClick();
        // Tapping the row opens WmdWebActivity on the page from msgContent, with sharing turned
        // off.
        Intent page = shadowOf(info).getNextStartedActivity();
        assertEquals(WmdWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/t/m11", page.getStringExtra("url"));
        assertEquals("No", page.getStringExtra("isShare"));
    }

    @Test
    public void aPhotoAndAVoiceClipAreUploadedThenSentAndAClipOverAMinuteIsRefused() throws Exception {
        SPApplication app = conversation();
        // Camera and microphone permissions are granted so the photo and voice actions go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        give("shop/api/upload/image.json", "{\"value\":0,\"content\":{\"url\":\"http://127.0.0.1/up/p1.jpg\"}}");
        give("shop/api/upload/audio.json", "{\"value\":0,\"content\":{\"url\":\"http://127.0.0.1/up/v1.amr\"}}");
        // An 800 by 600 JPEG in the cache dir is the file the album pick hands back.
        File photo = new File(app.getCacheDir(), "album.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final InfoActivity info = open();
        final ListView list = info.findViewById(R.id.listView);
        final GridView grid = info.findViewById(R.id.gridview);
        waitFor(() -> list.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 3);
        info.findViewById(R.id.morelogo).performClick();
        grid.getAdapter().getView(0, null, grid).performClick();
        // The photo action opens a choice dialog, and item 0 starts a pick that expects a result.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        // The result returns the photo's file URI as its data, as an album would.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The upload request's file field starts with file:album, so the part is named after the
        // picked file.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/shop/api/upload/image") && r.fields.get("file").startsWith("file:album")));
        Backend.Request sent = opened();
        // The send uses type 2 with the uploaded address as its content, which is the type the
        // messages tab previews as an image.
        assertEquals("2", sent.fields.get("type"));
        assertEquals("http://127.0.0.1/up/p1.jpg", sent.fields.get("content"));
        View image = list.getAdapter().getView(2, null, list).findViewById(R.id.rightimage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        // imagePopWindow is private, so reflection reads it to confirm that the tap showed the
        // popup.
        Field pop = InfoActivity.class.getDeclaredField("imagePopWindow");
        pop.setAccessible(true);
        assertTrue(((PopupWindow) pop.get(info)).isShowing());

        // The player reports 42000 ms, which the send turns into 42 whole seconds, both in the
        // JSON content and in the row's 42" label.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(42000, 0));
        info.findViewById(R.id.voice).performClick();
        // The voice button brings up the talk button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.edit_voice).getVisibility());
        record(info);
        waitFor(() -> list.getAdapter().getCount() == 4);
        sent = opened();
        assertEquals("3", sent.fields.get("type"));
        assertEquals("42", new JSONObject(sent.fields.get("content")).getString("duration"));
        assertEquals("http://127.0.0.1/up/v1.amr", new JSONObject(sent.fields.get("content")).getString("source"));
        assertEquals("42\"", text(list.getAdapter().getView(3, null, list), R.id.righttime));

        // 75000 ms is 75 seconds, which is over the one-minute limit.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(75000, 0));
        record(info);
        waitFor(() -> "录制时间超过一分钟，无法发送".equals(ShadowToast.getTextOfLatestToast()));
        // The long clip is still uploaded, making two audio uploads, but no send follows, so the
        // last chat/open request is still the 42-second one.
        assertEquals(2, backend.requests().stream().filter(r -> r.path.equals("/shop/api/upload/audio")).count());
        assertEquals(sent, opened());
    }

    @Test
    public void aRecordedVideoIsUploadedWithItsThumbnailThenSentAndPlayed() throws Exception {
        SPApplication app = conversation();
        give("shop/api/upload/video.json", "{\"value\":0,\"content\":{\"url\":\"http://127.0.0.1/up/v.mp4\"}}");
        // The thumb upload answers with an address on the backend itself, so the chat can fetch
        // the image it sent.
        give("shop/api/upload/thumb.json", "{\"value\":0,\"content\":{\"url\":\"" + backend.url() + "up/t.png\"}}");
        File thumb = new File(app.getCacheDir(), "t.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // ISO-8859-1 maps each byte to one char and back, so the PNG bytes survive being passed as
        // a String.
        give("up/t.png", new String(Files.readAllBytes(thumb.toPath()), StandardCharsets.ISO_8859_1));
        // A small file at v.mp4 gives the upload a file to read once the preferences point to it.
        Files.write(new File(app.getCacheDir(), "v.mp4").toPath(), new byte[] {0, 0, 0, 24});
        // A controller is kept, not just the activity, so that the test can pause and resume it
        // later.
        ActivityController<InfoActivity> chat = Robolectric.buildActivity(InfoActivity.class, chatIntent()).setup();
        final ListView list = chat.get().findViewById(R.id.listView);
        final GridView grid = chat.get().findViewById(R.id.gridview);
        waitFor(() -> list.getAdapter().getCount() == 2 && grid.getAdapter().getCount() == 3);
        // Grid item 1 starts SurfaceActivity for recording.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertEquals(SurfaceActivity.class.getName(), shadowOf(chat.get()).getNextStartedActivity().getComponent().getClassName());

        // what SurfaceActivity leaves for the chat once a clip is recorded (no camera runs here)
        SPUtiles.setString(app, "thumbname", thumb.getPath());
        SPUtiles.setString(app, "videoTime", "12");
        SPUtiles.setString(app, "filename", new File(app.getCacheDir(), "v.mp4").getPath());
        // Pausing and resuming makes the chat read the three stored values and send the clip.
        chat.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 3);
        Backend.Request sent = opened();
        JSONObject video = new JSONObject(sent.fields.get("content"));
        // Type 4 content is JSON holding the uploaded source, the thumb address and the duration
        // string taken from videoTime.
        assertEquals("4", sent.fields.get("type"));
        assertEquals("http://127.0.0.1/up/v.mp4", video.getString("source"));
        assertEquals(backend.url() + "up/t.png", video.getString("thumb"));
        assertEquals("12", video.getString("duration"));
        // The filename preference is left empty after the send.
        assertEquals("", SPUtiles.getString(app, "filename"));
        View row = list.getAdapter().getView(2, null, list);
        // The video row shows openRight.
        assertEquals(View.VISIBLE, row.findViewById(R.id.openRight).getVisibility());

        row.findViewById(R.id.rightimage).performClick();
        final Intent[] play = new Intent[1];
        waitFor(() -> {
            // The start that the tap causes is queued on the application, so its queue is drained
            // until a VideoActivity intent turns up. Other started intents are skipped, and
            // waitFor retries while the queue is empty.
            for (Intent i; play[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                play[0] = i.getComponent().getClassName().equals(VideoActivity.class.getName()) ? i : null;
            }
            return play[0] != null;
        });
        assertEquals("http://127.0.0.1/up/v.mp4", play[0].getStringExtra("url"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, play[0]).setup().get();
        // The player's close button finishes it.
        player.findViewById(R.id.colse).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theTemplateScreenListsTheTemplatesAndShowsOnesFields() throws Exception {
        conversation();
        // ModeActivity is built without an intent and fetches the template list itself.
        ModeActivity mode = Robolectric.buildActivity(ModeActivity.class).setup().get();
        final ListView templates = mode.findViewById(R.id.listView);
        waitFor(() -> templates.getAdapter().getCount() == 2);
        // It asks for pages of 20, and both canned templates appear.
        assertEquals("20", first("/shop/api/template/list").fields.get("pageSize"));
        View invite = templates.getAdapter().getView(0, null, templates);
        assertEquals("邀约", text(invite, R.id.mode_type));
        invite.performClick();
        assertEquals(View.VISIBLE, mode.findViewById(R.id.linearLayout).getVisibility());
        // Opening t1 shows its ending item's value in the panel.
        assertEquals("期待光临", text(mode.getWindow().getDecorView(), R.id.over_context));
        ListView fields = mode.findViewById(R.id.itemList);
        // Field labels get a colon appended.
        assertEquals("地址:", text(fields.getAdapter().getView(1, null, fields), R.id.mode_type));
        mode.findViewById(R.id.close_image).performClick();
        // The close image hides the panel again.
        assertEquals(View.GONE, mode.findViewById(R.id.linearLayout).getVisibility());
    }

    /** The last message the chat sent to the customer. */
    static Backend.Request opened() {
        // reduce keeps the later item of each pair, so the result is the most recent send, or null
        // when none was made.
        return backend.requests().stream().filter(r -> r.path.equals("/shop/api/chat/open")).reduce((a, b) -> b).orElse(null);
    }

    /** Holds the talk button while a clip is recorded (the recorder's file appears), then lets go. */
    static void record(InfoActivity info) throws Exception {
        View talk = info.findViewById(R.id.edit_voice);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The press sets the private path field, which reflection reads here; the file is written
        // between down and up so that it exists when the release is handled.
        Field path = InfoActivity.class.getDeclaredField("path");
        path.setAccessible(true);
        Files.write(new File((String) path.get(info)).toPath(), new byte[] {1, 2, 3});
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The shop login done, a customer's chat with its history and templates, and Android showing the chat on top. */
    SPApplication conversation() throws Exception {
        SPApplication app = shopLogin("m1");
        // at-1 is the token under which the hub connection is checked and with which customerSends
        // posts.
        SPUtiles.setString(app, "accessToken", "at-1");
        // The nickname me matches m2's sender and the fromUserName in the chat/open response, so
        // both are drawn on this user's side.
        SPUtiles.setString(app, "nickname", "me");
        give("shop/api/chat.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\"}}");
        give("shop/api/message/list.json", HISTORY);
        // The send response gives the sent message the id m9 in chat c1.
        give("shop/api/chat/open.json", "{\"value\":0,\"content\":{\"chatId\":\"c1\",\"msgId\":\"m9\",\"fromUserName\":\"me\"}}");
        // Two templates: t1 mixes value-only items (the heading and the ending) with named fields,
        // one of which has an alias, and t2 has no items.
        give("shop/api/template/list.json", "{\"content\":[{\"title\":\"邀约\",\"usage\":2,\"typeId\":\"t1\",\"items\":["
                + "{\"label\":\"开头\",\"value\":\"您好，诚邀您到店体验\"},{\"label\":\"时间\",\"name\":\"time\"},"
                + "{\"label\":\"地址\",\"name\":\"addr\",\"alias\":\"address\"},{\"label\":\"结尾\",\"value\":\"期待光临\"}]},"
                + "{\"title\":\"通知\",\"usage\":1,\"typeId\":\"t2\",\"items\":[]}]}");
        // The activity manager will list one task whose top activity is InfoActivity.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, InfoActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        return app;
    }

    /** The chat with a customer as the customer's page opens it. */
    static InfoActivity open() {
        return Robolectric.buildActivity(InfoActivity.class, chatIntent()).setup().get();
    }

    /** The intent with which the customer's page opens the chat. */
    static Intent chatIntent() {
        // chatId is the literal string null, which makes the chat resolve its id through the chat
        // request.
        return new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("chatId", "null").putExtra("items", "面部护理,身体护理").putExtra("activity", "CustomDetailActivity")
                .putExtra("fromUserName", "小红").putExtra("wxAppId", "wx-1").putExtra("toUserName", "李娜")
                .putExtra("fromUserNickName", "小红").putExtra("address", "一店").putExtra("openid", "o-1");
    }

    /** The customer's message reaches the chat API (the WeChat side's post for the staff member's session). */
    void customerSends(String message) throws Exception {
        give("shop/api/message/send.json", "{\"value\":0}");
        // The post goes straight to the backend over HTTP, outside the app, with the same bearer
        // token the hub connection uses.
        HttpURLConnection post = (HttpURLConnection) new URL(backend.url() + "shop/api/message/send").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer at-1");
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
        }
        // A non-200 answer fails the test here rather than in a later wait.
        assertEquals(200, post.getResponseCode());
    }
}
