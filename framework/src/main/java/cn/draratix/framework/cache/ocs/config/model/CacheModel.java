/*
 * Holds one cache definition read from the attributes of a cache XML element. Because access type
 * is FIELD, JAXB reads and writes the fields directly, so the getters and setters are not part of
 * binding. Every field is a nullable wrapper or string; expire and timeout are counts of the unit
 * named in timeUnit, and cls names the value type.
 */
package cn.draratix.framework.cache.ocs.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 缓存model
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "cache")
public class CacheModel implements Serializable {

	private static final long serialVersionUID = 1515574106771941488L;

	/**
	 * 缓存值类型
	 */
	@NotNull("cache.cls(缓存值类型)")
	@XmlAttribute
	protected String cls;

	/**
	 * 连接信息名称
	 */
	@XmlAttribute
	protected String connect;

	/**
	 * 过期时间(时间单位数)
	 */
	@XmlAttribute
	protected Integer expire;

	/**
	 * 缓存名称
	 */
	@NotNull("cache.name(缓存名称)")
	@XmlAttribute
	protected String name;

	/**
	 * 时间单位
	 */
	@XmlAttribute
	protected String timeUnit;

	/**
	 * 超时时间(时间单位数)
	 */
	@XmlAttribute
	protected Integer timeout;

	public String getCls() {
		return cls;
	}

	public String getConnect() {
		return connect;
	}

	/**
	 * Returns null when the attribute is absent; nothing in this class fills in a default.
	 */
	public Integer getExpire() {
		return expire;
	}

	public String getName() {
		return name;
	}

	public String getTimeUnit() {
		return timeUnit;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}

	public void setConnect(String connect) {
		this.connect = connect;
	}

	public void setExpire(Integer expire) {
		this.expire = expire;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTimeUnit(String timeUnit) {
		this.timeUnit = timeUnit;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		// Leaves out cls. Null fields print as "null", e.g. "name=a, connect=null, ...".
		return "name=" + name + ", connect=" + connect + ", timeUnit=" + timeUnit + ", expire=" + expire + ", timeout=" + timeout;
	}

}
