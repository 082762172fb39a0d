/*
 * One flat record reused for every shop-service payload: public fields carry message and template
 * data, and private fields with getters carry profile data. Each answer fills only the fields that
 * apply, leaving the rest null, 0 or false, so readers must know which request produced the
 * object.
 */
package com.syvaren.help.contract;

import java.util.List;

/**
 * A chat message as the shop service, the SignalR "NewMsg" event and the local message table
 * (xUtils, primary key id) all hold it; the same object also carries the shop's answers to
 * login (accessToken), profile (userName, nickName, headImgUrl), chat opening (chatId, msgId,
 * msgContent) and uploads (url), and the message templates (title, usage, items ...).
 */
public class ShopContent {

    /**
     * Serves as the primary key of the local table, so saveOrUpdate in GetMessServices replaces a
     * stored message with the same id instead of adding a duplicate.
     */
    public String id;
    public String chatId;
    public String msgId;
    public String msgContent;
    public String fromUserName;
    public String fromUserNickName;
    public String fromUserHeadImgUrl;
    public String toUserName;
    public String toUserNickName;
    public String groupId;
    public String groupName;
    public String groupLogo;
    /** 0 文字, 2 图片, 3 语音, 4 视频, 7 带标题 */
    public int type;
    public String content;
    /** yyyy-MM-dd HH:mm:ss */
    public String createTime;
    /** 16/17 已读或自己发出 */
    public int flags;
    public String openid;
    public String title;
    public int usage;
    public String name;
    public String value;
    public String label;
    public String alias;
    public String typeId;
    public boolean isShow;
    public List<ShopItem> items;
    public String accessToken;
    public String url;

    private String userName;
    private String nickName;
    private String headImgUrl;
    /**
     * Unlike the public fields, check and open have setters, making them the state a list screen
     * can toggle per item without touching the parsed data.
     */
    private boolean check;
    private boolean open;

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
