/*
 * Keeps one memcached client per configured connection, keyed by connection name, and hands them
 * out by name. The constructor connects at once; connect() first closes and clears any existing
 * clients, then opens each configured connection in list order and throws on the first that fails.
 * When onlyUse is non-empty, getClient ignores the name it is given and returns that one client.
 */
package cn.draratix.framework.cache.ocs;

import cn.draratix.framework.cache.ocs.config.model.ConnectModel;
import cn.draratix.framework.cache.ocs.util.OcsUtils;
import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.spy.memcached.MemcachedClient;

/**
 * 缓存连接池（Memcached共享）
 */
public class ConnectionPool {

	protected final Map<String, MemcachedClient> clientMap = new HashMap<>();

	protected final List<ConnectModel> connectList;

	protected final String onlyUse;

	public ConnectionPool(List<ConnectModel> connectList, String onlyUse) throws Exception {
		super();
		this.connectList = connectList;
		this.onlyUse = onlyUse;
		this.connect();
	}

	public MemcachedClient connect(ConnectModel connect) throws Exception {
		// 建立连接
		LogUtils.info("开始连接！");
		MemcachedClient client = OcsUtils.connectByLoop(connect.getUrl(), connect.getUser(), connect.getPassword(), connect.getLoop());// 连接OCS，按配置的次数重试
		// A null client becomes an exception, so the map never holds a null entry for a configured
		// name.
		if (client == null)
			throw new Exception("OCS【" + connect.getName() + "】连接失败！");
		else
			LogUtils.info("OCS【" + connect.getName() + "】连接成功！");
		return client;
	}

	/**
	 * 建立连接
	 */
	public void connect() throws Exception {
		// 先关闭已连接的客户端
		this.shutdown();
		// 发起连接
		for (ConnectModel c : connectList)
			clientMap.put(c.getName(), this.connect(c));
	}

	/**
	 * 获取MemcachedClient对象
	 *
	 * @param connectName 连接名
	 * @return MemcachedClient对象
	 */
	public MemcachedClient getClient(String connectName) {
		// With onlyUse "a", getClient("b") returns the client stored under "a"; a name not in the
		// map returns null.
		String name = CheckUtils.isNotEmpty(onlyUse) ? onlyUse : connectName;
		return clientMap.get(name);
	}

	/**
	 * 关闭所有的MemcachedClient对象
	 */
	public void shutdown() {
		LogUtils.info("关闭所有客户端连接！");
		if (CheckUtils.isNotEmpty(clientMap)) {// 关闭连接
			Set<String> keys = clientMap.keySet();
			for (String k : keys) {
				LogUtils.info("关闭客户端【" + k + "】！");
				OcsUtils.shutdown(clientMap.get(k));
			}
		}
		// Clearing after the loop, not inside it, avoids changing the key set while iterating over
		// it.
		clientMap.clear();// 清空连接集合
	}
}
