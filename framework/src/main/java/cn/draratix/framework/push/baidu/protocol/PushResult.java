/*
 * Outcome of a push: flag is true on success, message is a readable summary, and the factories set
 * either the wrapped response or the exception, never both.
 */
package cn.draratix.framework.push.baidu.protocol;

import com.baidu.yun.push.exception.PushServerException;

import java.io.Serializable;

/**
 * <p>
 * 功能: 百度推送结果
 * </p>
 * 
 * 
 */
public class PushResult implements Serializable{

	private static final long serialVersionUID = 1497085756747443436L;
	
	/** 标识 */
	protected boolean flag;
	/** 消息 */
	protected String message;
	/** 响应 */
	protected PushResponse pushResponse;
	/** 异常 */
	protected Exception exception;
	
	public PushResult(){}
	
	public PushResult(boolean flag, String message, PushResponse pushResponse,Exception exception) {
		this.flag = flag;
		this.message = message;
		this.pushResponse = pushResponse;
		this.exception = exception;
	}
	
	/**
	 * <p>
	 * 功能: 构建
	 * </p>
	 * @return
	 * 
	 */
	public static PushResult create(){
		// Gives flag false with message, response and exception all null.
		return new PushResult();
	}
	
	/**
	 * <p>
	 * 功能: 构建错误
	 * </p>
	 * @param exception 异常
	 * @return
	 * 
	 */
	public static PushResult createError(Exception exception){
		// PushServerException gets the service's error code and message in the text; any other
		// exception falls through to the client branch.
		if(exception instanceof PushServerException){
			PushServerException se = (PushServerException)exception;
			return new PushResult(false
								,"百度推送，服务端异常：code="+se.getErrorCode()+"，msg="+se.getErrorMsg()
								,null
								,exception);
		}else{
			// Uses getMessage, so an exception without one yields text ending in "null"; a null
			// argument throws NullPointerException here because instanceof is false for null.
			return new PushResult(false,"百度推送，客户端异常："+exception.getMessage(),null,exception);
		}
	}
	
	/**
	 * <p>
	 * 功能: 构建成功
	 * </p>
	 * @param pushResponse 响应
	 * @return
	 * 
	 */
	public static PushResult createSuccess(PushResponse pushResponse){
		// pushResponse must be non-null; e.g. msgId "m1" and sendTime 100 give a message ending
		// "msgId=m1, sendTime=100", the same text LogResponseHandler logs.
		return new PushResult(true,"百度推送成功，返回：msgId="+pushResponse.getMsgId()+", sendTime="+pushResponse.getSendTime()
				,pushResponse
				,null);
	}
	
	public Exception getException() {
		return exception;
	}

	public String getMessage() {
		return message;
	}

	public PushResponse getPushResponse() {
		return pushResponse;
	}

	public boolean isFlag() {
		return flag;
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setPushResponse(PushResponse pushResponse) {
		this.pushResponse = pushResponse;
	}
	
}
