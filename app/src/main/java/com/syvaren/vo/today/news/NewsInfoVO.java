/*
 * One article's id, title, channel, link, cover image, author and summary. Serializable, so an
 * instance can be written whole.
 */
package com.syvaren.vo.today.news;

import java.io.Serializable;

public class NewsInfoVO implements Serializable {

	public String acid;		//	String	文章编号
	public String title;//	String	标题
	public String channelname;//	String	频道名称
	public String url;//	String	文章地址
	public String img;//	String	封面URL
	public String author;//	String	作者
	public String summary;///	String	简述
}
