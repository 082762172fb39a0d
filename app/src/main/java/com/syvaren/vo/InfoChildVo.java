/*
 * Record holding a title name along with both an int image id and an image url.
 */
package com.syvaren.vo;

public class InfoChildVo {

    public int imageId;
    public String titleName;
    public String imageUrl;
}
