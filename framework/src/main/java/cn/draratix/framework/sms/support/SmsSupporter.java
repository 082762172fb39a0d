/*
 * Implemented per provider and called in turn by SmsFactory.
 */
package cn.draratix.framework.sms.support;

/**
 * 短信服务商
 */
public interface SmsSupporter {

	String getName();

	/**
	 * 发送验证码，成功返回true
	 */
	boolean sendCode(String mobile, String code);
}
