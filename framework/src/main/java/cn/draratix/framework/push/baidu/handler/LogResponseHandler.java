package cn.draratix.framework.push.baidu.handler;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.push.baidu.protocol.PushResponse;

/**
 * <p>
 * 功能: 百度推送响应日志处理
 * </p>
 * 
 * 
 */
public class LogResponseHandler implements ResponseHandler {

	/* （非 Javadoc） 
	* <p>Title: onHandle</p> 
	* <p>Description:百度推送响应日志处理 </p> 
	* @param response 响应
	* @see cn.draratix.framework.push.baidu.handler.ResponseHandler#onHandle(cn.draratix.framework.push.baidu.protocol.PushResponse) 
	*/
	@Override
	public void onHandle(PushResponse response) {
		// 处理成功
		LogUtils.info("百度推送成功，返回：msgId=" + response.getMsgId() 
					+ ", sendTime=" + response.getSendTime());
	}

}
