package com.syvaren.vo.cost;

import java.io.Serializable;

/**
 * Description:   收入列表（费用管理）
 */
public class CostListInfoVO implements Serializable{

    public double amount;//金额
    public String flowid;//数据ID
    public String name;//特定类型名称
    public int examstatus;//审核状态ID
    public String examstatusname;//审核状态
    public String confirmtimeStr;
    public String storeid;
    /**
     * 0 means the attribute is absent, 1 means cost and 2 means objection.
     */
    public int type;// 0 费用(没有这个属性) ， 1 费用 ， 2 异议
}
