/*
 * Callback receiving a wrapped PushResponse; LogResponseHandler logs its msgId and sendTime.
 */
package cn.draratix.framework.push.baidu.handler;

import cn.draratix.framework.push.baidu.protocol.PushResponse;

/**
 * <p>
 * 功能: 百度推送响应处理
 * </p>
 * 
 * 
 */
public interface ResponseHandler {
	
	public void onHandle(PushResponse evt);
	
}
