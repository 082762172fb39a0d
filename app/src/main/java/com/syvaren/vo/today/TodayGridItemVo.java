/*
 * Immutable tile description: every value is passed to the constructor and exposed by getters
 * only, with no setters.
 */
package com.syvaren.vo.today;

/**
 * A tile of the today grid: id and name from SettingTodayActivity.TodayType, its icon, the badge
 * count key (null for none) and the permissions it needs, comma separated ("" for none).
 */
public class TodayGridItemVo {

    private String id;

    private String name;

    private int imageId;

    /**
     * Stored by the constructor; it has no getter.
     */
    private boolean flag;

    /**
     * May be null, so readers must check it before using it as a key.
     */
    private String key;

    /**
     * An empty string, not null, means the tile needs no permission.
     */
    private String intlist;

    public TodayGridItemVo(String id, String name, int imageId, boolean flag, String key, String intlist) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.flag = flag;
        this.key = key;
        this.intlist = intlist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }

    public String getKey() {
        return key;
    }

    public String getIntlist() {
        return intlist;
    }
}
