/*
 * Record of one payment or recharge transaction. The amount is a double and every other value is a
 * string; ischeck is a selection flag that starts false.
 */
package com.syvaren.vo.recharge;

public class RePayVo {
    public String type;  //现金 mode为空  04储值卡 05无固定次数消费卡 06有固定次数消费卡

    public String accountid;
    public String accountno;
    public String consumeid;
    public String consumeno;
    public String transtime;
    public String modeid;
    public String typename;
    public String statusname;
    public String name;
    public double amount;
    public String status;
    public String examstatus;
    public String examcontent;
    public String beautname;
    public String mobile;
    public boolean ischeck;
}
