package com.syvaren.vo.card;

/**
 * Description:   用户卡信息
 */
public class CardInfoVO {

    /**
     * buytype : PROJECT
     * times : 2
     * detailid : 0100add00b5e48d2bd3c5aaf09836a08
     * type : 卡
     * buyamount : 10
     * goodstype : LIMIT
     * lefttimes : 2
     * name : 皮脂
     * remark : 高级美容
     */

    public String buytype;
    /**
     * times and buyamount are Strings, while lefttimes is an int that callers can count with
     * directly.
     */
    public String times;
    public String detailid;
    public String type;
    public String buyamount;
    public String goodstype;
    /**
     * In the sample, lefttimes is 2 and equals times, so no uses have been made yet.
     */
    public int lefttimes;
    public String name;
    public String remark;
}
