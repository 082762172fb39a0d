/*
 * Wraps a Baidu SDK push response and lifts its message id and send time into plain fields,
 * keeping the raw object for anything else.
 */
package cn.draratix.framework.push.baidu.protocol;

import com.baidu.yun.push.model.PushBatchUniMsgResponse;
import com.baidu.yun.push.model.PushMsgToSingleDeviceResponse;

import java.io.Serializable;

/**
 * <p>
 * 功能: 百度推送返回
 * </p>
 * 
 * 
 */
public class PushResponse implements Serializable {

	private static final long serialVersionUID = 3803343815867854262L;
	
	/** 推送的消息ID */
	protected String msgId;
	/** 发送时间 */
	protected Long sendTime;
	/** 百度响应本身 */
	protected com.baidu.yun.push.model.PushResponse nativeResponse; 
	
	/**
	 * Leaves every field null; values come only through the setters.
	 */
	public PushResponse() {}
	
	/**
	 * Only the single-device and batch-unicast response types are unpacked; any other type, or
	 * null (instanceof is false), leaves msgId and sendTime null while nativeResponse still stores
	 * the argument.
	 */
	public PushResponse(com.baidu.yun.push.model.PushResponse response) {
		this.nativeResponse = response;
		if(response instanceof PushMsgToSingleDeviceResponse){
			PushMsgToSingleDeviceResponse single = (PushMsgToSingleDeviceResponse)response;
			this.msgId = single.getMsgId();
			this.sendTime = single.getSendTime();
		}else if(response instanceof PushBatchUniMsgResponse){
			PushBatchUniMsgResponse batch = (PushBatchUniMsgResponse)response;
			this.msgId = batch.getMsgId();
			this.sendTime = batch.getSendTime();
		}
	}
	
	public String getMsgId() {
		return msgId;
	}

	public com.baidu.yun.push.model.PushResponse getNativeResponse() {
		return nativeResponse;
	}

	public Long getSendTime() {
		return sendTime;
	}
	
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public void setNativeResponse(com.baidu.yun.push.model.PushResponse nativeResponse) {
		this.nativeResponse = nativeResponse;
	}
	
	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}
}
