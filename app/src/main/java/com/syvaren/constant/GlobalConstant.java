/*
 * Holds the server base address and the version fields sent with requests.
 */
package com.syvaren.constant;

/**
 * Server address and the version sent with every request. DOMAIN ends with "/" (deal.do is
 * appended directly) and is read once from the system property "syvaren.domain", so a run points
 * it at its own server; without it the app talks to this machine.
 */
public class GlobalConstant {

	/**
	 * Not final, so code can still reassign it after the property has been read at class load.
	 */
	public static String DOMAIN = System.getProperty("syvaren.domain", "http://127.0.0.1:8080/");

	/** 客户端版本号，作为 appversion 上送 */
	public static final String VERSION = "1.0";

	/** 版本检查的接入方式：0 android */
	public static final String REQ_TYPE = "0";
}
