package com.syvaren.vo.cost;

public class ReportVo {
    public String rid;
    /**
     * reportdate is text, per its varchar(10) column.
     */
    public String reportdate; //varchar(10) null comment '申请日期',
    public String reportnum;// varchar(20) not null comment '申请单号',
    public String subject;// varchar(250) null comment '主题',
    public String content;// varchar(max) null comment '申报内容',
    public String object;// varchar(max) null comment '申请对象',
    /**
     * The request period runs from timefirst to timesecord.
     */
    public String timefirst;// datetime not null comment '申请期限自',
    public String timesecord; // datetime not null comment '申请期限止',
    public String dept; //varchar(30) null comment '成本中心  部门',
    public String applicantname; //varchar(10) not null comment '申报人  /操作人名',
    public String orgid;
    public String status;// varchar(10) null comment '状态',
    /**
     * type has no column comment, and its values are defined by the server.
     */
    public int type;
}
