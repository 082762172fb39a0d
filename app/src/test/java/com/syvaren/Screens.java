/*
 * Static helpers the screen tests share, none with state of its own. user builds a logon JSON and
 * returnTo replays activity results through the shadows. sent, got and count read the requests
 * recorded by AppTestCase.backend.
 */
package com.syvaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** What the job tests share: a user, handing a result back, reading a text, what the stand-in got. */
public final class Screens {

    /** The logon a user of the store s1 leaves: Mia (id 7) as S1205 store manager, S1206 consultant or S1207 beautician. */
    public static String user(String type) {
        // Unlike the register tests' USER, this logon carries a storeid and no orgid.
        return "{\"loginname\":\"mia\",\"type\":\"" + type + "\",\"beautid\":\"7\",\"storeid\":\"s1\",\"beautname\":\"Mia\"}";
    }

    /** Hands the finished screen's result back to the screen that opened it, as Android does. */
    public static void returnTo(Activity caller, Activity callee) {
        // The callee's shadow must already hold its result code and intent, so this is called
        // after the callee has set its result, usually after it finishes.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a datamap value in the last request for the command. */
    public static String sent(String command, String key) {
        // Throws NullPointerException when the command was never sent (last returns null then) or
        // the datamap lacks the key.
        return AppTestCase.backend.last(command).datamap.get(key).asText();
    }

    /** The datamap of the last request for the command. */
    public static JsonNode got(String command) {
        return AppTestCase.backend.last(command).datamap;
    }

    public static JsonNode json(String text) throws Exception {
        return new ObjectMapper().readTree(text);
    }

    public static long count(String command) {
        // Counts every recorded request with this command, giving 0 when none was sent.
        return AppTestCase.backend.requests().stream().filter(r -> command.equals(r.command)).count();
    }
}
