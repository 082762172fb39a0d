package com.syvaren.vo.service;

/**
 * 卡详情基本信息
 */

public class InfoVO {

    public String price;
    public String times; //次数
    public double giftamount;
    public double giftsyamount;
    public String buyamount;//项目卡
    public String name; // 卡名
    /**
     * type decides which usage fields apply: usedtimes for 07 and 08, and usedamount and
     * leftamount for 05.
     */
    public String type; // 03 零售卡、 07 固定次数卡、08 非固定次数卡、05 现金卡
    public String buytype; //01 非后付费、 02 后付费
    public String createdate; // 创建时间
    public String startdate; // 开始时间
    public String enddate; // 结束时间
    public String usedtimes; // 已使用（消费）次数( 07 以及08 适用)
    public String usedamount; // 已使用（消费）金额(05 适用)
    public String leftamount; // 剩余金额（优惠后）(05 适用)
}
