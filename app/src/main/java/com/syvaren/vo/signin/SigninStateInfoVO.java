/*
 * One day's attendance entry: a status code with the sign-in time and place.
 */
package com.syvaren.vo.signin;

/**
 * 每天考勤状态
 *
 */
public class SigninStateInfoVO {

	public int type;			//状态0离职；1已签到；2请假；3缺勤;4工作日
	public String time;			//签到时间
	public String site;			//签到地点
}
