/*
 * Pairs the parsed content with a flag that only setFlag writes; content has no setter and is
 * filled only by parsing.
 */
package com.syvaren.help.contract;

/**
 * One-object answer of the product site. flag is set locally to the request's tag.
 */
public class ProObjectBean {

    private String flag;

    private ProContent content;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public ProContent getContent() {
        return content;
    }
}
