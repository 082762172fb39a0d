/*
 * Serializable card id and name with a selection flag that starts false.
 */
package com.syvaren.vo.recharge;

import java.io.Serializable;

public class RechargeUpdateInfoVO implements Serializable{
    public String cardid;
    public String name;
    public boolean isCheck;
}
