/*
 * Root model for the ocscache XML document. Through JAXB's default property binding it holds
 * repeated cache and connect child elements as lists, plus an optional defaultConfig element.
 * Cache entries and connect entries are linked only by the connection name each carries.
 */
package cn.draratix.framework.cache.ocs.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * ocsCache配置xml文件model
 */
@XmlRootElement(name = "ocscache")
public class OcsCacheModel implements Serializable {

	private static final long serialVersionUID = 8019728587192562629L;

	/**
	 * 缓存配置队列
	 */
	@NotNull("cache(缓存)")
	protected List<CacheModel> cache;

	/**
	 * 连接配置队列
	 */
	@NotNull("connect(连接信息)")
	protected List<ConnectModel> connect;

	/**
	 * 默认配置
	 */
	protected DefaultConfigModel defaultConfig;

	public List<CacheModel> getCache() {
		return cache;
	}

	public List<ConnectModel> getConnect() {
		return connect;
	}

	public DefaultConfigModel getDefaultConfig() {
		return defaultConfig;
	}

	public void setCache(List<CacheModel> cache) {
		this.cache = cache;
	}

	public void setConnect(List<ConnectModel> connect) {
		this.connect = connect;
	}

	public void setDefaultConfig(DefaultConfigModel defaultConfig) {
		this.defaultConfig = defaultConfig;
	}

	@Override
	public String toString() {
		// Calls toString on all three members directly. If any is null, for example when the
		// defaultConfig element is absent, this throws NullPointerException.
		return "defaultConfig=" + defaultConfig.toString() + ", connect=" + connect.toString() + ", cache=" + cache.toString();
	}

}
