package com.syvaren.vo.cost;

public class PurshBeanVo {
    /**
     * orderdate is varchar(8) per its column comment.
     */
    public String orderdate;// varchar(8) not null comment '采购日期',
    public String statusname;// varchar(15) null comment '状态描述',
    /**
     * disamount is the discount amount per the column comment, held as a String.
     */
    public String disamount;// double(16,8) not null default '0' comment '优惠金额',
    public String orderid; // not null comment 'ID，品种级随机码    XORDER单ID（Primary Key）',
    public String orderno;// varchar(15) not null comment 'XORDER单号',
    public String status;//'状态
}
