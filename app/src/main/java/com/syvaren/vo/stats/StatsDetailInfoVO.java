/*
 * One row of a statistics detail list. Almost every value, amounts and rates included, is kept as
 * text; only the two counts are double.
 */
package com.syvaren.vo.stats;

public class StatsDetailInfoVO {

	public String id;
	public String detailId;
	public String status;
	public String birthdate;
	public String per;
	public String value;
	public String value2;
	public String type;
	public String goods; //	String	商品，需要商品名称使用
	public String goodsName; //  String	商品名称
	public String cuname;//    String	姓名
	public String amount;//    String	金额或件数名称
	public String mobile; //	String	电话名称
	public String accountno;//    String	卡号名称
	public String item; //   String	概要名称
	public String date;//    String	日期
	public String rate;//   String	经营单比例
	public String name;//   String	名字
	public String sex; //	String	性别
	/**
	 * Both counts start at -1, so a count never assigned stays distinct from a real count of zero.
	 */
	public double sumqn=-1; //	double	总数量；相应项目一段时间内的总数量
	public double qn=-1; //	double	 数量；相应项目某一天的数量
	public String quantum; //		String	时间段
	public String num;

	public String mode;
	public String storeid;

}
