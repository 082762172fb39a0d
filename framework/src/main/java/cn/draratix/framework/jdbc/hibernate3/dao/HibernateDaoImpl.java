/*
 * Implements the DAO on Spring's HibernateTemplate. Every write is flushed at once, so its SQL
 * runs and fails inside the call instead of at commit. update(bean) first calls clean to evict any
 * instance with the same id from the session. Without that, reattaching a detached copy could
 * clash with the already-loaded one.
 */
package cn.draratix.framework.jdbc.hibernate3.dao;

import cn.draratix.framework.common.util.LogUtils;
import cn.draratix.framework.jdbc.hibernate3.util.HibernateUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class HibernateDaoImpl extends HibernateDaoSupport implements HibernateDao {

    @Override
    public void clean(Object bean) {
        // Beans without an id have no session copy to evict, so they are skipped.
        if (HibernateUtils.hasId(bean)) {
            Session session = getCurrentSession();
            try {
                // get returns the cached instance or loads it from the database; any error is only
                // logged, so update continues.
                Object obj = session.get(bean.getClass(), HibernateUtils.getId(bean));
                if (obj != null) {
                    session.evict(obj);
                }
            } catch (Exception e) {
                LogUtils.warn(e);
            }
        }
    }

    @Override
    public <T> void delete(Serializable id, Class<T> clazz) {
        // get returns null when no row has this id.
        T bean = get(id, clazz);
        delete(bean);
    }

    @Override
    public <T> void delete(T bean) {
        getHibernateTemplate().delete(bean);
        getHibernateTemplate().flush();
    }

    @Override
    public <T> void delete(Collection<T> beans) {
        getHibernateTemplate().deleteAll(beans);
        getHibernateTemplate().flush();
    }

    @Override
    public <T> T get(Serializable id, Class<T> clazz) {
        // The cast only narrows the template's Object result to the requested type.
        return clazz.cast(getHibernateTemplate().get(clazz, id));
    }

    @Override
    public Session getCurrentSession() {
        return getHibernateTemplate().getSessionFactory().getCurrentSession();
    }

    @Override
    public <T> T getLock(Serializable id, Class<T> clazz) {
        // A PESSIMISTIC_WRITE lock is usually a SELECT ... FOR UPDATE, held until the surrounding
        // transaction ends.
        return clazz.cast(getHibernateTemplate().get(clazz, id, LockMode.PESSIMISTIC_WRITE));
    }

    @Override
    public <T> T save(T bean) {
        getHibernateTemplate().save(bean);
        getHibernateTemplate().flush();
        return bean;
    }

    @Override
    public int update(final String tempSql, final List<Object> tempParams) {
        return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
            public Integer doInHibernate(Session session) throws HibernateException, SQLException {
                // The query is native SQL, not HQL; parameters bind by zero-based position in list
                // order, e.g. the first ? takes tempParams.get(0). The result is the affected row
                // count.
                Query query = session.createSQLQuery(tempSql);
                for (int i = 0; i < tempParams.size(); i++) {
                    query.setParameter(i, tempParams.get(i));
                }
                return query.executeUpdate();
            }
        });
    }

    @Override
    public <T> T update(T bean) {
        // Evicting first keeps the session free of a second instance with this id before update
        // attaches the bean.
        clean(bean);
        getHibernateTemplate().update(bean);
        getHibernateTemplate().flush();
        return bean;
    }
}
