/*
 * Groups index data: image addresses, a remark, a header score and the IndexChildVo entries.
 */
package com.syvaren.vo;

import java.util.List;

public class IndexInfoVo {

    public List<String> article;  // 图片的地址

    public String remark;

    public String score;  // 头部的得分

    public List<IndexChildVo> list;
}
