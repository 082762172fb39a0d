package com.syvaren.vo.cost;

public class OrdersVo {
 /**
  * Every field is a String, including the date and amount, so callers parse them before use.
  */
 public String orderid;//, //应采购单ID',
 public String orderno;// varchar(20) null comment '应采购单号',
 public String orderdate;// datetime null comment '应采购日期',
 public String type;// number null comment '类型',
 public String typename; //'类型名称',
 public String address;// varchar(100) null comment '地址',
 public String remark;// varchar(64) not null comment '备注',
 public String deliveryname;// varchar(32) not null comment '应采购名',
 public String housename;// varchar(30) not null comment '入库仓库名',
 public String suppliername;// varchar(30) not null comment '入库名',
 /**
  * Per the column comment, this is the return quantity.
  */
 public String disamount;// double(16,8) not null comment '退货数量',
 public String drawername;
}
