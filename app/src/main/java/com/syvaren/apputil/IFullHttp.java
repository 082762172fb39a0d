/*
 * Extends IHttp with exception and progress-length callbacks.
 */
package com.syvaren.apputil;

/**
 * 请求的生命周期接口，详细化
 *
 */
public interface IFullHttp extends IHttp {
	public void OnException(Exception e);
	public void OnPostProcess(int processLength);
}
