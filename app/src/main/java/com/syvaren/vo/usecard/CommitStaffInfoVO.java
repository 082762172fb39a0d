/*
 * One staff member's share of a commission being submitted: item count, commission, handwork,
 * amount and the commission type code. It is Serializable, so it can travel inside
 * CommitUseCardInfoVO.
 */
package com.syvaren.vo.usecard;

import java.io.Serializable;

public class CommitStaffInfoVO implements Serializable {

	public int beautid;
	public String beautname;
	public String position;
	/**
	 * A float, while the money fields are double, so item counts may be fractional.
	 */
	public float itemcount;
	public double commission;
	public int commtype;
	public double handwork;

	/**
	 * Fields from here hold share data; operability2, beautType and typeName below are extra
	 * fields added on the client.
	 */
	public String itemname;//share ,item  Name
	public String type;	//	String	不固定抽成时，type值为：ManuallyRate 手工；LifetimeRate 全程；TimesRate 按疗程 ServerRate 按服务,
						// 固定抽成时的返回值：XAverageCustomer 均摊疗程；MarkedOne 标记为该美容师服务；XAverageServer 均摊参与服务的所有员工；MarkedOnePercentage 标记为该员工服务但百分比提成
	public double typeCommission;//share 设置门店抽成类型
	public String positionType; //0 all 1 free
	public double amount;
	public String operability;

	//extends******
	public String operability2;
	public String beautType;
	public String typeName;
}
