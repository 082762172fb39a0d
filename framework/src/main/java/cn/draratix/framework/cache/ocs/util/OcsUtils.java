package cn.draratix.framework.cache.ocs.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.LogUtils;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.ConnectionFactoryBuilder;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.auth.AuthDescriptor;
import net.spy.memcached.auth.PlainCallbackHandler;
import net.spy.memcached.internal.OperationFuture;

/**
 * java client.
 */
public class OcsUtils {

	/**
	 * 连接
	 * 
	 * @param address
	 * @param username
	 * @param password
	 * @return
	 */
	public static MemcachedClient connect(String address, String username, String password) throws Exception {
		MemcachedClient client = null;
		try {
			// SASL PLAIN over the binary protocol is used only when both username and password are
			// non-empty. Otherwise the client connects with the binary protocol and no
			// authentication.
			if (CheckUtils.isNoOneEmpty(username, password)) {
				AuthDescriptor ad = new AuthDescriptor(new String[] { "PLAIN" }, new PlainCallbackHandler(username, password));
				client = new MemcachedClient(new ConnectionFactoryBuilder().setProtocol(ConnectionFactoryBuilder.Protocol.BINARY).setAuthDescriptor(ad).build(),
						AddrUtil.getAddresses(address));
			} else {
				client = new MemcachedClient(new BinaryConnectionFactory(), AddrUtil.getAddresses(address));
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
		// Returns null instead of throwing when the client was built but the test write fails.
		if (!isValid(client)) {
			client.shutdown();
			return null;
		}
		return client;
	}

	/**
	 * 连接-循环
	 * 
	 * @param address
	 * @param username
	 * @param password
	 * @param loop
	 * @return
	 */
	public static MemcachedClient connectByLoop(String address, String username, String password, int loop) throws Exception {
		MemcachedClient client = null;
		// Tries up to loop times and stops at the first valid client. When loop is 0 or less, no
		// attempt is made and null is returned.
		for (int i = 0; i < loop; i++) {
			try {
				client = connect(address, username, password);
				if (client != null) {
					return client;
				}
			} catch (Exception e) {
				LogUtils.error("第" + (i + 1) + "次循环创建连接失败：" + e.getMessage());
			}
		}
		// Reached only when every attempt failed, so this is always null.
		return client;
	}

	/**
	 * 删除
	 * 
	 * @param client
	 * @param key
	 * @param timeUnit
	 * @param timeout
	 * @return
	 */
	public static boolean delete(MemcachedClient client, String key, TimeUnit timeUnit, int timeout) {
		LogUtils.info("ocs get: delete=" + key);
		OperationFuture<Boolean> future = client.delete(key);
		boolean result = false;
		try {
			// A timeout or failure is swallowed and reported as false.
			result = getFuture(future, timeUnit, timeout);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 查询
	 * 
	 * @param client
	 * @param key
	 * @param cls
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(MemcachedClient client, String key, Class<T> cls) {
		Object value = null;
		LogUtils.info("ocs get: key=" + key + ", cls=" + cls);
		// This lookup has no timeout of its own and relies on the client's default operation
		// timeout.
		Object object = client.get(key);
		if (object != null) {
			try {
				// When the value's type does not match cls, the entry is deleted so later reads do
				// not fail the same way.
				value = cls.cast(object);
			} catch (Exception e) {
				LogUtils.error(e);
				// 类型转换错误,移除。
				client.delete(key);
			}
		}
		return (T) value;
	}

	/**
	 * 获取时超时时间,超时抛错
	 * 
	 * @param f
	 * @param timeUnit
	 * @param timeout
	 * @return
	 */
	public static <T> T getFuture(Future<T> f, TimeUnit timeUnit, int timeout) throws Exception {
		try {
			return f.get(timeout, timeUnit);
		} catch (Exception e) {
			// Cancel the operation
			f.cancel(false);
			throw new Exception(e);
		}
	}

	/**
	 * 是否连接有效
	 * 
	 * @param client
	 * @return
	 */
	public static boolean isValid(MemcachedClient client) {
		boolean valid = false;
		if (client != null) {
			try {
				// Validity is tested by a real write of a fixed key with expiry 0. The call to
				// getStatus waits for the server to reply.
				if (client.set("_test_connet", 0, "test").getStatus().isSuccess()) {
					valid = true;
				}
			} catch (Exception e) {
				LogUtils.error("校验连接有效性失败：" + e.getMessage(), e);
			}
		}
		return valid;
	}

	/**
	 * 保存
	 * 
	 * @param client
	 * @param key
	 * @param value
	 * @param timeUnit
	 * @param expire
	 * @param timeout
	 * @return
	 */
	public static boolean put(MemcachedClient client, String key, Object value, TimeUnit timeUnit, int expire, int timeout) {
		LogUtils.info("ocs get: put=" + key + ", value=" + value);
		// Expire is a count of timeUnit, converted to the seconds memcached takes; timeUnit also
		// applies to the wait for the reply.
		OperationFuture<Boolean> future = client.set(key, (int) timeUnit.toSeconds(expire), value);
		boolean result = false;
		try {
			result = getFuture(future, timeUnit, timeout);
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 关闭
	 * 
	 * @param client
	 */
	public static void shutdown(MemcachedClient client) {
		client.shutdown();
	}

}
