package com.syvaren.vo.cost;

import com.syvaren.vo.baseinfo.ImageURLInfoVO;

import java.util.List;

//费用详细信息
public class CostDetailInfoVO {

    public String name;
    public String flowid;//流水单号',
    public String remark;//预算备注；支出做实报凭证',
    public String confirmor;//	VARCHAR(15) NOT NULL COMMENT '确认人/',
    public String confirmname;//	VARCHAR(15) NOT NULL COMMENT '确认人/',
    public String confirmtime;//' DATETIME NULL COMMENT '确认日/发生日',
    public double amount;
    /**
     * type and flowname are ints, and their meanings are defined by the server.
     */
    public int type;
    public String payMode;
    public int flowname;
    public String flowtime;//;' DATETIME NULL COMMENT '制单日期',
    /**
     * Receipt images attached to the cost record.
     */
    public List<ImageURLInfoVO> list;

}
