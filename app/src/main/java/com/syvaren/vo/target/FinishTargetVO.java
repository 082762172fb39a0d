/*
 * One day's completion of an assessment type, tied to an assessment by tid.
 */
package com.syvaren.vo.target;

public class FinishTargetVO {

	public int type;			//考核类型Id
	public String finishday;	//完成天
	public double finishvalue;	//完成值；如果数值大于0表示该类型完成，0类型未完成
	public String typename;		//考核类型名称
	public String tid;			//考核Id

	@Override
	public String toString() {
		// tid is left out of this text, so entries differing only in tid print the same.
		return "FinishTargetVO{" +
				"type=" + type +
				", finishday='" + finishday + '\'' +
				", finishvalue=" + finishvalue +
				", typename='" + typename + '\'' +
				'}';
	}
}
