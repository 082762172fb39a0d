/*
 * Top-level category that holds its child entries and its own isCheck flag, which starts false.
 */
package com.syvaren.vo.price;

import java.util.List;

/**
 * 品项分类目录
 */

public class ItemTypeGroupVO {

    public String classid;
    public String name;
    public String type;
    public boolean isCheck=false;
    public List<ItemTypeChildVO> list;
}
