/*
 * Profile of a user: identity and token, organisation, store and area, staff job details such as
 * job number, experience, position and speciality, and the list of stores the user manages.
 */
package com.syvaren.ui.vo;

import java.util.List;

public class UserInfoVO {

    public String uid;

    public String token;

    public String username;

    /**
     * 用户所属机构id
     */
    public String orgid;

    /**
     * 用户所属机构名字
     */
    public String orgname;

    public String loginname;

    public String storeid;

    public String storename;

    public String mobile;

    public String jobno;

    public String areaid;

    public String type;

    public String beautname;

    public String beautid;

    public int experience;

    public String positionname;

    public String speciality;

    public int sex;

    /**
     * 管理的门店
     */
    public List<StoreInfoVO> storeList;
}
