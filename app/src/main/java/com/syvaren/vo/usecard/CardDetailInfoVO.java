/*
 * One card item with usage counts and nested services. isShow and hadUse start false and hold view
 * state next to the data.
 */
package com.syvaren.vo.usecard;

import java.util.List;

public class CardDetailInfoVO {

	public boolean isShow=false;	//是否显示下一层
	public boolean hadUse=false;

	public String detailid;
	public String goodstype;
	public String goodsname;
	public String remark;
	public int membercard;
	public String times;
	public String lefttimes;
	/**
	 * The remaining count comes both as the text lefttimes and as this int.
	 */
	public int lefttimesCount;
	public String buyamount;
	public List<CardServiceInfoVO> list;
}
