/*
 * An assessment's name and date span with its per-type targets as AddTargetInfoVO entries.
 */
package com.syvaren.vo.target;

import java.util.List;

public class TargetDetailInfoVO {

	public String targetname;		//考核名称
	public String startdate;		//开始日期，格式“yyyy-MM-dd”
	public String enddate;			//结束日期，格式“yyyy-MM-dd”
	public List<AddTargetInfoVO> list;	//考核类型列表
}
