/*
 * Plain record of one customer's data with no methods; it shares the pinyin field name that
 * CustomGroup uses as its key, and only the primitive fields start non-null (0, 0.0 or false).
 */
package com.syvaren.vo.custom;

/**
 * 顾客详情
 */

public class CustomInfoVO {

    public int custid;
    public String name;
    public String openid;
    public String accountno;
    public String days;
    public double arrears;
    public String storeAddress;
    public String mobile;
    public String lasttoshop; // 是否到店
    public String codename;   // 当月-次月
    public String pinyin;     // 拼音
    public int count;
    public boolean showDetail; // 是否显示右侧详细信息，默认隐藏

}
