/*
 * Implements CommonDao by delegating to two injected helpers. hibernateDao serves saves, updates,
 * deletes, plain and locked gets, and clean. myBatisDao serves counts and statement-id queries.
 * queryPage and update(String, Object) combine the two: the first pairs a count with a paged
 * query, and the second resolves a statement through MyBatis and executes the resulting SQL
 * through Hibernate. Neither helper is checked for null, so both setters must be called before any
 * method is used.
 */
package cn.draratix.framework.jdbc.common.dao;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.jdbc.common.util.DBSqlUtils;
import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.hibernate3.dao.HibernateDao;
import cn.draratix.framework.jdbc.mybatis3.dao.MyBatisDao;
import cn.draratix.framework.web.vo.DataGrid;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;

/**
 * 通用Dao接口 凡是修(保存、修改、删除、批量修改等操作)、实现类 使用hibernate 凡是查(单个对象，列表，分页)
 * 采用mybatis对象关系映射
 *
 *
 */
public class HibernateAndMybatisCommonDaoImpl implements CommonDao {

    private HibernateDao hibernateDao;

    private MyBatisDao myBatisDao;

    @Override
    public void clean(Object obj) {
        hibernateDao.clean(obj);
    }

    @Override
    public int count(String sqlId, Object param) {
        return myBatisDao.count(sqlId, param);
    }

    @Override
    public <T> void delete(T entity) {
        hibernateDao.delete(entity);
    }

    @Override
    public <T> void delete(Serializable id, Class<T> clazz) {
        hibernateDao.delete(id, clazz);
    }

    @Override
    public <T> void delete(Collection<T> entityCollection) {
        hibernateDao.delete(entityCollection);
    }

    @Override
    public <T> T get(Serializable id, Class<T> clazz) {
        return hibernateDao.get(id, clazz);
    }

    @Override
    public <T> T getLock(Serializable id, Class<T> clazz) {
        return hibernateDao.getLock(id, clazz);
    }

    @Override
    public List query(String sqlId, Class clazz) {
        return myBatisDao.query(sqlId, clazz);
    }

    @Override
    public List query(String sqlId, Object param, Class clazz) {
        return myBatisDao.query(sqlId, param, clazz);
    }

    @Override
    public List query(String sqlId, Object param, Page page, Class clazz) {
        return myBatisDao.query(sqlId, param, page, clazz);
    }

    @Override
    public <T> T queryOne(String sqlId, Class<T> clazz) {
        return myBatisDao.queryOne(sqlId, clazz);
    }

    @Override
    public <T> T queryOne(String sqlId, Object param, Class<T> clazz) {
        return myBatisDao.queryOne(sqlId, param, clazz);
    }

    @Override
    public DataGrid queryPage(String sqlId, Object param, Page page, Class clazz) {
        // Runs count and the paged query as two separate calls with the same sqlId and param, and
        // packs both results into one DataGrid.
        return DataGrid.create(count(sqlId, param), query(sqlId, param, page, clazz));
    }

    @Override
    public <T> T save(T entity) {
        return hibernateDao.save(entity);
    }

    public void setHibernateDao(HibernateDao hibernateDao) {
        this.hibernateDao = hibernateDao;
    }

    public void setMyBatisDao(MyBatisDao myBatisDao) {
        this.myBatisDao = myBatisDao;
    }

    /**
     * 通过mybatis解析SQL及参数，再交由hibernate执行更新
     */
    @Override
    public int update(String sqlId, Object param) {
        LogUtils.info("sqlId: " + sqlId);

        // Lets MyBatis expand the mapped statement into SQL text with ? placeholders plus ordered
        // parameter mappings.
        BoundSql boundSql = myBatisDao.getBoundSql(sqlId, param, null, null);

        // Values come out in the order of the mappings, which is the placeholder order, so the
        // list lines up with the placeholders by position.
        List<Object> params = DBSqlUtils.getSqlParameter(boundSql);

        LogUtils.info("sqlId: " + sqlId + "、params: " + params);

        LogUtils.info("sqlId: " + sqlId + "、sql: " + boundSql.getSql());

        return hibernateDao.update(boundSql.getSql(), params);
    }

    @Override
    public <T> T update(T entity) {
        return hibernateDao.update(entity);
    }
}
