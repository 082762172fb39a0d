/*
 * One assessment type with its target and achieved values.
 */
package com.syvaren.vo.target;

import java.io.Serializable;

public class AddTargetInfoVO implements Serializable {

	public int type;			//考核类型Id
	public String typename;		//考核类型名称
	public double targetvalue;	//目标值
	public double finishvalue;	//完成值

	@Override
	public String toString() {
		// Gives, for example, AddTargetInfoVO{type=1, typename='x', targetvalue=10.0,
		// finishvalue=2.5}.
		return "AddTargetInfoVO{" +
				"type=" + type +
				", typename='" + typename + '\'' +
				", targetvalue=" + targetvalue +
				", finishvalue=" + finishvalue +
				'}';
	}
}
