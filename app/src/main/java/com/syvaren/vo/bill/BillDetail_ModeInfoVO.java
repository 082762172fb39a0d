package com.syvaren.vo.bill;

/**
 * Description:   单据支付方式
 */
public class BillDetail_ModeInfoVO {
    /**
     * mode : 现金
     * amount : 111
     */

    public String mode;
    /**
     * The amount paid through this mode. In the sample it matches the bill amount, 0.49.
     */
    public double amount;
    /**
     * bankid does not appear in the sample.
     */
    public int bankid;
}
