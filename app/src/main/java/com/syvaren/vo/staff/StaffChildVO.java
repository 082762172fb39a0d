/*
 * One staff entry in a staff list, with employment status, titles, positions and id.
 */
package com.syvaren.vo.staff;

public class StaffChildVO {

	public int status;			//员工最新状态；0当前离职；1当前在职
	public String positionname;	//员工职称,如果有多个职称，逗号分隔
	public String beautname;		//员工姓名
	public String position;///职位，如果有多个职位，调用UMS接口：GetPositions2获取相关职位名称
	public int beautid;			//员工ID
}
