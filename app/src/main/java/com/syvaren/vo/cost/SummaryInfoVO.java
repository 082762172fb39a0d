package com.syvaren.vo.cost;

public class SummaryInfoVO {
    public String name;//名称
    public double value;//值
    /**
     * 1 means revenue and 2 means expense.
     */
    public int type;// 1 - 营收 2 - 支出
    public int id; // id
    /**
     * The query string used to fetch the details for this item.
     */
    public String queryDetail;// 每一项的查询字符串
}
