/*
 * Sends all messages to one log4j logger named after this class, so they share one category and
 * level setting whatever code logs them.
 */
package cn.draratix.framework.common.util;

import org.apache.log4j.Logger;

/**
 * 日志（log4j）
 */
public class LogUtils {

	private static final Logger LOGGER = Logger.getLogger(LogUtils.class);

	public static void error(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable e) {
		LOGGER.error(message, e);
	}

	public static void error(Throwable e) {
		// The throwable's message becomes the log line and may be null.
		LOGGER.error(e.getMessage(), e);
	}

	public static void info(Object message) {
		LOGGER.info(message);
	}

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	public static void warn(Throwable e) {
		LOGGER.warn(e.getMessage(), e);
	}
}
