/*
 * Gson fills content from the answer's JSON; content has no setter and is null when the answer
 * lacks it.
 */
package com.syvaren.help.contract;

import java.util.List;

/**
 * List answer of the product site. flag is set locally to the request's tag.
 */
public class ProBean {

    private String flag;

    private List<ProContent> content;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<ProContent> getContent() {
        return content;
    }
}
