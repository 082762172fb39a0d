/*
 * Groups PriceInfoVO entries under a class name, a class id and a child class id.
 */
package com.syvaren.vo;

import com.syvaren.vo.price.PriceInfoVO;

import java.util.List;

public class NewPriceVo {

    public String className;
    public String classid;
    public String childclassid;
    public List<PriceInfoVO> priceInfoVOList;
}
