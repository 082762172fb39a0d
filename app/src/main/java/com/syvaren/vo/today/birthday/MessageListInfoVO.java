/*
 * One message entry: id, text content and numeric type.
 */
package com.syvaren.vo.today.birthday;

public class MessageListInfoVO {

	public int mid;
	public String content;	//	String	消息内容
	public int type;		//	int	消息类型1;表示顾客的生日，0表示系统消息
}
