/*
 * Checks that Spring's @Cacheable and @CacheEvict, wired by cache-context.xml, store and evict
 * through the memcached caches of the OCS CacheManager. CountingGreeter counts its real method
 * calls in a static counter, and the test reads cache hits and misses from that count.
 */
package cn.draratix.framework.cache.ocs.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.draratix.framework.cache.ocs.CacheManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class OcsCacheManagerTest {

	public interface Greeter {
		String greet(String name);

		void forget(String name);
	}

	public static class CountingGreeter implements Greeter {
		/**
		 * Static so the test can read it while the context holds the proxied bean. It is never
		 * reset, so the expected counts assume this test is its only caller.
		 */
		static final AtomicInteger calls = new AtomicInteger();

		@Override
		@Cacheable("text")
		public String greet(String name) {
			calls.incrementAndGet();
			return name.isEmpty() ? null : "hello " + name;
		}

		@Override
		@CacheEvict("text")
		public void forget(String name) {
		}
	}

	@Test
	public void cacheAnnotationsUseTheMemcachedCaches() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("cache-context.xml");
		try {
			Greeter greeter = context.getBean(Greeter.class);
			AtomicInteger calls = CountingGreeter.calls;
			// A fresh name keeps a value stored by an earlier run from turning the first call into
			// a hit.
			String name = "n" + System.nanoTime();

			assertEquals("hello " + name, greeter.greet(name));
			assertEquals("hello " + name, greeter.greet(name));
			assertEquals(1, calls.get());
			// The cache key is the argument itself, so the stored value is found under the name.
			assertEquals("hello " + name, context.getBean(CacheManager.class).getCacheMap().get("text").get(name));

			greeter.forget(name);
			greeter.greet(name);
			// The eviction forces a second real call.
			assertEquals(2, calls.get());

			// null is never stored, so it is computed each time
			assertNull(greeter.greet(""));
			assertNull(greeter.greet(""));
			// Each empty-name call runs the method, taking the count from 2 to 4.
			assertEquals(4, calls.get());
		} finally {
			context.close();
		}
	}
}
