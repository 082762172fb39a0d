package com.syvaren.vo.cost;

/**
 * 申请单列表
 */
public class CpostListInfoVo {
    public String subject;// varchar(250) null comment '主题',
    /**
     * Status text. The comment lists codes 1 to 8, such as 2 for pending review and 4 for
     * approved.
     */
    public String statusname;// varchar(’'申报流程 申报单状态；Status_code='APP_STATUS', MgrConfig='[{\"a\":\"1\",\"n\":\"初始化\",\"c\":\"P\"}][{\"a\":\"2\",\"n\":\"申报待审\",\"c\":\"P\"}][{\"a\":\"3\",\"n\":\"申报重审\",\"c\":\"R\"}][{\"a\":\"4\",\"n\":\"申报审核通过\",\"c\":\"E\"}][{\"a\":\"5\",\"n\":\"申报审核拒绝\",\"c\":\"R\"}][{\"a\":\"6\",\"n\":\"授权通过生效\",\"c\":\"A\"}][{\"a\":\"7\",\"n\":\"新建未存\",\"c\":\"P\"}][{\"a\":\"8\",\"n\":\"通过，未审\"C\"}]''',
    public String reportdate; //申请日期
    public String dept;// varchar(30) null comment '成本中心  部门',
    public String applicantname;// varchar(10) NOT NULL COMMENT '申报人  /操作人名',
    public String aid; //varchar(32) NULL COMMENT ' ID，品种级随机码    流程id',
    /**
     * rid identifies the report, as in ReportVo.rid.
     */
    public String rid;
}
