/*
 * Reads, writes and evicts entries of a named Spring cache, finding the CacheManager bean through
 * SpringContextUtils on every call. A missing context, manager or cache is logged, put and remove
 * then do nothing, and get returns null.
 */
package cn.draratix.framework.cache.util;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.common.util.SpringContextUtils;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

/**
 * 按缓存名访问缓存（经Spring的CacheManager，如OcsCacheManager）
 * <p>
 * An unknown cache name, like a cache outage, acts as a miss.
 */
public class CacheUtils {

	/**
	 * Null covers a miss, an unknown cache and a stored null alike; the unchecked cast fails only
	 * at the caller when T does not match the stored type.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String cacheName, Object key) {
		Cache cache = getCache(cacheName);
		Cache.ValueWrapper value = cache == null ? null : cache.get(key);
		return value == null ? null : (T) value.get();
	}

	private static Cache getCache(String cacheName) {
		CacheManager cacheManager = SpringContextUtils.getBean(CacheManager.class);
		Cache cache = cacheManager == null ? null : cacheManager.getCache(cacheName);
		if (cache == null)
			LogUtils.error("未找到缓存【" + cacheName + "】");
		return cache;
	}

	public static void put(String cacheName, Object key, Object value) {
		Cache cache = getCache(cacheName);
		if (cache != null)
			cache.put(key, value);
	}

	public static void remove(String cacheName, Object key) {
		Cache cache = getCache(cacheName);
		if (cache != null)
			cache.evict(key);
	}
}
