/*
 * Full profile of one staff member: identity, contact, positions, duty offsets, group, store and
 * flags. It is Serializable, but serializing an instance with non-empty position lists succeeds
 * only if BaseKeyValueInfoVO is Serializable too. The position field holds comma-separated ids,
 * while positionList and positionAllList hold the same kind of data as key/value pairs.
 */
package com.syvaren.vo.staff;

import com.syvaren.vo.baseinfo.BaseKeyValueInfoVO;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with no declared serialVersionUID, so the default id is used and changing the
 * fields can break reading back earlier serialized instances.
 */
public class StaffInfoVO implements Serializable{

	public int sex;				//性别，1 男，0 女
	public String beautname;	//姓名
	public String loginname;	//登录帐号，手机号码 
	public String mobile;		//手机号码 
	public List<BaseKeyValueInfoVO> positionList;//职位列表；key:编号；value:职位
	public List<BaseKeyValueInfoVO> positionAllList;//拥有的所有职位列表；key:编号；value:职位
	public String speciality;	//专长 
	public double onduty;		//提前上班时间
	public double offduty;		//延迟下班时间
	public int experience;		//工作经验，单位年
	public String entrytime;	//入职时间，格式“yyyy-MM-dd”
	public String jobno;		//工号，可选 
	public String birthday;		//出生年月，格式“yyyy-MM-dd”
	public int iscross;			//是否允许跨店接待顾客
	public int groupid;			//所属分组ID
	public String groupname;	//所属分组名
	public int isappointment;	//是否可被预约
	public int status;			//是否在职；0 离职；1 在职
	public String position;//职位ID；如果有多个职位，逗号分隔数组
	public String storename;
	public String storeid;
}
