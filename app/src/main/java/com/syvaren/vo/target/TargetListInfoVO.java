/*
 * One row of the assessment list: id, name and date span.
 */
package com.syvaren.vo.target;

public class TargetListInfoVO {

	public String tid;			//考核Id
	public String targetname;	//考核名称
	public String startdate;	//开始日期
	public String enddate;		//结束日期
}
