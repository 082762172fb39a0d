package cn.draratix.framework.cache.service;

import cn.draratix.framework.cache.util.CacheUtils;
import cn.draratix.framework.service.base.AbstractService;

import java.io.Serializable;

/**
 * 缓存 service基类.
 */
public class AbstractCacheService extends AbstractService {

	/**
	 * cacheName,key
	 * 
	 * @param cacheName
	 * @param key
	 * @return
	 */
	public <T> T get(String cacheName, Object key) {
		return CacheUtils.get(cacheName, key);
	}

	/**
	 * cacheName,key,value
	 * 
	 * @param cacheName
	 * @param key
	 * @param value
	 */
	protected void put(String cacheName, Object key, Object value) {
		CacheUtils.put(cacheName, key, value);
	}

	/**
	 * cacheName,key,cls(key查询)
	 * 
	 * @param cacheName
	 * @param key
	 * @param cls
	 * @return
	 */
	protected <T> T query(String cacheName, Serializable key, Class<T> cls) {
		// Read-through: on a miss, the value is loaded from the dao and stored in the cache.
		Object value = get(cacheName, key);
		if (value == null) {
			value = dao.get(key, cls);
			// If the dao returns null, null is passed on to put, and the next call misses again
			// and hits the dao.
			put(cacheName, key, value);
		}
		// This is an unchecked cast; a mismatched type will surface at the caller's assignment.
		return (T) value;
	}

	/**
	 * cacheName,key
	 * 
	 * @param cacheName
	 * @param key
	 */
	protected void remove(String cacheName, Object key) {
		CacheUtils.remove(cacheName, key);
	}

}
