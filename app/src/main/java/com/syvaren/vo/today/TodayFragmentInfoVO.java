/*
 * Counts and reminder values for the day's summary. Appointment, article and consume start at 0.
 */
package com.syvaren.vo.today;

public class TodayFragmentInfoVO {
	
	public int invite;	//是否接到邀请
	public int cares;		//今日预约
	public String birthdate;	//生日
	public int appointment = 0;//预约
	public int article = 0;//文章
	public int consume = 0;//消费提醒
	public int approve;//审批
	public String loseday;	//流失提醒
}
