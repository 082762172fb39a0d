/*
 * One service under a card, with its total and remaining counts. The remaining count is kept both
 * as text and as servicelefttimesCount.
 */
package com.syvaren.vo.usecard;

import java.io.Serializable;

public class CardServiceInfoVO implements Serializable {

	public boolean hadUse=false;

	public String serviceid;
	public String servicename;
	public String servicetimes;
	public String timestype;
	public String servicelefttimes;
	public int servicelefttimesCount;
	public String buytype2;
	public double price;
}
