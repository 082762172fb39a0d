/*
 * A batch of articles that share one group id and publish date.
 */
package com.syvaren.vo.today.news;

import java.util.List;

/**
 * 财经信息
 */
public class NewsGroupInfoVO {

	public String groupid;
	public String publishtime;//	发布日期
	public List<NewsInfoVO> list;
}
