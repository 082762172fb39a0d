package cn.draratix.framework.cache.ocs;

import cn.draratix.framework.cache.ocs.config.ConfigManager;
import cn.draratix.framework.cache.ocs.config.model.CacheModel;
import cn.draratix.framework.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存操作管理对象
 */
public class CacheManager {

	protected final Map<String, Cache> cacheMap = new HashMap<>();

	protected ConfigManager configManager;

	protected ConnectionPool connectionPool;

	public CacheManager(String configPath) {
		super();
		// Any failure while loading config, connecting or building is logged and rethrown,
		// so no manager is handed out with null fields.
		try {
			configManager = new ConfigManager(configPath);
			connectionPool = new ConnectionPool(configManager.getConfig().getConnect(), configManager.getConfig().getDefaultConfig().getOnlyUse());
			build();
		} catch (Exception e) {
			LogUtils.error(e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 构建缓存操作对象
	 */
	public void build() throws Exception {
		// Clearing first lets build be rerun after a reload; a failure midway leaves the map only
		// partly filled.
		this.cacheMap.clear();
		for (CacheModel c : this.configManager.getConfig().getCache()) {
			Cache cache = Cache.create(this.connectionPool, c);
			// Names are unique because ConfigManager rejects duplicates, so no entry is
			// overwritten here.
			this.cacheMap.put(cache.getName(), cache);// 保存操作对象
		}
	}

	/**
	 * 建立连接池
	 */
	public void connect() throws Exception {
		connectionPool.connect();
	}

	/**
	 * @return the cacheMap
	 */
	public Map<String, Cache> getCacheMap() {
		return cacheMap;
	}

	/**
	 * @return the configManager
	 */
	public ConfigManager getConfigManager() {
		return configManager;
	}

	/**
	 * @return the connectionPool
	 */
	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}

	/**
	 * 关闭所有连接
	 */
	public void shutdown() {
		connectionPool.shutdown();
	}
}
