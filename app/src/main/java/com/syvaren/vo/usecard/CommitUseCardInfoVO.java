/*
 * One card service being consumed, with the staff who share its commission. Its list can be
 * serialized because CommitStaffInfoVO is Serializable.
 */
package com.syvaren.vo.usecard;

import java.io.Serializable;
import java.util.List;

public class CommitUseCardInfoVO implements Serializable {

	public String serviceid;
	public String detailid;
	public String servicename;
	public String goodsname;
	public int quantity;			//数量，不是已使用过的次数,消费使用时这个字段冗余没用了
	public List<CommitStaffInfoVO> list;
}
