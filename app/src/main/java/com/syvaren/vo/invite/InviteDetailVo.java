package com.syvaren.vo.invite;

/**
 * 邀约添加JSON的详情数据
 */

public class InviteDetailVo {
    public String name;
    public String mobile;
    /**
     * Every id in this class is a String, even custid, which is an int in other classes.
     */
    public String custid;  // 顾客id
    public String suggest;  // 配方建议
    public String content;  // 内容
    public String detailid; // 档案id
    public String consumeid; // 消耗记录列表id
    public String storeid; // 店铺id
    public String orgid;   // 机构id
}
