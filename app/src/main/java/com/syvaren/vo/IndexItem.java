/*
 * Plain record of a customer string with a usetime text and an item string.
 */
package com.syvaren.vo;

public class IndexItem {
    public String customer;
    public String usetime;  // 上次消费或者得分
    public String item;
}
