package com.syvaren.vo.cost;

import java.util.List;

public class PurshTaVo {
    /**
     * id covers both the supplier id and the address id.
     */
    public String id; //varchar(20) not null comment 'ID，品种级随机码    供应商id和地址id',
    public String name;// varchar(50) not null comment '供应商名',
    public String codename;//varchar(50) not null comment '供应商编号',
    public String houseid;//varchar(20) not null comment 'ID，品种级随机码    仓库id',

    /**
     * The order, purchase and sale lists that belong to this supplier.
     */
    public List<OrdersVo> orders;
    public List<PurchListVo> purchaseList;
    public List<SaleListVo> saleList;
}
