package com.syvaren.vo.cost;

//费用类型
public class CostTypeInfoVO {
    public String name;// varchar(64) NOT NULL COMMENT '名称

    /**
     * 1 means revenue and 2 means expense, the same scheme as SummaryInfoVO.type.
     */
    public int type;// int(11) NOT NULL COMMENT '1-营收 2-支出',
    public int tid; //int(11) NOT NULL COMMENT 'ID，品种级随机码    ID',
}
