/*
 * Groups customer records under one shared pinyin key for a sectioned list.
 */
package com.syvaren.vo.custom;

import java.util.List;

/**
 * 顾客列表分组信息
 */

public class CustomGroup {

    public String pinyin;
    public List<CustomInfoVO> list;
}
