/*
 * One commission entry of a bill, carried in BillDetailInfoVO.commissionlist; commission, amount,
 * itemcount and handwork are doubles, while adviser is an int.
 */
package com.syvaren.vo.bill;

/**
 * Description:   单据提成信息
 */
public class BillDetail_CommissionInfoVO {
    /**
     * commission : 0
     * type : ADVISER
     * amount : 9999
     * itemcount : 1
     * handwork : 0
     */

    public double commission;
    public String type;
    public double amount;
    public double itemcount;
    public double handwork;
    public String position;
    public int adviser;
    public String beautname;
    public String beauttype;
}
