/*
 * Exposes the framework's caches to Spring as a Spring cache manager. Spring's base class calls
 * loadCaches when it initializes its caches, so setCacheManager must be called before that.
 */
package cn.draratix.framework.cache.ocs.spring;

import cn.draratix.framework.cache.ocs.CacheManager;
import cn.draratix.framework.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.cache.Cache;
import org.springframework.cache.support.AbstractCacheManager;

public class OcsCacheManager extends AbstractCacheManager {

	/**
	 * ocs cacheManager
	 */
	protected CacheManager cacheManager;

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	@Override
	protected Collection<Cache> loadCaches() {
		// Each entry of the cache map becomes one OcsCache wrapper, named by the wrapped cache's
		// getName.
		Collection<cn.draratix.framework.cache.ocs.Cache> caches = cacheManager.getCacheMap().values();
		Collection<Cache> result = new ArrayList<Cache>();
		for (cn.draratix.framework.cache.ocs.Cache cache : caches) {
			LogUtils.info("缓存【" + cache.getName() + "】初始化");
			result.add(new OcsCache(cache));
		}
		return result;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

}
