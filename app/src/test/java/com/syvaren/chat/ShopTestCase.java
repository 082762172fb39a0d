/*
 * Base for shop-side tests: a ChatHub server runs for the whole test class on the port taken from
 * the syvaren.chathub system property, and the backend forwards its chat API to it. Helpers log in
 * with the shop preferences, build chat message JSON, find the first request for a path and run
 * the service the app started. Screens opened through launch are recorded and taken down after
 * each test. The static hub connection on SPApplication is stopped and cleared after each test so
 * it does not carry into the next one.
 */
package com.syvaren.chat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.microsoft.signalr.HubConnectionState;
import com.syvaren.AppTestCase;
import com.syvaren.SPApplication;
import com.syvaren.apputil.SPUtiles;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.backend.Backend;
import stubs.backend.ChatHub;

/**
 * Jobs behind the login that talk to the shop service (chat, mall): the logon context and the preferences a
 * login leaves, the shop's login and profile answers, and the chat hub stand-in at the address the build gives
 * the app (syvaren.chathub), fed by the backend stand-in's chat API.
 */
public abstract class ShopTestCase extends AppTestCase {

    /**
     * Carries token-1, the same value shopLogin stores as intoken.
     */
    static final String USER = "{\"loginname\":\"anna\",\"type\":\"S1207\",\"beautid\":\"b1\",\"beautname\":\"李娜\","
            + "\"orgid\":\"o1\",\"storeid\":\"s1\",\"token\":\"token-1\"}";

    static ChatHub hub;

    /** The hub runs beside the backend stand-in, for each test class, and hears its chat API. */
    @BeforeClass
    public static void startHub() throws IOException {
        // Only the port of the configured URI is used, and the hub is started before
        // backend.listen attaches it.
        hub = new ChatHub();
        hub.start(URI.create(System.getProperty("syvaren.chathub")).getPort());
        backend.listen(hub);
    }

    @AfterClass
    public static void stopHub() throws IOException {
        hub.stop();
    }

    /** The logged-in context with the shop login's preferences, and the shop's login and profile answers. */
    SPApplication shopLogin(String mchId) throws Exception {
        // loggedIn starts from USER; the storage permission and the SPUtiles values are then set
        // on that session before any screen reads them.
        SPApplication app = loggedIn(USER);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPUtiles.setString(app, "intoken", "token-1");
        SPUtiles.setString(app, "appId", "app-1");
        SPUtiles.setString(app, "mchId", mchId);
        SPUtiles.setString(app, "wxAppId", "wx-1");
        // Both shop answers use value 0 with a content object: the login yields access token at-1
        // and the profile the user name me.
        give("shop/api/login.json", "{\"value\":0,\"content\":{\"accessToken\":\"at-1\"}}");
        give("shop/api/user.json", "{\"value\":0,\"content\":{\"userName\":\"me\",\"nickName\":\"美美\",\"headImgUrl\":\"\"}}");
        return app;
    }

    /** A chat message as the shop service sends it. */
    static String msg(String id, String chatId, String from, String nick, String time, int type, String content) {
        // Content starting with { is inserted as a raw JSON object; any other content becomes a
        // quoted string without escaping, so it must hold no quotes or backslashes.
        return "{\"id\":\"" + id + "\",\"chatId\":\"" + chatId + "\",\"fromUserName\":\"" + from + "\",\"fromUserNickName\":\""
                + nick + "\",\"toUserName\":\"me\",\"createTime\":\"" + time + "\",\"type\":" + type + ",\"content\":"
                + (content.startsWith("{") ? content : "\"" + content + "\"") + "}";
    }

    /** The first request the stand-in got for the path, or null. */
    static Backend.Request first(String path) {
        // Unlike backend.last, this returns the earliest request whose path matches exactly.
        return backend.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    /** Runs the service the app started last, as Android would. */
    @SuppressWarnings("unchecked")
    static Service runService() throws Exception {
        // getNextStartedService consumes the recorded intent, so each call runs the next service
        // asked for; the class is loaded by the name in the intent's component.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(cls, intent).create().get();
        // ServiceController.create only runs onCreate, so onStartCommand is called by hand with
        // flags 0 and start id 1 to deliver the intent.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Controllers of the screens opened through launch in this test; JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    /** Starts a screen as Android does; it is closed after the test, so its tabs leave the app's event bus. */
    <T extends Activity> T launch(Class<T> cls) {
        ActivityController<T> screen = Robolectric.buildActivity(cls).setup();
        screens.add(screen);
        return screen.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Each screen is taken through pause, stop and destroy in that order, as Android ends
            // a resumed activity.
            screen.pause().stop().destroy();
        }
    }

    /**
     * The hub connection is the process's own (a static of the app): each test closes it again, once the chat
     * screen's start (on a background thread) has connected it, so that no start lands after the close.
     */
    @After
    public void closeHub() throws Exception {
        if (SPApplication.hubConnection != null) {
            // The wait for CONNECTED comes before the stop; blockingAwait gives up after five
            // seconds, and clearing the static makes the null check fail in the next test until a
            // new connection is made.
            waitFor(() -> SPApplication.hubConnection.getConnectionState() == HubConnectionState.CONNECTED);
            SPApplication.hubConnection.stop().blockingAwait(5, TimeUnit.SECONDS);
            SPApplication.hubConnection = null;
        }
    }
}
