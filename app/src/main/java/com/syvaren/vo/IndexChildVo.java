/*
 * Public-field record for one index entry: a title, an icon type, an int resource id and three
 * value and name pairs, where only the first value has a type field.
 */
package com.syvaren.vo;

public class IndexChildVo {
    //每个数据
    public String title;
    public String icoType;

    public int reId;

    public String value1;

    public String value2;

    public String value3;

    public String valueName1;

    public String valueName2;

    public String valueName3;

    public String valueType1;

}
