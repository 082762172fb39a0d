/*
 * Declares persistence operations by id or instance, a locking read, a native SQL update with
 * positional parameters, eviction of a cached copy, and access to the current session.
 */
package cn.draratix.framework.jdbc.hibernate3.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

public interface HibernateDao {

    void clean(Object bean);

    <T> void delete(Serializable id, Class<T> clazz);

    <T> void delete(T bean);

    <T> void delete(Collection<T> beans);

    <T> T get(Serializable id, Class<T> clazz);

    Session getCurrentSession();

    <T> T getLock(Serializable id, Class<T> clazz);

    <T> T save(T bean);

    int update(String tempSql, List<Object> tempParams);

    <T> T update(T bean);
}
