/*
 * Groups a list of item records under one category's id and name.
 */
package com.syvaren.ui.vo.appoint.item;

import java.util.List;

public class ItemClassVO {
    public String classid;//分类id
    public String classname;//分类名字
    public List<ItemInfoVO> list;//该分类下的项目信息
}
