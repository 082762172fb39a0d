package com.syvaren.vo.daily;

/**
 * 员工状态信息
 * <p>
 * 微日志员工状态标识
 * 13职员 14店长 15美容导购 16稽查经理
 * 16成功稽查 17换店稽查 18差评稽查 19警告稽查
 */

public class StaffStateInfoVO {

    /**
     * All counts here, good and judge included, are Strings, so they must be parsed before any
     * arithmetic.
     */
    public String beautid; // 员工id
    public String beautname; // 员工名字
    public String sendtime; // 微日志发送时间 yyyy-MM
    public String wrid;  //员工微日志id
    public String content; // 微日志内容
    public String status; // 员工状态
    public String statusName; // 员工状态名字
    public String good;  // 被点赞数量
    public String judge; // 被评论数量
}
