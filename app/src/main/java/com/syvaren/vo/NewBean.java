/*
 * Public-field record for one offering: promotion data, product and class ids, descriptive texts,
 * prices, card data and a list of DataList sections.
 */
package com.syvaren.vo;

import java.util.List;

public class NewBean {

    public String id;
    public String promotionExpiryDate;
    public String promotionDetail;
    public String prodid;
    public String name;
    public String usetime;
    public String classid;
    public String childclassid;
    public String method;
    public String effect;
    public String component;
    public String processes;
    public String direct;
    public String notice;
    public String interest;
    /**
     * originalPrice is a String while price and itemDiscount are doubles, so any arithmetic
     * between them needs parsing first.
     */
    public String originalPrice;  // 原价
    public double itemDiscount ; //  原价打折
    public String  imageUrl;
    public double price ;
    public String itemid;  // 项目id
    public String cardid;  // 卡
    public String times ;  // 次数
    public double cardamount;  // 金额
    public double cardprice ;  // 卡价格

    public List<DataList> dataList;

    /**
     * A non-static inner class, so building one directly needs an enclosing NewBean instance, as
     * in bean.new DataList().
     */
    public class DataList {
        public String title;
        public int isShow;  // 0 模块  1 文字
        public String detail;
        public int listorder;
    }
}
