package cn.draratix.framework.push.baidu.service;

import cn.draratix.framework.push.baidu.protocol.PushInfo;
import cn.draratix.framework.push.baidu.protocol.PushResult;
import cn.draratix.framework.push.baidu.util.BaiduPushConstant;

import java.util.Map;

/**
 * <p>
 * 功能: 百度推送
 * </p>
 * 
 * 
 */
public interface BaiduPushService {
	
	/**
	 * <p>
	 * 功能: 发送
	 * </p>
	 * @param pushInfo 推送信息
	 * @return
	 * 
	 */
	public PushResult send(PushInfo pushInfo);
	
	/**
	 * <p>
	 * 功能: 发送
	 * </p>
	 * @param apiKey 访问令牌
	 * @param secretKey 密钥
	 * @param deviceType 设备类型
	 * @param channelId 手机串号
	 * @param message 消息
	 * @param params 扩展参数
	 * @return
	 * 
	 */
	public PushResult send(String apiKey
						 ,String secretKey
						 ,BaiduPushConstant.DeviceType deviceType
						 ,String channelId
						 ,String message
						 ,Map params);

}
