/*
 * Extends the SDK's YunLogHandler, so implementations receive its request log events.
 */
package cn.draratix.framework.push.baidu.handler;

import com.baidu.yun.core.log.YunLogEvent;
import com.baidu.yun.core.log.YunLogHandler;

/**
 * <p>
 * 功能: 百度推送请求处理
 * </p>
 * 
 * 
 */
public interface RequestHandler extends YunLogHandler {
	
	public void onHandle(YunLogEvent event);
	
}
