/*
 * Combines one card's basic info with its list of service lines.
 */
package com.syvaren.vo.service;

import java.util.List;

/**
 * 服务卡信息及卡明细信息
 */

public class CardDetailInfo {

    public InfoVO info;
    public List<ServiceInfoVO> list;

}
