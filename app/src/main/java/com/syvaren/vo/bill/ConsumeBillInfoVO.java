package com.syvaren.vo.bill;

/**
 * Description:   消费单据
 */
public class ConsumeBillInfoVO {
    /**
     * typecode : PROJECT
     * amount : 200
     * statuscode : SAVE
     * consumeno : 80081
     * name : 祛痘
     * status : 预存
     * transtime : 2017-06-01 10:31:00
     * type : 疗程
     */

    public String typecode;
    /**
     * statuscode is a code such as SAVE, and status is its text, such as 预存.
     */
    public double amount;
    public String statuscode;
    public String consumeno;
    public String name;
    public String status;
    public String transtime;
    public String type;
    /**
     * examstatus is an int here, while BillDetailInfoVO holds it as a String.
     */
    public int examstatus;
    /**
     * The id of the related cashier bill.
     */
    public String consumeid; // 收银单据
}
