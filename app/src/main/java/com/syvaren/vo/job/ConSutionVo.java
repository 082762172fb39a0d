/*
 * Record of one customer card account and its consumption state, with amounts as doubles and most
 * counts and dates as strings. It nests: conSutionVos holds further records of the same class. The
 * five-argument constructor sets only detailid, the two remaining amounts and the two names, and
 * leaves every other field at its default.
 */
package com.syvaren.vo.job;

import java.util.List;

public class ConSutionVo {
    public String detailid;
    public double syamount;
    public double giftsyamount;
    public String goodsname;
    public String cardname;

    /**
     * Leaves every field at null, 0, 0.0 or false. It must stay because declaring the other
     * constructor removes Java's implicit no-argument one, and new ConSutionVo() would then fail
     * to compile.
     */
    public ConSutionVo(){}

    /**
     * Example: new ConSutionVo(id, 5, 1, goods, card) gives syamount 5.0 and giftsyamount 1.0,
     * while accountid, price and the rest stay unset.
     */
    public ConSutionVo(String detailid, double syamount, double giftsyamount, String goodsname, String cardname) {
        this.detailid = detailid;
        this.syamount = syamount;
        this.giftsyamount = giftsyamount;
        this.goodsname = goodsname;
        this.cardname = cardname;
    }

    public String accountid;
    public String accountno;
    public String startdate;
    public String enddate;
    public String valid;   //是否在有效期内
    public int validtype;  //0:仅查当前  1:查询全部
    public double cardamount;  //卡面额
    public double usedamount;  //已用金额
    public String mode;
    public String accountstatus;  //有效 或 无效
    public double unitPrice;  //项目卡 项目折扣
    public double totalamount;//全部金额（原始价格，无卡折扣）

    public double salesperson; //销售人员
    public String updatedate;
    public String updateuser;
    public String accountdetailid;
    public String goodsmode;
    public String goodsmodename;
    public String serviceno;
    public String goodstypename;
    public String stockid;//库存id
    public String service;
    public String id;
    public String type;
    public String serviceid;
    public String goodstype;
    public double price;   //卡销售价 现金卡打卡时显示此价格
    public double buyamount;
    public double giftamount;
    public String times;//总次数
    public String allTimes;

    public String sytimes; //剩余次数

    public String goods;
    public String orgid;
    public String remark;
    public String refundamount;
    public String refundtimes;
    public String status;
    public String statusname;
    public String createuser;
    public String createdate;
    public String storeid;
    public String custname;
    public String listorder;
    public String istype;
    public double usedgiftamount;
    public String usedtimes;
    public List<ConSutionVo> conSutionVos;//流动卡用的消耗集合
    public boolean isselect;//扣卡选择卡
}
