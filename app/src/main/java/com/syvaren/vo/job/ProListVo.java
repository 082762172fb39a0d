/*
 * Plain record of one product line, with every field, price and dates included, kept as a string.
 */
package com.syvaren.vo.job;

/**
 * 办卡营销 美容师购买的品项
 */

public class ProListVo {
    public String goods;
    public String price;  //零售价
    public String goodsnum;
    public String stockid;
    public String expdate;    //效期
    public String productdate;  //产期

    @Override
    public String toString() {
        // Quotes every field, e.g. goods='A', price='10'. A null field prints as 'null' inside the
        // quotes, so it cannot be told apart from the literal text null.
        return "ProListVo{" +
                "goods='" + goods + '\'' +
                ", price='" + price + '\'' +
                ", goodsnum='" + goodsnum + '\'' +
                ", stockid='" + stockid + '\'' +
                ", expdate='" + expdate + '\'' +
                ", productdate='" + productdate + '\'' +
                '}';
    }
}
