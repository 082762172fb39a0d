/*
 * Adapts a framework cache to Spring's Cache interface. Each key is turned into a string with
 * toString, so keys with equal string forms share one entry. Exceptions from the delegate,
 * including a null key, are logged and swallowed, so Spring sees a miss or a no-op.
 */
package cn.draratix.framework.cache.ocs.spring;

import cn.draratix.framework.common.util.LogUtils;

import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

public class OcsCache implements Cache {

	/**
	 * cache
	 */
	protected cn.draratix.framework.cache.ocs.Cache cache;

	/**
	 * 构造方法
	 * 
	 * @param cache
	 */
	public OcsCache(cn.draratix.framework.cache.ocs.Cache cache) {
		this.cache = cache;
	}

	@Override
	public void clear() {

	}

	@Override
	public void evict(Object key) {
		try {
			cache.delete(key.toString());
		} catch (Exception e) {
			LogUtils.error(e);
		}
	}

	@Override
	public ValueWrapper get(Object key) {
		SimpleValueWrapper simpleValueWrapper = null;
		try {
			Object value = cache.get(key.toString());
			if (value != null) {
				simpleValueWrapper = new SimpleValueWrapper(value);
			}
		} catch (Exception e) {
			LogUtils.error(e);
		}
		// Null means either a miss or a failed lookup; Spring cannot tell them apart.
		return simpleValueWrapper;
	}

	@Override
	public String getName() {
		return cache.getName();
	}

	@Override
	public Object getNativeCache() {
		return cache;
	}

	@Override
	public void put(Object key, Object value) {
		// A null value is skipped, so put(key, null) leaves any earlier value in place.
		if (value != null) {
			try {
				cache.put(key.toString(), value);
			} catch (Exception e) {
				LogUtils.error(e);
			}
		}
	}

}
