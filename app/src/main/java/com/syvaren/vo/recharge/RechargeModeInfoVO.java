package com.syvaren.vo.recharge;

/**
 * 充值方式详情类
 */

public class RechargeModeInfoVO {

    public String mode; // 充值方式
    public double amount; // 充值金额
}
