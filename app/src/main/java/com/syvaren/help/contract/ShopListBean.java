/*
 * Holds the list of ShopContent from a shop list answer; content is null when the answer carries
 * none, which is why GetMessServices checks it before iterating.
 */
package com.syvaren.help.contract;

import java.util.List;

/**
 * List answer of the shop service (messages, templates). flag is set locally to the request's
 * tag.
 */
public class ShopListBean {

    private String flag;

    private List<ShopContent> content;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<ShopContent> getContent() {
        return content;
    }
}
