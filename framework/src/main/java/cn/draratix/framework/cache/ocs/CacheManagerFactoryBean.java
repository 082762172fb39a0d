package cn.draratix.framework.cache.ocs;

import cn.draratix.framework.common.util.LogUtils;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * 与 Spring框架整合使用的FactoryBean
 */
public class CacheManagerFactoryBean implements FactoryBean<CacheManager>, InitializingBean, DisposableBean {

	private CacheManager cacheManager;

	protected String configPath;

	/*
	 * 实例化结束后进行初始化内存配置
	 */
	@Override
	public void afterPropertiesSet() throws Exception {

		LogUtils.info("init ocs");
		// A bad config or a failed connection throws, so the container does not start.
		cacheManager = new CacheManager(configPath);
	}

	/*
	 * spring容器释放时Bean
	 */
	@Override
	public void destroy() throws Exception {
		LogUtils.info("do ocs shutdown");
		// Closes every client the pool holds.
		cacheManager.shutdown();
	}

	public String getConfigPath() {
		return configPath;
	}

	/*
	 * 返回实例化的内存操作对象
	 */
	@Override
	public CacheManager getObject() throws Exception {
		return cacheManager;
	}

	/*
	 * 返回内存操作对象的类型
	 */
	@Override
	public Class<CacheManager> getObjectType() {
		return CacheManager.class;
	}

	/*
	 * 返回是否为单例模式
	 */
	@Override
	public boolean isSingleton() {
		// One CacheManager is shared, which matches the single shutdown in destroy.
		return true;
	}

	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}
}
