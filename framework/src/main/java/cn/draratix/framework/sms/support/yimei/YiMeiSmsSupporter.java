/*
 * Sends verification-code SMS and queries the account balance through one lazily created SDK
 * client that all instances share. The serial number and key must be set through the setters
 * before the first getClient call, because later instances reuse whatever client already exists.
 * sendCode fills the code into the content template with String.format. It then maps the SDK's
 * integer result to a boolean and logs a description for each known failure code.
 */
package cn.draratix.framework.sms.support.yimei;

import cn.emay.sdk.client.api.Client;
import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.sms.support.SmsSupporter;

import org.apache.log4j.PropertyConfigurator;

/**
 * 亿美软通短信
 */
public class YiMeiSmsSupporter implements SmsSupporter{
	// 所有实例共用一个客户端，首次调用时按当时的序列号和密钥创建
	private static Client client;
	protected String softwareSerialNo;// 序列号
	protected String key;// 密钥
	protected String content="尊敬的用户，您的短信验证码是：%s，请在15分钟内提交验证码，切勿将验证码泄露于他人【示例平台】";
	
	/**
	 * Manual run that sets credentials and prints the queried balance.
	 */
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("/Users/developer/workspace/project/Test/src/common/log4j.properties");
		YiMeiSmsSupporter s=new YiMeiSmsSupporter();
		s.setSoftwareSerialNo("YOUR_SOFTWARE_SERIAL_NO");
		s.setKey("YOUR_KEY");
		System.out.println(s.getBalance());
	}

	/**
	 * Returns the SDK balance reply parsed as a Double. It returns null when the reply is empty or
	 * when the call or the parse throws; for example, a non-numeric reply makes Double.valueOf
	 * throw, which is logged and gives null.
	 */
	public Double getBalance() {
		try {
			String balance = getClient().getBalance();
			LogUtils.info("忆美短信查询结果：" + balance);
			if (CheckUtils.isNotEmpty(balance)) {
				return Double.valueOf(balance);
			}
		} catch (Exception e) {
			LogUtils.error("忆美短信查询余额失败：" + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first calls create only one client. If construction throws,
	 * client stays null and the next call tries to create it again.
	 */
	public synchronized Client getClient() {
		if (client == null) {
			try {
				client = new Client(softwareSerialNo, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return client;
	}

	public String getContent() {
		return content;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String getName() {
		return "忆美短信";
	}

	public String getSoftwareSerialNo() {
		return softwareSerialNo;
	}

	@Override
	public boolean sendCode(String mobile, String code) {
		boolean success=true;
		LogUtils.info(getName() + "开始发送短信【" + mobile + "】到手机【" + code
				+ "】");
		Client c = getClient();
		// A null client means construction failed, so this returns false instead of calling
		// sendSMS on null.
		if (c == null) {
			LogUtils.error("忆美短信客户端创建失败");
			return false;
		}
		// The mobile is wrapped in a one-element array. content must hold one %s for the code; for
		// example, code "333" is placed where %s sits in the template.
		int result = c.sendSMS(new String[] { mobile },
				String.format(content, code), 5);
		LogUtils.info("忆美短信返回值：" + result);
		// Only 0 keeps success true; every other value, listed or not, is logged and returns
		// false.
		switch (result) {
		case 0:
			break;
		case -1:
			LogUtils.error("发送信息失败（短信内容长度越界）");
			success=false;
			break;
		case 17:
			LogUtils.error("发送信息失败（未激活序列号或序列号和KEY值不对，或账户没有余额等）");
			success=false;
			break;
		case 303:
			LogUtils.error("由于客户端网络问题导致信息发送超时，该信息是否成功下发无法确定");
			success=false;
			break;
		case 305:
			LogUtils.error("服务器端返回错误，错误的返回值（返回值不是数字字符串）");
			success=false;
			break;
		case 307:
			LogUtils.error("目标电话号码不符合规则，电话号码必须是以0、1开头");
			success=false;
			break;
		case 997:
			LogUtils.error("平台返回找不到超时的短信，该信息是否成功无法确定");
			success=false;
			break;
		case 101:
			LogUtils.error("客户端网络故障");
			success=false;
			break;
		default:
			LogUtils.error("忆美短信错误返回值：" + result);
			success=false;
			break;
		}
		return success;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setSoftwareSerialNo(String softwareSerialNo) {
		this.softwareSerialNo = softwareSerialNo;
	}

}
