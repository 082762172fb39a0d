/*
 * Plain public-field record of a dated goods entry and its amounts, with no behavior.
 */
package com.syvaren.vo;

public class ComeDetailVo {
    public String startdate;
    public String goodName;
    public double payamount;
    public double price;
    public String type;
    public double times;
}
