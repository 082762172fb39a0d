/*
 * Exercises the OCS cache manager against a running memcached. A Spring context from
 * cache-context.xml builds the manager once per class, and every test reaches its named caches
 * through one shared map. The tests cover put, get and delete on a plain and an authenticated
 * connection, the key that goes over the wire, dropping values of the wrong type, expiry units,
 * the onlyUse override, and the exact error messages for broken configs.
 */
package cn.draratix.framework.cache.ocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.draratix.framework.Loopback;
import cn.draratix.framework.cache.ocs.config.ConfigManager;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CacheManagerTest {

	private static ClassPathXmlApplicationContext context;
	private static Map<String, Cache> caches;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("cache-context.xml");
		// Shared by every test in the class, so tests must not close or reconfigure the manager.
		caches = context.getBean(CacheManager.class).getCacheMap();
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void namedCachesPutGetAndDeleteOnMemcached() {
		for (String name : new String[] { "text", "secret" }) {// secret: SASL PLAIN on the memcached that requires it
			Cache cache = caches.get(name);
			assertTrue(cache.put("k", name + "-value"));
			assertEquals(name + "-value", cache.get("k"));
			// The client sees the real key, which is the cache name, an underscore, then the given
			// key: text_k.
			assertEquals(name + "-value", cache.getClient().get(name + "_k"));
			assertTrue(cache.delete("k"));
			assertNull(cache.get("k"));
		}
	}

	@Test
	public void aValueOfAnotherTypeIsDroppedOnGet() throws Exception {
		Cache cache = caches.get("text");
		// Writes an Integer under the real key, bypassing the String-typed cache. Waiting on the
		// returned future makes sure the write has finished before the read.
		cache.getClient().set(cache.getRealKey("n"), 0, 42).get();
		assertNull(cache.get("n"));
		// get does more than return null for the wrong type: it also removes the entry from
		// memcached.
		assertNull(cache.getClient().get(cache.getRealKey("n")));
	}

	@Test
	public void expireCountsInTheCachesTimeUnit() throws Exception {
		caches.get("brief").put("k", "v");// 1 second
		caches.get("minute").put("k", "v");// 1 minute
		// 2.1 seconds outlasts the one-second expiry of brief but not the one-minute expiry of
		// minute.
		Thread.sleep(2100);
		assertNull(caches.get("brief").get("k"));
		assertEquals("v", caches.get("minute").get("k"));
	}

	@Test
	public void onlyUseSendsEveryCacheToOneConnection() throws Exception {
		// onlyUse names plain, so the cache text stores its value although its own connect names
		// nowhere.
		CacheManager manager = new CacheManager(Loopback.ocs("<ocscache><defaultConfig><onlyUse>plain</onlyUse></defaultConfig>"
				+ "<connect name='plain' url='${memcached.url:127.0.0.1:11211}'/><connect name='nowhere' url='127.0.0.1:1'/>"
				+ "<cache name='text' cls='java.lang.String' connect='nowhere'/></ocscache>"));
		try {
			Cache cache = manager.getCacheMap().get("text");
			assertTrue(cache.put("only", "v"));
			assertEquals("v", cache.get("only"));
		} finally {
			// In finally, so the manager's connections are closed even when an assertion fails.
			manager.shutdown();
		}
	}

	@Test
	public void badConfigsAreRejected() throws Exception {
		String connect = "<connect name='plain' url='127.0.0.1:11211'/>";
		assertRejected("缓存名【a】已重复！", connect + "<cache name='a' cls='java.lang.String' connect='plain'/><cache name='a' cls='java.lang.String' connect='plain'/>");
		assertRejected("未找到缓存【a】的连接池【other】！", connect + "<cache name='a' cls='java.lang.String' connect='other'/>");
		assertRejected("缓存【a】未指定连接池，同时默认配置中也未设置默认的连接池！", connect + "<cache name='a' cls='java.lang.String'/>");
		assertRejected("通过“onlyUse”【other】未找到指定的连接信息", "<defaultConfig><onlyUse>other</onlyUse></defaultConfig>" + connect + "<cache name='a' cls='java.lang.String'/>");
		assertRejected("cache.cls(缓存值类型)必须设置！", connect + "<cache name='a' connect='plain'/>");
	}

	/**
	 * Builds only the ConfigManager, so a bad config fails while it is being read, and the exact
	 * message text is compared.
	 */
	private static void assertRejected(String message, String body) throws Exception {
		try {
			new ConfigManager(Loopback.ocs("<ocscache>" + body + "</ocscache>"));
			// Reached only when nothing was thrown. fail throws an AssertionError, which is not a
			// RuntimeException, so the catch below does not swallow it.
			fail(message);
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
