/*
 * Holds the defaults section of the cache configuration. With no accessor type set, JAXB's default
 * access binds the public getter and setter pairs. After binding, refresh replaces each empty
 * timing field with a constant, so it must run before these values are read. Connect and onlyUse
 * are only stored and printed here.
 */
package cn.draratix.framework.cache.ocs.config.model;

import cn.draratix.framework.common.util.CheckUtils;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * defaultConfig外部配置model
 */
@XmlRootElement(name = "defaultConfig")
public class DefaultConfigModel implements Serializable {

	/**
	 * Counted in timeUnit: 43200 with the default SECONDS is 12 hours, but with timeUnit set to
	 * MINUTES the same 43200 means 30 days.
	 */
	public static final int DEFAULT_EXPIRE = 43200;
	public static final int DEFAULT_LOOP = 5;
	public static final int DEFAULT_TIMEOUT = 5;
	/**
	 * 时间单位
	 */
	public static final String DEFAULT_TIME_UNIT = "SECONDS";

	private static final long serialVersionUID = -4421344144003038268L;

	/**
	 * 连接信息名称
	 */
	protected String connect;

	/**
	 * 过期时间(时间单位数),默认43200秒过期=12小时
	 */
	protected Integer expire;

	/**
	 * 循环连接次数
	 */
	protected Integer loop;

	protected String onlyUse;

	/**
	 * 时间单位
	 */
	protected String timeUnit;

	/**
	 * 超时时间(时间单位数)
	 */
	protected Integer timeout;

	public String getConnect() {
		return connect;
	}

	public Integer getExpire() {
		return expire;
	}

	public Integer getLoop() {
		return loop;
	}

	public String getOnlyUse() {
		return onlyUse;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public Integer getTimeout() {
		return timeout;
	}

	/**
	 * Fills only timeUnit, timeout, expire and loop, each only when CheckUtils.isEmpty reports it
	 * empty. Example: timeUnit "MINUTES" and expire null give expire 43200, read as minutes. A
	 * second call changes nothing once all four are set.
	 */
	public void refresh() {
		if (CheckUtils.isEmpty(timeUnit)) {
			timeUnit = DEFAULT_TIME_UNIT;
		}

		if (CheckUtils.isEmpty(timeout)) {
			timeout = DEFAULT_TIMEOUT;
		}

		if (CheckUtils.isEmpty(expire)) {
			expire = DEFAULT_EXPIRE;
		}

		if (CheckUtils.isEmpty(loop)) {
			loop = DEFAULT_LOOP;
		}
	}

	public void setConnect(String connect) {
		this.connect = connect;
	}

	public void setExpire(Integer expire) {
		this.expire = expire;
	}

	public void setLoop(Integer loop) {
		this.loop = loop;
	}

	public void setOnlyUse(String onlyUse) {
		this.onlyUse = onlyUse;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "timeUnit=" + timeUnit + ", expire=" + expire + ", timeout=" + timeout + ", loop=" + loop + ", onlyUse=" + onlyUse;
	}

}
