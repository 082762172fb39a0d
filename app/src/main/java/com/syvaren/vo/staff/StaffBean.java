/*
 * Staff summary with evaluation scores and the period they cover. Every field, ids and averages
 * included, is a String, so callers must parse any numbers themselves.
 */
package com.syvaren.vo.staff;

public class StaffBean {
	
	public String beautId;		//美容师ID
	public String beautName;	//姓名
	public String groupid;		//所属分组
	public String componentAppId;
	public String storeId;		//最近服务门店

    public String profession; //	String	专业
    public String attitude; //	String	态度
    public String position; //	String	职位，如果有多个职位，调取UMS接口：GetPositions2获取相关职位名称
    public String evaluationCount; //	String	评价次数
    public String evaluationStartDate; //	String	评价统计开始日期
    public String evaluationEndDate;//	String	评价统计结束日期

    public String avgProfession; //	String	专业平均值
    public String avgAttitude; //	String	态度平均值

}
