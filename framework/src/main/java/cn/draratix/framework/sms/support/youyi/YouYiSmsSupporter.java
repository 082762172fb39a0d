/*
 * Sends verification-code SMS and queries the balance through a UegateSoap helper, using the app
 * id, secret and access code set through the setters. Each call creates a fresh UegateSoap and
 * parses a reply string whose fields are separated by "#@#". sendCode treats a status of "0"
 * before the first separator as success.
 */
package cn.draratix.framework.sms.support.youyi;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.MathUtils;
import cn.draratix.framework.sms.support.SmsSupporter;

import org.apache.log4j.PropertyConfigurator;

/**
 * 优易短信
 */
public class YouYiSmsSupporter implements SmsSupporter{
	
	protected String accessCode;
	protected String appId;
	protected String appSecret;//密码
	protected String content="尊敬的用户，您的短信验证码是：%s，请在15分钟内提交验证码，切勿将验证码泄露于他人【示例平台】";

	/**
	 * Manual run that sets credentials, sends code "333" to a sample number and prints whether it
	 * succeeded.
	 */
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("/Users/developer/workspace/project/Test/src/common/log4j.properties");
		YouYiSmsSupporter s=new YouYiSmsSupporter();
		s.setAppId("YOUR_APP_ID");
		s.setAppSecret("YOUR_APP_SECRET");
		s.setAccessCode("YOUR_ACCESS_CODE");
		System.out.println(s.sendCode("13900000000", "333"));
	}

	public String getAccessCode() {
		return accessCode;
	}

	

	public String getAppId() {
		return appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	// 服务返回以"#@#"分隔，第二段为余额，按每条80折算成条数
	public double getBalance() {
		// For example, a reply whose second "#@#" field is 800 gives 800 / 80 = 10.0.
		String result = new UegateSoap().QueryMo(appId, appSecret);
		LogUtils.info(result);
		return MathUtils.getDouble(result.split("#@#")[1])/80;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String getName() {
		return "优易短信";
	}

	@Override
	public boolean sendCode(String mobile, String code) {
		LogUtils.info(getName() + "开始发送短信【" + mobile + "】到手机【" + code
				+ "】");
		// The content template needs one %s for the code. The access code is passed along with the
		// formatted text and the single mobile number.
		String reply = new UegateSoap().Submit(appId, appSecret, accessCode,
				String.format(content, code), mobile);
		// 返回值"#@#"之前的状态码为0表示成功
		if (CheckUtils.isEmpty(reply) || reply.indexOf("#@#") < 0 || !reply.substring(0, reply.indexOf("#@#")).equals("0")) {
			// A null or empty reply, a reply without "#@#", or any status other than "0",
			// returns false.
			LogUtils.error("短信发送失败，网络异常或服务通讯异常！");
			return false;
		}
		// Reached only when the text before the first "#@#" is exactly "0", so "0#@#..." returns
		// true while "1#@#..." returns false.
		return true;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public void setContent(String content) {
		this.content = content;
	}

	

	

}
