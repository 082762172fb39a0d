package com.syvaren.help.contract;

import java.io.Serializable;

/**
 * Serializable so an item can be passed between screens; every field is a plain string, color
 * included.
 */
public class ShopItem implements Serializable {


    /**
     * name :
     * label : 常规
     * typeId : Regular
     * value : 15 - 25
     * alias : day
     * id : null
     * color : #FF00A4FF
     */

    public String name;
    public String label;
    public String typeId;
    public String value;
    public String alias;
    public String id;
    public String color;
}
