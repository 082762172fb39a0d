/*
 * Filter option for bill lists: an id, a name and an int image id.
 */
package com.syvaren.vo.bill;

/**
 * Description:   单据过滤条件VO
 */
public class BillFilterInfoVO {
    public String id ;
    public String name ;
    public int imageId;
}
