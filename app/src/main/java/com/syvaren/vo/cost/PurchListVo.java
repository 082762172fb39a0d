package com.syvaren.vo.cost;

public class PurchListVo {
    public String prodname;
    /**
     * goods, price and goodsnum are numeric per their column comments but are held as Strings.
     */
    public String stockid;; //varchar(32) not null comment 'ID，品种级随机码    货号',
    public String unitname; //varchar(10) not null comment '计量单位',
    public String expdate; //'有效日期',
    public String productdate;// ;varchar(50) null comment '生产日期',
    public String goods;// double(16,8) null comment '退货数量',
    public String price;// double(16,8) not null comment '退货单价',
    public String goodsnum;
}
