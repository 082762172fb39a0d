package cn.draratix.framework.push.baidu.handler;

import cn.draratix.framework.common.util.LogUtils;

import com.baidu.yun.core.log.YunLogEvent;

/**
 * <p>
 * 功能: 百度推送请求日志处理
 * </p>
 * 
 * 
 */
public class LogRequestHandler implements RequestHandler {

	/* （非 Javadoc） 
	* <p>Title: onHandle</p> 
	* <p>Description:百度推送请求日志处理</p> 
	* @param evt 日志事件
	* @see com.baidu.yun.core.log.YunLogHandler#onHandle(com.baidu.yun.core.log.YunLogEvent) 
	*/
	@Override
	public void onHandle(YunLogEvent evt) {
		// Every SDK log event is written at info level, whatever level the event itself carries.
		LogUtils.info("百度推送开始，等级："+evt.getLevel()+"，消息："+evt.getMessage());
	}

}
