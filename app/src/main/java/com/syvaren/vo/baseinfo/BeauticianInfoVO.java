/*
 * Holds a beautician's id and name as two public strings.
 */
package com.syvaren.vo.baseinfo;

/**
 * Description:   客户信息（沟通明细的美容师）
 */
public class BeauticianInfoVO {
    public String beautid;
    public String beautname;
}
