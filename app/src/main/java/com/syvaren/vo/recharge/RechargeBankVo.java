/*
 * Read-only bank account record: three String fields with getters and no setters.
 */
package com.syvaren.vo.recharge;

/**
 * A bank account that can receive a payment.
 */
public class RechargeBankVo {

    /**
     * Identifies the account; name and accountno are its display fields.
     */
    private String bankid;

    private String name;

    private String accountno;

    public String getBankid() {
        return bankid;
    }

    public String getName() {
        return name;
    }

    public String getAccountno() {
        return accountno;
    }
}
