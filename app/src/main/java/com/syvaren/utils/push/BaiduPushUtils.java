/*
 * Stores a push channel id in a private SharedPreferences file named "channelId" and reads it
 * back. A blank or missing id is replaced by NO_CHANNELID_CODE, so the reader never returns a
 * blank value. A write is skipped when the stored value already matches.
 */
package com.syvaren.utils.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvaren.apputil.StringUtil;
import com.syvaren.apputil.toast.AppContext;

public class BaiduPushUtils {
    public static final String CHANNELID_INFO = "channelId";
    public static final String NO_CHANNELID_CODE = "_no_push";
    //保存百度推送channelId到本地
    public static final void saveChannelIdInfo(String channelId) {
        if (StringUtil.isBlank(channelId)) {
            channelId = NO_CHANNELID_CODE;
        }

        SharedPreferences sp = AppContext.getContext().getSharedPreferences("channelId",
                Context.MODE_PRIVATE);
        if (sp != null) {
            String dbChannelId = sp.getString("channelId", null);
            // Writes only when nothing is stored yet or the value changed; commit() writes
            // synchronously on the calling thread.
            if (dbChannelId == null || !dbChannelId.equals(channelId)) {
                sp.edit().putString("channelId", channelId).commit();
            }
        }
    }

    //获取本地百度推送channelId
    public static String getChannelIdInfo() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("channelId",
                Context.MODE_PRIVATE);
        if (sp != null) {
            // A missing key yields the marker directly, and the blank check below also maps a
            // stored empty string to it.
            String dbChannelId = sp.getString("channelId", NO_CHANNELID_CODE);
            if (StringUtil.isBlank(dbChannelId)) {
                dbChannelId = NO_CHANNELID_CODE;
            }
            return dbChannelId;
        }
        return NO_CHANNELID_CODE;
    }
}
