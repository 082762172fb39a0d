/*
 * Serializable record of a named double amount, an int account type and a check flag, all four of
 * which the constructor sets.
 */
package com.syvaren.vo;

import java.io.Serializable;

public class PayInfoVO implements Serializable {
    public String name; // key
    public double number; // value
    public int type; // 收款账户类型
    public boolean isCheck;

    public PayInfoVO(String name, double number, int type, boolean isCheck) {
        this.name = name;
        this.number = number;
        this.type = type;
        this.isCheck = isCheck;
    }
}
