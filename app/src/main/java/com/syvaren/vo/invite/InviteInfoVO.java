package com.syvaren.vo.invite;

/**
 * 回访-邀约信息
 */

public class InviteInfoVO {

    public long cid;           // ID
    public int custid;         // 客户ID
    public String custname;     // 客户名
    public String contactorname;// 联系人
    public int contactor;       // 联系人ID
    public String contactdate;  // 联系时间
    public String content;      // 备注
    /**
     * type and sendType are plain int codes, and the comments beside them give their meaning.
     */
    public int type;           // 档案状态 1->14小时-预约 报到 流失 2->客户跟踪
    public String typename;     // 档案状态
    public int sendType;       // 发送状态 0->显示数字 1->未发送 2->已发送
    public int support;        // 赞
    public int comment;        // 评论
    public String issupport; // (0. 还未点赞 1.已点赞)
}
