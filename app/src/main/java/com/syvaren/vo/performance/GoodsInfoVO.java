package com.syvaren.vo.performance;

/**
 * 本月美容师业绩-品项
 */

public class GoodsInfoVO {

    public String id;   // 品项id
    public String name; // 品项名字
    public String num; // 数量
    public String total; // 金额
    public String type;
    public String parent;
    public double value; // 消耗次数
    public String unit; // 单位

    /**
     * Each query flag pairs with an id: queryDetail goes with detailId, and queryDetail2 with
     * detailId2.
     */
    public String queryDetail; // 查询全部品项
    public String detailId; // 品项id

    public String queryDetail2; // 查询退款品项
    public String detailId2; // 退款品项id


}
