package com.syvaren.vo.recharge;

public class RechangeCardVo {
    public String type;//卡类型
    public String typename;//类型名称
    public String id;
    public String mode;
    public String name;//卡名称
    /**
     * did holds the goods id, while cardid and serviceid both hold card ids.
     */
    public String did; //商品id
    public String cardid;//卡id
    public String price;//卡面额
    public String service;//面额描述
    public String discount;//折扣
    public String sytimes;//卡剩余次数
    public String usedtimes;//消耗次数
    public String accountDetailId;//金额类型 现金账户id
    public String remark;
    public String goodsId;
    //现金
    public String listorder;
    public String serviceid;//卡id
    public String serviceno;//卡编码

}
