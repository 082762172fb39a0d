/*
 * One staff candidate for a commission, with its type, rate, position, cross-store flag and the
 * ischeck selection.
 */
package com.syvaren.vo.usecard;

public class CommissionStaffInfoVO {

	public String type;
	public String positionType;
	public double typeCommission;
	public String commissionType;
	public String position;
	public String buytype;
	public int beautid;
	public String beautname;

	//Extends
	public int iscross;
	public boolean ischeck;
}
