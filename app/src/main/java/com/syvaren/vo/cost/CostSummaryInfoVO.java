/*
 * Cost totals: one overall amount plus a list of SummaryInfoVO items.
 */
package com.syvaren.vo.cost;

import java.util.List;

//费用管理中总和的信息
public class CostSummaryInfoVO {
    public double amount;
    public List<SummaryInfoVO> cashList;

}
