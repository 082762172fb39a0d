package cn.draratix.framework.cache.ocs;

import cn.draratix.framework.cache.ocs.config.model.CacheModel;
import cn.draratix.framework.cache.ocs.util.OcsUtils;

import java.util.concurrent.TimeUnit;

import net.spy.memcached.MemcachedClient;

/**
 * 对内存的操作
 */
public class Cache {

	protected ConnectionPool connectionPool;

	protected CacheModel cache;

	protected String name;

	protected Class<?> cls;

	protected String connect;

	protected TimeUnit timeUnit;

	protected int expire;

	protected int timeout;

	/**
	 * Resolves config strings once: getCls must name a loadable class and getTimeUnit must match a
	 * TimeUnit constant name exactly (e.g. "SECONDS"), otherwise construction throws and no Cache
	 * is built.
	 */
	public Cache(ConnectionPool connectionPool, CacheModel cache) throws Exception {
		super();
		this.connectionPool = connectionPool;
		this.cache = cache;
		this.name = this.cache.getName();
		this.cls = Class.forName(this.cache.getCls());
		this.connect = this.cache.getConnect();
		this.timeUnit = TimeUnit.valueOf(this.cache.getTimeUnit());
		this.expire = this.cache.getExpire();
		this.timeout = this.cache.getTimeout();
	}

	/**
	 * 创建一个Cache对象
	 *
	 * @param connectionPool 连接池
	 * @param cache 缓存配置信息
	 */
	public static Cache create(ConnectionPool connectionPool, CacheModel cache) throws Exception {
		return new Cache(connectionPool, cache);
	}

	/**
	 * 删除缓存数据
	 *
	 * @param key 数据的key
	 * @return 是否执行成功
	 */
	public boolean delete(String key) {
		return OcsUtils.delete(getClient(), this.getRealKey(key), this.timeUnit, this.timeout);
	}

	/**
	 * 根据指定的key到缓存中去查找数据
	 *
	 * @param <T> 要返回的数据类型
	 * @param key 数据的key
	 * @return 与传入的key相匹配的数据
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key) {
		// The cast to T is unchecked; a caller asking for a type other than cls fails only at its
		// use site.
		return (T)OcsUtils.get(getClient(), this.getRealKey(key), this.cls);
	}

	/**
	 * @return the cache
	 */
	public CacheModel getCache() {
		return cache;
	}

	/**
	 * 获取缓存客户端对象
	 */
	public MemcachedClient getClient() {
		// The client is looked up on every call, so after the pool reconnects this picks up the
		// new client; it can be null if the connection name is absent from the pool.
		return connectionPool.getClient(connect);
	}

	/**
	 * @return the cls
	 */
	public Class<?> getCls() {
		return cls;
	}

	/**
	 * @return the connect
	 */
	public String getConnect() {
		return connect;
	}

	/**
	 * @return the connectionPool
	 */
	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}

	/**
	 * @return the expire
	 */
	public int getExpire() {
		return expire;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public String getRealKey(String key) {
		// Every key is prefixed with the cache name, so "user" in cache "session" is stored as
		// "session_user"; two caches sharing a connection therefore never collide.
		return this.name + "_" + key;
	}

	/**
	 * @return the timeUnit
	 */
	public TimeUnit getTimeUnit() {
		return timeUnit;
	}

	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * 保存缓存的数据
	 *
	 * @param key 数据的key
	 * @param value 与key对应的数据
	 * @return 是否执行成功
	 */
	public boolean put(String key, Object value) {
		return OcsUtils.put(getClient(), this.getRealKey(key), value, this.timeUnit, this.expire, this.timeout);
	}
}
