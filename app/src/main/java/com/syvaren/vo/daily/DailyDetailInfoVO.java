package com.syvaren.vo.daily;

import java.util.List;

/**
 * 微日志详情
 */

public class DailyDetailInfoVO {

    /**
     * contactor and custid are int ids, while beautid, wrid and examer are Strings, so comparing
     * them across fields needs a conversion.
     */
    public long cid;  // 微日志id
    public String beautid;
    public String beautname;
    public String contactorname; // 联系人
    public int contactor;  // 联系id
    public String sendtime; // 发送时间
    public String contactdate; // 联系时间
    public String content; // 内容
    public String typename; // 日志类型
    public int custid; // 顾客id
    public String custname; // 顾客名字
    public int type; // 日志类型id
    public String wrid; // 稽查id
    /**
     * issupport is a String flag, "0" or "1", and not a boolean, so compare it as text.
     */
    public String issupport; // 我是否点赞 -0 没有 1 点赞
    public String examtime; // 稽查时间
    public String evaluate; // 评价 等级 差评 优秀等
    public String examer; // 稽查人id
    public String examername; // 稽查人
    public int support; // 点赞数量
    public List<DailyCommentInfoVO> comment; // 历史评论
}
