/*
 * Read-only statistic record whose three fields are all Strings, including value, with getters
 * only.
 */
package com.syvaren.vo.today;

/**
 * One figure of the today statistics strip; type "0".."3" is its position.
 */
public class TodayStatInfoVo {

    private String type;

    private String value;

    private String title;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
