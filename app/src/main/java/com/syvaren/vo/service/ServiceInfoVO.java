/*
 * One service line of a card. Unlike the string counts in other records, times, sytimes and
 * usedtimes are doubles here, so they can hold fractional values.
 */
package com.syvaren.vo.service;

public class ServiceInfoVO {
    public String type;
    public String typename;
    public String id;
    public String mode;
    public String name;
    public String did;//商品id
    public String cardid;
    //卡类型 date：截止日期   money：卡金额 ｜  times：卡次数
    public double price;
    public String service;
    public String discount;
    public String accountDetailId;
    public String goodsId;
    //现金
    public double times;//总次数
    public String listorder;
    public String serviceid;//卡id
    public String serviceno;//卡编码
    public double sytimes;
    public double usedtimes; // 已使用次数(07和08使用) 已使用金额（05使用）
}
