package com.syvaren.vo;

public class CostWayVo {


    /**
     * Payment codes as listed; codename is the label to show.
     */
    public String codeid;  // 1 现金  2 pos机 3 微信  4 其他
    public String codename;
}
