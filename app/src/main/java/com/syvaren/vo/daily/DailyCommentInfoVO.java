package com.syvaren.vo.daily;

import java.util.List;

/**
 * 微日志评论详情
 */

public class DailyCommentInfoVO {

    /**
     * The list field nests comments of the same type, so replies can form a tree of any depth, and
     * list may be null on a leaf.
     */
    public long cid;  // 评论id
    public String commentatorname; // 评论人
    public String commentator; // 评论人id
    public String commenttime; // 评论时间
    public String content;  // 评论内容
    public List<DailyCommentInfoVO> list; // 评论详情

}
