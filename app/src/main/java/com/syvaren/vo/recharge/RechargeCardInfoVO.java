/*
 * Serializable card record with no declared serialVersionUID, so changing its fields changes the
 * computed id and stops older serialized forms from loading.
 */
package com.syvaren.vo.recharge;

import java.io.Serializable;

public class RechargeCardInfoVO implements Serializable{
    public String detailid;
    public String typename;
    public String name;
    public String goodstype;  // 卡分类
    public String cardid;
    public double amount;
    public double giftamount;
    public double syamount; // 项目卡，现金卡 剩余金额字段。

    public boolean isflag;
}
