/*
 * Maps the attributes of a connect element onto fields through JAXB field access, so name, url,
 * user and password are filled only by unmarshalling, while loop can also be set in code. name and
 * url carry @NotNull, so a CheckUtils.checkNotNull pass over a loaded model rejects a missing or
 * empty one with its label.
 */
package cn.draratix.framework.cache.ocs.config.model;

import cn.draratix.framework.common.annotation.NotNull;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 连接信息model
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "connect")
public class ConnectModel implements Serializable {

	private static final long serialVersionUID = 6158437412640951833L;

	/**
	 * 连接信息名称
	 */
	@NotNull("connect.name(连接信息名称)")
	@XmlAttribute
	protected String name;

	/**
	 * 地址，如"host:port host2:port"
	 */
	@NotNull("connect.url(连接地址)")
	@XmlAttribute
	protected String url;

	/**
	 * 用户名（与密码同时设置时才认证）
	 */
	@XmlAttribute
	protected String user;

	@XmlAttribute
	protected String password;

	/**
	 * 连接重试次数，null时取默认配置
	 */
	@XmlAttribute
	protected Integer loop;

	/**
	 * Null rather than 0 when the attribute is absent, since the field is an Integer.
	 */
	public Integer getLoop() {
		return loop;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public void setLoop(Integer loop) {
		this.loop = loop;
	}

	@Override
	public String toString() {
		// The password is left out of logs.
		return "name=" + name + ", url=" + url + ", user=" + user + ", loop=" + loop;
	}

}
