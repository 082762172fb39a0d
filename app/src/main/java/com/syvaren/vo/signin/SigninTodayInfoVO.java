/*
 * Today's attendance for one staff member: status, sign-in details, current address and hours
 * worked.
 */
package com.syvaren.vo.signin;

/**
 * 今日考勤
 *
 */
public class SigninTodayInfoVO {

	public int type;			//状态0未签到；1已签到；2请假；3缺勤；4工作日
	public String time;			//签到时间
	public String site;			//签到地点
	public String address;		//当前地址
	public int totaltime;		//工时
}
