/*
 * Read-only holder for one product-site entry. All fields are private and exposed only through
 * getters, with no setters and no constructor arguments, so values reach it only through
 * reflective filling such as JSON parsing. Any field the answer lacks stays null, or 0 for
 * readNum, and one class serves every entry kind, each filling only its own subset.
 */
package com.syvaren.help.contract;

/**
 * An entry of the product site: a slide, a feature entry, an article or the merchant's store.
 */
public class ProContent {

    private String name;
    private String pageUrl;
    private String displayName;
    private String hyperlink;
    private String imageUrl;
    private String title;
    private String description;
    /**
     * Kept as the raw text of the answer; nothing here parses it, so its format is whatever the
     * server sends.
     */
    private String beginTime;
    /**
     * A primitive, so an entry without a read count shows 0, and callers cannot tell a missing
     * count from a real zero.
     */
    private int readNum;
    private String logo;
    private String accessUrl;
    private String largeIcon;
    private String storeTitle;
    private String storeLogo;
    private String homeQRCode;
    private String telephone;
    private String province;
    private String city;
    private String area;
    private String address;

    public String getName() {
        return name;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public int getReadNum() {
        return readNum;
    }

    public String getLogo() {
        return logo;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public String getLargeIcon() {
        return largeIcon;
    }

    public String getStoreTitle() {
        return storeTitle;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public String getHomeQRCode() {
        return homeQRCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }
}
