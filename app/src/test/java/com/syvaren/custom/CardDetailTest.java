/*
 * Opens a course card's detail screen against stubbed queries and checks how a master's edits turn
 * into one SAVE_CUSTOM_MANAGER request, including remaining times worked out from times already
 * used. A manager gets a read-only screen instead. courseCard() does the shared loading and waits
 * for the service row before any test goes on.
 */
package com.syvaren.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.syvaren.activity.custom.CardDetailActivity;
import com.syvaren.apputil.SPUtiles;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.Backend;

/** A customer's card in detail: what it holds, a master's corrections and what was used of it. */
public class CardDetailTest extends CustomerCase {

    /**
     * The stubbed card holds 10 times with 4 used; once it has loaded, its one service row,
     * Facial, shows the buy type in parentheses.
     */
    Activity courseCard(String user) throws Exception {
        loggedIn(user);
        give("QUERY_CUSTOM_CARD_INFO.json", "{\"info\":{\"name\":\"Spa 10\",\"type\":\"疗程卡\",\"buytype\":\"购买\",\"buyamount\":\"800\","
                + "\"price\":\"80\",\"times\":\"10\",\"usedtimes\":\"4\",\"usedamount\":\"320\",\"leftamount\":\"480\",\"startdate\":\"2024年1月5日\"}}");
        give("SAVE_PRO_INFO.json", "[{\"service\":\"Facial\",\"mode\":\"S2302\",\"times\":10,\"usedtimes\":4,\"sytimes\":6,\"serviceid\":\"sv1\"}]");
        Activity card = open(CardDetailActivity.class, new Intent().putExtra("custid", "7").putExtra("detailid", "d1").putExtra("VIP", "S2505"));
        see(card, "Facial   (购买)");
        return card;
    }

    @Test
    public void masterCorrectsACourseCardAndSeesWhatWasUsed() throws Exception {
        give("QUERY_CUSTOM_CARD_CONSUME.json", "[{\"goodName\":\"Facial\",\"type\":\"耗卡\",\"startdate\":\"2024-02-01\",\"times\":1}]");
        give("SAVE_CUSTOM_MANAGER.json", "{}");
        final Activity card = courseCard(MASTER);
        for (String shown : new String[] {"Spa 10", "疗程卡", "2024年1月5日", "800", "480", "10", "不限"}) {
            assertTrue(shown, shows(root(card), shown));
        }
        // The service query is keyed by the card's detailid d1.
        assertEquals("d1", at(backend.last("QUERY_CUSTOM_CARD_INFO"), "/detailid"));
        assertEquals("BsaAccountMapper.queryServiceList|d1", at(backend.last("SAVE_PRO_INFO"), "/sqlId") + "|"
                + at(backend.last("SAVE_PRO_INFO"), "/accountDetailId"));

        tap(card, "查看明细");
        Activity used = startNext();
        // One consumed time is shown as 1.0, the times being formatted as a decimal.
        see(used, "消费次数 : 1.0次");
        assertTrue(shows(root(used), "消费日期 : 2024-02-01") && shows(root(used), "消费类型 : 耗卡"));
        assertEquals("d1", at(backend.last("QUERY_CUSTOM_CARD_CONSUME"), "/detailid"));

        edit(card, "总次数：", "12");
        // A new total of 12 is shown as 12.0.
        assertTrue(shows(root(card), "12.0"));
        edit(card, "余额：", "450");
        tap(card, "购买日期：");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in the picker are zero-based, so 0 is January and the date shown is 2024年01月06日.
        date.updateDate(2024, 0, 6);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shows(root(card), "2024年01月06日"));

        Backend.Request saved = send("SAVE_CUSTOM_MANAGER", () -> tap(card, "保存"));
        // Code 3 saves the card. The new total of 12 less the 4 used gives 8.0 remaining, and the
        // balance is the edited 450. The untouched buy amount of 800 and price of 80 are sent as
        // decimals.
        assertEquals("3|7|d1|12.0|8.0|450.0|800.0|2024-01-06|80.0", at(saved, "/code") + "|" + at(saved, "/custid") + "|"
                + at(saved, "/accountDetail/id") + "|" + at(saved, "/accountDetail/times") + "|" + at(saved, "/accountDetail/sytimes") + "|"
                + at(saved, "/accountDetail/syamount") + "|" + at(saved, "/accountDetail/buyamount") + "|"
                + at(saved, "/accountDetail/startdate") + "|" + at(saved, "/accountDetail/price"));
        // The service row is saved with the same 12.0 total and 8.0 remaining.
        assertEquals("sv1|12.0|8.0", at(saved, "/serviceInfoList/0/serviceid") + "|" + at(saved, "/serviceInfoList/0/times") + "|"
                + at(saved, "/serviceInfoList/0/sytimes"));
        waitFor(card::isFinishing);
        assertEquals("修改卡项成功", ShadowToast.getTextOfLatestToast());
        // A saved card closes the screen and sets the upcard flag.
        assertTrue(SPUtiles.getBoolean(card, "upcard"));
    }

    @Test
    public void masterSetsTheTotalBeforeTheCardHasLoaded() throws Exception {
        loggedIn(MASTER);
        // The card query fails, so no used count is known.
        give("QUERY_CUSTOM_CARD_INFO.fail", "查询失败");
        give("SAVE_CUSTOM_MANAGER.json", "{}");
        final Activity card = open(CardDetailActivity.class, new Intent().putExtra("custid", "7").putExtra("detailid", "d1").putExtra("VIP", "S2505"));
        settle();
        edit(card, "总次数：", "12");
        Backend.Request saved = send("SAVE_CUSTOM_MANAGER", () -> tap(card, "保存"));
        // With no used count known, the remaining times equal the new total: 12.0 and 12.0.
        assertEquals("12.0|12.0", at(saved, "/accountDetail/times") + "|" + at(saved, "/accountDetail/sytimes"));
    }

    @Test
    public void othersOnlyReadTheCard() throws Exception {
        Activity card = courseCard(MANAGER);
        // Without the master's rights, the save button is absent and tapping the editable rows
        // starts no editor.
        assertFalse(shows(root(card), "保存"));
        tap(card, "总次数：");
        tap(card, "余额：");
        assertNull(nextIntent());
    }
}
