package com.syvaren.vo.bill;

public class GoodsListDetail {
    /**
     * Trailing comments give the column definitions the values come from.
     */
    public String prodid;// '产品ID',
    public String prodname;// ' VARCHAR(50) NULL COMMENT '产品名称',
    public double costprice;// ' DOUBLE(16,8) NULL DEFAULT 0 COMMENT '成本价',
    public String stockid;//  VARCHAR(32) NOT NULL COMMENT 'ID，品种级随机码    货号'
    public String stockname;// ' VARCHAR(50) NOT NULL COMMENT '品种名，并搜索',
    public double price;// ' DOUBLE(16,8) NOT NULL COMMENT '产品零售价',
    public double curstocknum;// ' DOUBLE(16,8) NOT NULL COMMENT '当前可用库存量，最小单位',
    /**
     * goodsnum is a boxed Float, so it can be null when unset, unlike the primitive fields.
     */
    public Float goodsnum;;
    public String receivenum;// ' VARCHAR(32) NOT NULL COMMENT '领货单号',
    public String unitname;// ' VARCHAR(10) NOT NULL COMMENT '计量单位',

    @Override public String toString() {
        // Quotes the String fields and prints the numeric fields bare. Null fields print as null.
        return "GoodsListDetail{" +
                "prodid='" + prodid + '\'' +
                ", prodname='" + prodname + '\'' +
                ", costprice=" + costprice +
                ", stockid='" + stockid + '\'' +
                ", stockname='" + stockname + '\'' +
                ", price=" + price +
                ", curstocknum=" + curstocknum +
                ", goodsnum=" + goodsnum +
                ", receivenum='" + receivenum + '\'' +
                ", unitname='" + unitname + '\'' +
                '}';
    }
}
