/*
 * Holds an id plus the commission fields of BillDetail_CommissionInfoVO, minus adviser and
 * beauttype.
 */
package com.syvaren.vo.bill;

public class CheckDetailVo {

    public String id;
    public String beautname;
    public String position;
    public double commission;
    public double amount;
    public double itemcount;
    public double handwork;
    public String type;
}
