/*
 * Callbacks that take an entity or class with an id, plus a hook that maps one SQL string to
 * another.
 */
package cn.draratix.framework.jdbc.hibernate3.share.strategy;

import java.io.Serializable;

public interface ShareStrategy {

	public void doDML(Object entity, Serializable id);

	public void doGet(Class<?> entityClass, Serializable id);

	public String getSql(String sql);

}
