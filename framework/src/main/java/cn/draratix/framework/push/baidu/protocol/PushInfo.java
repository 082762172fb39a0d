/*
 * Carries everything one push needs: credentials, target channel and device type, message body,
 * delivery options and the two handlers. The deploy status, host, message type and expiry start
 * from BaiduPushConstant's static defaults, read once when the object is constructed, so an
 * instance built before BaiduPushDefaultConfig.init runs keeps the earlier values and later config
 * changes never reach existing objects. Fields marked @NotNull carry a label naming them; params,
 * host, toSingle, msgExpires and the handlers have none.
 */
package cn.draratix.framework.push.baidu.protocol;

import cn.draratix.framework.common.annotation.NotNull;
import cn.draratix.framework.push.baidu.handler.LogRequestHandler;
import cn.draratix.framework.push.baidu.handler.LogResponseHandler;
import cn.draratix.framework.push.baidu.handler.RequestHandler;
import cn.draratix.framework.push.baidu.handler.ResponseHandler;
import cn.draratix.framework.push.baidu.util.BaiduPushConstant;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * 功能: 百度推送消息
 * </p>
 * 
 * 
 */
public class PushInfo implements Serializable {
	
	protected static final long serialVersionUID = 677289575498026775L;

	/** 访问令牌 */
	@NotNull("访问令牌")
	protected String apiKey;
	/** channelId 表示手机唯一识别标示 */
	@NotNull("手机串号")
	protected String channelId;
	/** 应用状态 1:开发环境 2:生产环境 */
	@NotNull("应用状态")
	protected BaiduPushConstant.DeployStatus deployStatus = BaiduPushConstant.DEFAULT_DEPLOY_STATUS;
	/** 设备类型 */
	@NotNull("设备类型")
	protected BaiduPushConstant.DeviceType deviceType;
	/** 内容 */
	@NotNull("消息")
	protected String message;
	/** 扩展参数Map */
	protected Map params;
	/** 秘钥 */
	@NotNull("密钥")
	protected String secretKey;
	/** 连接服务器主机名 */  
	protected String host = BaiduPushConstant.DEFAULT_HOST;
	/** true 表示单播（点对点） */
	protected boolean toSingle = true;
	/** 消息类型 0:透传消息 1:通知 */
	@NotNull("消息类型")
	protected BaiduPushConstant.MsgType msgType = BaiduPushConstant.DEFAULT_MSG_TYPE;
    /** 消息过期时间	（秒） */
	protected int msgExpires = BaiduPushConstant.DEFAULT_MSGEXPIRES;
	/** 请求日志处理器 */
	protected RequestHandler requestHandler = new LogRequestHandler();
	/** 响应日志处理器 */
	protected ResponseHandler responseHandler = new LogResponseHandler();
	
	public String getApiKey() {
		return apiKey;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public BaiduPushConstant.DeployStatus getDeployStatus() {
		return deployStatus;
	}
	
	public BaiduPushConstant.DeviceType getDeviceType() {
		return deviceType;
	}
	
	/**
	 * Starts as DEFAULT_HOST captured at construction; setHost overrides only this instance.
	 */
	public String getHost() {
		return host;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Primitive int copied from DEFAULT_MSGEXPIRES at construction; the unit is seconds.
	 */
	public int getMsgExpires() {
		return msgExpires;
	}
	
	public BaiduPushConstant.MsgType getMsgType() {
		return msgType;
	}
	
	/**
	 * Raw, untyped extension map; null unless setParams is called.
	 */
	public Map getParams() {
		return params;
	}

	/**
	 * Each instance gets its own LogRequestHandler by default, which logs the event level and
	 * message at info.
	 */
	public RequestHandler getRequestHandler() {
		return requestHandler;
	}

	/**
	 * Defaults to a per-instance LogResponseHandler that logs msgId and sendTime.
	 */
	public ResponseHandler getResponseHandler() {
		return responseHandler;
	}

	public String getSecretKey() {
		return secretKey;
	}

	/**
	 * True by default, meaning point-to-point delivery to the single channelId.
	 */
	public boolean isToSingle() {
		return toSingle;
	}
	
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * Replaces the default captured from DEFAULT_DEPLOY_STATUS for this instance only.
	 */
	public void setDeployStatus(BaiduPushConstant.DeployStatus deployStatus) {
		this.deployStatus = deployStatus;
	}
	
	public void setDeviceType(BaiduPushConstant.DeviceType deviceType) {
		this.deviceType = deviceType;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setMsgExpires(int msgExpires) {
		this.msgExpires = msgExpires;
	}
	
	public void setMsgType(BaiduPushConstant.MsgType msgType) {
		this.msgType = msgType;
	}
	
	public void setParams(Map params) {
		this.params = params;
	}
	
	public void setRequestHandler(RequestHandler requestHandler) {
		this.requestHandler = requestHandler;
	}
	
	public void setResponseHandler(ResponseHandler responseHandler) {
		this.responseHandler = responseHandler;
	}
	
	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	public void setToSingle(boolean toSingle) {
		this.toSingle = toSingle;
	}
}
