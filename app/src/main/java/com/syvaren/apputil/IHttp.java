package com.syvaren.apputil;

/**
 * 请求的生命周期接口
 * 	
 */
public interface IHttp {
	
	/**
	 * 请求开始时
	 */
	public void OnPostStart();
	/**
	 * 请求完成时
	 */
	public void OnPostCompelete();
	
}
