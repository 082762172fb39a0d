/*
 * Each start reads the newest stored message time and asks the shop API for up to 50 messages from
 * then until now, in ascending order. It saves them into the local table and counts unread
 * messages from other users across the whole table. The request runs asynchronously, and the
 * service stops itself for this startId after either callback; START_NOT_STICKY keeps the system
 * from restarting it after it is killed.
 */
package com.syvaren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.syvaren.apputil.SPUtiles;
import com.syvaren.apputil.toast.AppContext;
import com.syvaren.help.ShopApi;
import com.syvaren.help.contract.ShopContent;
import com.syvaren.help.contract.ShopListBean;
import com.syvaren.vo.UpEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pulls the chat messages that arrived since the newest stored one, stores them, and posts
 * UpEvent 4 with the number of unread messages from others (flags neither 16 nor 17), which the
 * main screen shows on the message tab. Each start makes one pull, then the service stops.
 */
public class GetMessServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Sorted descending by createTime, so the first row is the newest; this works because
            // the stored text format sorts chronologically.
            List<ShopContent> stored = AppContext.getContext().getDatabase().findAll(Selector.from(ShopContent.class).orderBy("createTime", true));
            // With an empty table or a read error, the request carries no start bound at all.
            if (stored != null && stored.size() > 0) {
                map.put("start", stored.get(0).createTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // end is the current time to the minute, in the device's default time zone.
        map.put("end", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        map.put("byAsc", true);
        map.put("flags", 0);
        map.put("count", 50);
        map.put("client", 0);
        // On Android, Retrofit delivers these callbacks on the main thread, so the database work
        // below runs there.
        new ShopApi().getShopApi().getMsResult(map).enqueue(new Callback<ShopListBean>() {
            @Override
            public void onResponse(Call<ShopListBean> call, Response<ShopListBean> response) {
                try {
                    DbUtils db = AppContext.getContext().getDatabase();
                    if (response.body() != null && response.body().getContent() != null) {
                        for (ShopContent content : response.body().getContent()) {
                            // saveOrUpdate keys on id, so a message fetched again replaces its
                            // stored copy instead of raising the count twice.
                            db.saveOrUpdate(content);
                        }
                    }
                    // The count covers every stored row, not only this batch. A sender equal to
                    // the nickname saved in preferences is treated as the user and excluded.
                    List<ShopContent> unread = db.findAll(Selector.from(ShopContent.class)
                            .where("fromUserName", "!=", SPUtiles.getString(GetMessServices.this, "nickname"))
                            .and("flags", "!=", Integer.valueOf(17)).and("flags", "!=", Integer.valueOf(16)));
                    UpEvent event = new UpEvent();
                    event.setStatus(4);
                    // A null query result counts as 0, so the tab still receives an update.
                    event.setCount(unread == null ? 0 : unread.size());
                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when saving or counting failed, so the service never stays alive after
                // a pull. stopSelf(startId) stops it only if no later start has arrived in the
                // meantime.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Call<ShopListBean> call, Throwable t) {
                // A failed request posts no event; the service just stops.
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
