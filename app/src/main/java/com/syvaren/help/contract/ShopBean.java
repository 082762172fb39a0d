/*
 * Holds the status value and single ShopContent of a shop answer; value and content have no
 * setters, so only parsing fills them, while flag is the one field code sets.
 */
package com.syvaren.help.contract;

/**
 * One-object answer of the shop service; value 0 means success. flag is set locally to the
 * request's tag.
 */
public class ShopBean {

    private String flag;

    private int value;

    private ShopContent content;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getValue() {
        return value;
    }

    public ShopContent getContent() {
        return content;
    }
}
