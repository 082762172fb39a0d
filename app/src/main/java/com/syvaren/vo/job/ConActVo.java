package com.syvaren.vo.job;

/**
 * 消耗记录品项详情
 */

public class ConActVo {

    /**
     * goodstype is a two-digit String code, so compare it with values like "03" and never as a
     * number.
     */
    public String goodstype; // 01现金卡 02项目卡  03固定疗程卡 06通用卡 07非固定疗程卡 05储值卡
    public String price;
    public String cardname;
    public String detailid;
    public double giftsyamount;//剩余通用次数
}
