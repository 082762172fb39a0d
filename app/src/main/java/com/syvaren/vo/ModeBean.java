/*
 * Plain record of a key, a value and a color, all held as strings.
 */
package com.syvaren.vo;

public class ModeBean {

    public String value;
    public String key;
    public String color;
}
