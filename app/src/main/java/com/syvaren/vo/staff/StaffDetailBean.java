/*
 * One customer evaluation of a staff member, with its scores, tag, customer, service item,
 * appointment time and signature link. All values are Strings, dates and scores included, so any
 * date or number handling must parse them first.
 */
package com.syvaren.vo.staff;

public class StaffDetailBean {

	public String objid; //String	标签id
	public String content;//String	评价内容
	public String evId; //	String	评价id
	public String evtype; //String	评价类型
	public String evDate;  //    String	评价日期
	public String nurses;  //	String	专业
	public String attitude;  //	String	态度
	public String customerName; //  String	顾客姓名
	public String signatureUrl;  //	String	签名地址
	public String detailId;  //	String	评价细节id
	public String beautName; //  String	美容师名称
	public String componentAppId;  //	String	美容师sid
	public String customId; //  String	顾客id
	public String itemName;  //	String	项目
	public String custId; //	String	客户id
	public String caretime; //String	预约时间
	public String profession;
}
