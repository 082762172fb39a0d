package com.syvaren.vo.cost;

public class SaleListVo {
    /**
     * goodsnum is a double column but is held as a String.
     */
    public String prodname; //(50) not null comment '品种名，并搜索',
    public String unitname;//varchar(10) not null comment '计量单位',
    public String productdate;// varchar(50) null comment '生产日期',
    public String expdate;// varchar(50) null comment '有效日期',
    public String goodsnum;// double(16,8) not null comment '销售数量',
    public String price;
}
