/*
 * Holds one staff member's attendance for a month, with one SigninStateInfoVO status entry per
 * day.
 */
package com.syvaren.vo.signin;

import java.util.List;

/**
 * 月考勤
 *
 */
public class SigninInfoVO {

	public String date;							//日期
	public String day;							//当前日期是哪一天,yyyy MM
	public int beautid;							//美容师ID
	public String beautname;					//美容师名字
	public int totaltime;						//工时
	public List<SigninStateInfoVO> list;		//每天考勤
}
