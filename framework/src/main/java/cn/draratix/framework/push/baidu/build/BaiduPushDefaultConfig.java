package cn.draratix.framework.push.baidu.build;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.push.baidu.util.BaiduPushConstant;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;

/**
 * <p>
 * 功能: 百度推送默认设置
 * </p>
 * 
 * 
 */
public class BaiduPushDefaultConfig implements InitializingBean{
	
	/** 部署信息，1:开发环境 2:生产环境 浏览推送消息 */
	protected Integer deployStatus;	
	/** 默认服务域名 */
	protected String host;
	/** Key映射 String->系统来源， Integer->客户端来源 */
	protected Map<String, Map<Integer, String>> keyMap;
	/** 消息过期时间	（秒） */
	protected Integer msgExpires;
	/** 消息类型 0:透传消息 1:通知 */
	protected Integer msgType;
	
	/* （非 Javadoc） 
	* <p>Title: afterPropertiesSet</p> 
	* <p>Description:初始化 </p> 
	* @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet() 
	*/
	@Override
	public void afterPropertiesSet() throws Exception {
		// Runs after Spring sets the properties, so the static defaults in BaiduPushConstant are
		// changed once, at bean startup.
		init(); //百度推送默认设置初始化
	}
	
	/**
	 * <p>
	 * 功能: 获取Key
	 * </p>
	 * @param src 系统来源名称
	 * @param client 客户端来源
	 * @return 
	 * 
	 */
	public String getKeys(String src,int client){
		String _keys = null;
		// Returns null when the source is absent, when it has no entry for this client, or when
		// keyMap itself is not set.
		if(CheckUtils.has(keyMap, src)){
			Map<Integer,String> _clients = keyMap.get(src);
			if(CheckUtils.has(_clients, client)){
				_keys = _clients.get(client);
			}
		}
		return _keys;
	}
	
	/**
	 * <p>
	 * 功能: 百度推送默认设置初始化
	 * </p>
	 * 
	 */
	public void init(){
		//-------------------- 设置默认服务器域名 --------------------
		if(CheckUtils.isNotEmpty(host)){
			// Writes a shared static default. PushInfo reads it in its field initializers, so only
			// PushInfo objects built after init() see the new value.
			BaiduPushConstant.DEFAULT_HOST = host; //默认服务器域名
		}
			
		//-------------------- 设置消息类型 --------------------
		if(CheckUtils.isNotEmpty(msgType)){
			// The integer is converted through MsgType.getMsgType. A configured value that it does
			// not map is passed on unchecked.
			BaiduPushConstant.DEFAULT_MSG_TYPE = BaiduPushConstant.MsgType.getMsgType(msgType); //默认消息类型
		}
		
		//-------------------- 设置应用状态 --------------------
		if(CheckUtils.isNotEmpty(deployStatus)){
			BaiduPushConstant.DEFAULT_DEPLOY_STATUS = BaiduPushConstant.DeployStatus.getDeployStatus(deployStatus); //默认应用状态
		}
	
		//-------------------- 设置消息过期时间 --------------------
		if(CheckUtils.isNotEmpty(msgExpires)){
			// Only non-empty values replace the default, so leaving a property unset keeps the
			// constant's built-in value.
			BaiduPushConstant.DEFAULT_MSGEXPIRES = msgExpires;
		}
	}
	
	/**
	 * <p>
	 * 功能: 设置部署信息
	 * </p>
	 * @param deployStatus 部署信息 1:开发环境 2:生产环境 浏览推送消息
	 * 
	 */
	public void setDeployStatus(Integer deployStatus) {
		this.deployStatus = deployStatus;
	}
	
	/**
	 * <p>
	 * 功能: 设置连接服务器主机名
	 * </p>
	 * @param host 连接服务器主机名
	 * 
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/**
	 * <p>
	 * 功能: 设置Key
	 * </p>
	 * @param keyMap 秘钥
	 * 
	 */
	public void setKeyMap(Map<String, Map<Integer, String>> keyMap) {
		this.keyMap = keyMap;
	}
	
	/**
	 * <p>
	 * 功能: 设置消息过期时间	（秒）
	 * </p>
	 * @param msgExpires 消息过期时间	（秒）
	 * 
	 */
	public void setMsgExpires(Integer msgExpires) {
		this.msgExpires = msgExpires;
	}
	
	/**
	 * <p>
	 * 功能: 设置消息类型
	 * </p>
	 * @param msgType 消息类型
	 * 
	 */
	public void setMsgType(Integer msgType) {
		this.msgType = msgType;
	}
}
