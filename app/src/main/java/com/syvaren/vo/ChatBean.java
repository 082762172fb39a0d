/*
 * Holds a titled chat block with a top color, a url and its ItemChatVo entries.
 */
package com.syvaren.vo;

import java.util.List;

public class ChatBean {

    public String title;
    public String topColor;
    public String url;

    public List<ItemChatVo> items;
}
