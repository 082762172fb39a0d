/*
 * Plain record of one labeled value together with a color string.
 */
package com.syvaren.vo;

public class ItemChatVo {
    public String color;
    public String label;
    public String value;
}
