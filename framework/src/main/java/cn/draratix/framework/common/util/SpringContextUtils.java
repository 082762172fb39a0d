/*
 * Holds the ApplicationContext in a static field once Spring creates this bean, so static code
 * such as CacheUtils can look up beans; until then getBean returns null.
 */
package cn.draratix.framework.common.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring上下文；须在Spring配置中声明为bean
 */
public class SpringContextUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	/**
	 * The single bean of that type, or null when there is no context or no (single) such bean.
	 */
	public static <T> T getBean(Class<T> cls) {
		if (context == null)
			return null;
		try {
			// NoUniqueBeanDefinitionException extends the caught exception, so two matching beans
			// also give null.
			return context.getBean(cls);
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}
}
