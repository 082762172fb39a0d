/*
 * Looks up the SmsFactory bean on each call and delegates sending to it, returning false when no
 * bean is found.
 */
package cn.draratix.framework.sms.util;

import cn.draratix.framework.common.util.SpringContextUtils;
import cn.draratix.framework.sms.factory.SmsFactory;

public class SmsUtils {
	
	//发送电话验证码
	public static boolean sendCode(String tel, String code){
		SmsFactory factory = SpringContextUtils.getBean(SmsFactory.class);
		if(factory != null){
			return factory.sendCode(tel, code);
		}
		return false;
	}
	
}
