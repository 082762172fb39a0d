/*
 * Lunar festival node whose list nests further nodes of the same type.
 */
package com.syvaren.vo.lunar;

import java.util.List;

/**
 * 农历节日信息
 */

public class LunarInfoVO {

    public int id;
    public String name;
    public List<LunarInfoVO> list; // 节日
}
