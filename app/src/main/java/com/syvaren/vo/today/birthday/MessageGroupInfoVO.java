/*
 * A message category: numeric type, its label and a text value.
 */
package com.syvaren.vo.today.birthday;

import java.io.Serializable;

public class MessageGroupInfoVO implements Serializable {

	public int type;	//类型
	public String value;//	String	值,文字
	public String typename;//类型名称,文字
}
