/*
 * Holds one archive form as seven title and seven value string fields in matching numbered slots,
 * plus status, ids and author details. Every field is a string, so ids and times are kept
 * unparsed.
 */
package com.syvaren.vo.files;

/**
 * 档案表格
 */

public class TodayFileInfoVO {

    public String status; // 填写状态
    public String statusname; // 状态名

    public String name; // 用户名
    public String title1;
    public String title2;
    public String title3;
    public String title4;
    public String title5;
    public String title6;
    public String title7;
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;

    public String custid; // 客户id
    public String detailid; // 表格id

    public String beautname; // 填表人名字
    public String time; // 首次填表时间
    public String content; // 备注 or 回访内容
    public String url; // 回访图片url

}
