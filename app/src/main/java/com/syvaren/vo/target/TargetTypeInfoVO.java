/*
 * One staff member's completion record for an assessment type, carrying its own record id.
 */
package com.syvaren.vo.target;

public class TargetTypeInfoVO {

	public int id;				//Id
	public String codename;		//员工姓名
	public int type;			//考核类型Id
	public String finishday;	//完成天
	public double finishvalue;	//完成值；如果数值大于0表示该类型完成，0类型未完成
	public String typename;		//考核类型名称

	@Override
	public String toString() {
		// Prints all six fields in declaration order; unlike FinishTargetVO, nothing is left out.
		return "TargetTypeInfoVO{" +
				"id=" + id +
				", codename='" + codename + '\'' +
				", type=" + type +
				", finishday='" + finishday + '\'' +
				", finishvalue=" + finishvalue +
				", typename='" + typename + '\'' +
				'}';
	}
}
