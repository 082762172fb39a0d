/*
 * Child category entry with an isCheck selection flag that starts false.
 */
package com.syvaren.vo.price;

/**
 * 品项分类子目录
 */

public class ItemTypeChildVO {

    public String classid;
    public String name;
    public boolean isCheck=false;
}
