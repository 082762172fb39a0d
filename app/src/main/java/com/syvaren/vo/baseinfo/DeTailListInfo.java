package com.syvaren.vo.baseinfo;

/**
 * Description:   疗程项目
 */
public class DeTailListInfo {
    /**
     * type : ITEM
     * detailid : 0030c8a9f3294370b7e896ea05b79bd1
     * name : 灵龄时光（补）1
     * times : 0.00000000
     * times_type : 次
     * discount : 0.00000000
     * detail : ITEM:0030c8a9f3294370b7e896ea05b79bd1
     * House_id : d495a0d0e5d84bf692bd649461dd8a76
     * Stock_id : 0
     * unitprice : 999.00000000
     * isshown : true
     * Swing_Card : false
     * deduct : 0.00000000
     * price : 999.00000000
     * disprice : 999.00000000
     * StockTime : 0
     * itemcount : 0.00000000
     * ClassType : 10
     * GoodsMode :
     * beauttype : 1
     * adviser : -1
     */

    public String type;
    /**
     * In the sample, detail is the type joined to detailid with a colon, as in ITEM:0030c8....
     */
    public String detailid;
    public String name;
    /**
     * The sample sends counts and prices as decimals such as 0.00000000 and 999.00000000, so these
     * fields are doubles.
     */
    public double times;
    public String times_type;
    public double discount;
    public String detail;
    /**
     * The sample keys are House_id, Stock_id, Swing_Card, StockTime and ClassType, which differ
     * from these field names.
     */
    public String houseid;
    public String stockid;
    public double unitprice;
    public boolean isshown;
    /**
     * Swing_Card arrives as true or false in the sample, but this field is a double.
     */
    public double swingcard;
    /**
     * deduct and itemcount are numeric in the sample but are held as Strings here.
     */
    public String deduct;
    public double price;
    public double disprice;
    public double stocktime;
    public String itemcount;
    public String classtype;
    public String goodsmode;
    public String beauttype;
    public String adviser;
    public String handwork;
    public String amount;
    public String dissource;
    public String gdsdiscount;
    public String remark;
    public String did;
}
