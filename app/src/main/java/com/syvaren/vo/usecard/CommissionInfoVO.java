/*
 * Commission setup for one service: the total amount, whether it may be changed, how positions are
 * shown, and the staff who share it.
 */
package com.syvaren.vo.usecard;

import java.util.ArrayList;
import java.util.List;

public class CommissionInfoVO {

	public String type;//	String	0--可抽成美容师；1--必须选择执行者
	public double commission;//	double	总抽成
	public String operability;//	String	是否有权限修改抽成 1--可修改; 0--不可修改
	public String positionType;//	String	职位显示模式;1--剪刀模式，職位只顯示自由職位信息; 0--完整模式
	/**
	 * Starts as an empty ArrayList, so callers can add entries without a null check unless the
	 * list is replaced.
	 */
	public List<CommitStaffInfoVO> list=new ArrayList<>();
}
