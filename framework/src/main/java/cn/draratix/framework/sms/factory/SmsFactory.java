/*
 * A supporter that returns false is skipped without a log line, while one that throws a
 * RuntimeException is logged under its getName before the next one is tried.
 */
package cn.draratix.framework.sms.factory;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.sms.support.SmsSupporter;

import java.util.List;

/**
 * 短信工厂：按配置顺序尝试各服务商，直到一家发送成功
 */
public class SmsFactory {

	protected List<SmsSupporter> supporters;

	public boolean sendCode(String tel, String code) {
		if (supporters != null) {
			for (SmsSupporter supporter : supporters) {
				try {
					if (supporter.sendCode(tel, code))
						return true;
				} catch (RuntimeException e) {
					LogUtils.error(supporter.getName() + "发送短信失败：" + e.getMessage(), e);
				}
			}
		}
		// Also false with no list, an empty list, or when every supporter failed.
		return false;
	}

	public void setSupporters(List<SmsSupporter> supporters) {
		this.supporters = supporters;
	}
}
