/*
 * Fills in the open account screen, picks an introducer on a child search screen, and checks the
 * fields that OPEN_ACCOUNT sends. Choice dialogs load their entries from scripted replies, so each
 * is waited on before an entry is chosen. A second test logs in a user with a store list and
 * checks that a store must be chosen first.
 */
package com.syvaren.activity.job.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvaren.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Opening a member account, introduced by a customer. */
public class OpenAccountTest extends CashierTestCase {

    @Test
    public void anIntroducedCustomerGetsAnAccount() throws Exception {
        manager();
        give("QUERY_PROFESSIONAL.json", "[{\"id\":\"ZY01\",\"name\":\"Teacher\"}]");
        give("QUERY_TOSHOPWAY.json", "[{\"id\":\"DDTJ01\",\"name\":\"Walk-in\"},{\"id\":\"DDTJ03\",\"name\":\"Introduced\"}]");
        give("QUERY_CUSTOM_LIST.json", "[{\"custid\":7,\"name\":\"Lena\",\"count\":1}]");
        give("OPEN_ACCOUNT.json", "{}");
        final Activity open = open(OpenAccountActivity.class);
        type(open, R.id.id_open_name, "Nora");
        type(open, R.id.id_open_mobile, "13900000001");
        type(open, R.id.id_open_accountno, "A8");
        tap(open, R.id.id_open_sex_layout);
        // Choosing "男" is sent as sex "1".
        choose("男");
        tap(open, R.id.id_open_professional_layout);
        waitFor(() -> dialogShows("Teacher"));
        choose("Teacher");
        tap(open, R.id.id_open_toshopway_layout);
        waitFor(() -> dialogShows("Introduced"));
        // Picking the DDTJ03 way of coming to the store is followed by opening the introducer
        // picker.
        choose("Introduced");

        tap(open, R.id.id_open_introduce_layout);
        final Activity introduce = startNext();
        type(introduce, R.id.id_introduce_searchText, "Le");
        tap(introduce, R.id.id_introduce_searchButton);
        waitFor(() -> shows(introduce, "Lena"));
        JsonNode search = backend.last("QUERY_CUSTOM_LIST").datamap;
        assertEquals("Le", search.get("name").asText());
        // The introducer search sends the typed name with queryIntroduce set to Y.
        assertEquals("Y", search.get("queryIntroduce").asText());
        tap(introduce, "Lena");
        // Nothing is filled in until the picker's result is handed back.
        returnTo(open, introduce);
        assertEquals("Lena", ((TextView) open.findViewById(R.id.id_open_introduce)).getText().toString());

        tap(open, R.id.confirm_btn);
        waitFor(open::isFinishing);
        assertEquals("开户成功", ShadowToast.getTextOfLatestToast());
        JsonNode sent = backend.last("OPEN_ACCOUNT").datamap;
        assertEquals("Nora", sent.get("name").asText());
        assertEquals("1", sent.get("sex").asText());
        assertEquals("13900000001", sent.get("mobile").asText());
        assertEquals("A8", sent.get("accountno").asText());
        assertEquals("ZY01", sent.get("professional").asText());
        assertEquals("DDTJ03", sent.get("toshopway").asText());
        assertEquals("Lena", sent.get("introducer").asText());
        // openDate must match the date shown on the screen, so the check does not depend on
        // today's date.
        assertEquals(((TextView) open.findViewById(R.id.id_open_openDate)).getText().toString(), sent.get("openDate").asText());
        // The manager's login has no store list, so no storeid is sent.
        assertFalse(sent.has("storeid"));
    }

    @Test
    public void theOwnerMustNameTheStore() throws Exception {
        // This login has type S1204 and two stores, so the store field must be filled in before
        // the account can be opened.
        loggedIn("{\"uid\":\"u2\",\"type\":\"S1204\",\"beautid\":\"b2\",\"beautname\":\"Owen\",\"orgid\":\"o1\",\"storeid\":\"s1\","
                + "\"storeList\":[{\"storeid\":\"s1\",\"storename\":\"Main Store\"},{\"storeid\":\"s2\",\"storename\":\"East Store\"}]}");
        give("OPEN_ACCOUNT.json", "{}");
        final Activity open = open(OpenAccountActivity.class);
        type(open, R.id.id_open_name, "Nora");
        tap(open, R.id.confirm_btn);
        assertEquals("请输入门店", ShadowToast.getTextOfLatestToast());
        // Confirming without a store only shows a toast and sends nothing at all.
        assertTrue(backend.requests().isEmpty());

        tap(open, R.id.id_open_tostore_layout);
        choose("East Store");
        tap(open, R.id.confirm_btn);
        waitFor(open::isFinishing);
        // The second store picked in the dialog is sent as storeid s2.
        assertEquals("s2", sent("OPEN_ACCOUNT", "storeid"));
    }
}
