package com.syvaren.vo.bill;

import java.util.List;

public class UsingGoodsInfoVO {
	/**
	 * orderid is a long, while GoodsListDetail's ids are Strings.
	 */
	public long orderid; //='领货单ID',
	public String orderno;  //VARCHAR(20) NULL COMMENT '领货单号',
	public String orderdate;  //领货日期',
	public String housename;//领货仓库
	public float disamount;//领货总金额
	public String remark;//备注
	public String statusname; //状态描述',
	public String drawername; //领货人',
	public String typename; //类型名称',
	public String receiveno; //VARCHAR(32) NOT NULL COMMENT '关联上级单号，对应所有源单号及id，如，领货单对应消费单号、愿采购单号',
	public String receiptorname; // 营业员姓名
	/**
	 * The goods lines on this receipt.
	 */
	public List<GoodsListDetail> prods; //领货单商品
}
