/*
 * Wraps a single list of PriceInfoVO entries in one object.
 */
package com.syvaren.vo;

import com.syvaren.vo.price.PriceInfoVO;

import java.util.List;

public class PriceListVo {

    public List<PriceInfoVO> priceInfoVOs;
}
