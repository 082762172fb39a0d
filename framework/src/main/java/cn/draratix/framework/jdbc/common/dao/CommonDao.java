/*
 * Data-access contract that mixes entity operations by id or instance with statement-id queries
 * and updates that take a parameter object.
 */
package cn.draratix.framework.jdbc.common.dao;

import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.web.vo.DataGrid;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 通用Dao接口
 *
 *
 */
public interface CommonDao {

    void clean(Object obj);

    int count(String sqlId, Object param);

    <T> void delete(T entity);

    <T> void delete(Serializable id, Class<T> clazz);

    <T> void delete(Collection<T> entityCollection);

    <T> T get(Serializable id, Class<T> clazz);

    <T> T getLock(Serializable id, Class<T> clazz);

    List query(String sqlId, Class clazz);

    List query(String sqlId, Object param, Class clazz);

    List query(String sqlId, Object param, Page page, Class clazz);

    <T> T queryOne(String sqlId, Class<T> clazz);

    <T> T queryOne(String sqlId, Object param, Class<T> clazz);

    /**
     * Returns one page of rows together with a total count, as HibernateAndMybatisCommonDaoImpl
     * builds it.
     */
    DataGrid queryPage(String sqlId, Object param, Page page, Class clazz);

    <T> T save(T entity);

    /**
     * Runs a write statement named by sqlId and returns an int, unlike update(T), which returns
     * the entity.
     */
    int update(String sqlId, Object param);

    <T> T update(T entity);

}
