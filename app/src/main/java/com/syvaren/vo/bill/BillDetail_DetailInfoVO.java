package com.syvaren.vo.bill;

/**
 * Description:   单据明细
 */
public class BillDetail_DetailInfoVO {
    /**
     * detailid : 3caffd6ab11b46cf9d04025fdc33d069
     * type : GOODS
     * name : 第四期.会员卡升级套餐活动.Y（经济型）.zl
     * price : 9999
     * quantity : 1
     * discount : 0.80000000
     * disprice : 7999.20000000
     * stockid : 465
     * houseid : 1
     * goodsmode :
     * times : 0
     * stocktime : 0
     * swingcard : 0
     * mode : 现金
     * remark :
     */
    public String classtype;
    /**
     * In the sample, disprice equals price times discount plus quantity, e.g. 9999 x 0.8 = 7999.2.
     */
    public String detailid;
    public String type;
    public String name;
    public double price;
    public double quantity;
    public double discount;
    public double disprice;
    public String stockid;
    public String houseid;
    public String goodsmode;
    public double times;
    public double stocktime;
    public double swingcard;
    public String times_type;
    /**
     * unitprice and times_type do not appear in the sample payload.
     */
    public double unitprice;
    public String mode;
    public String remark;
    public String detail;
    public String dissource;

    /**
     * isCheck is a local selection flag and does not appear in the sample payload.
     */
    public boolean isCheck;//是否选中

}
