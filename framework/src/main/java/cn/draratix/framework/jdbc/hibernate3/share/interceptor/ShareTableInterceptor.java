/*
 * Hibernate interceptor that passes entity lifecycle events to an injected ShareStrategy and lets
 * it replace each prepared SQL statement. Every hook does nothing extra when no strategy is set.
 */
package cn.draratix.framework.jdbc.hibernate3.share.interceptor;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.jdbc.hibernate3.share.strategy.ShareStrategy;

import java.io.Serializable;

import javax.annotation.Resource;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

public class ShareTableInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = -5739852446942908420L;

    @Resource
    protected ShareStrategy shareStrategy;

    @Override
    public Object getEntity(String entityName, Serializable id) {
        if (shareStrategy != null) {
            try {
                shareStrategy.doGet(Class.forName(entityName), id);
            } catch (ClassNotFoundException e) {
                // The entity name must be a loadable class name; otherwise the lookup fails with
                // an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public ShareStrategy getShareStrategy() {
        return shareStrategy;
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (shareStrategy != null) {
            shareStrategy.doDML(entity, id);
        }
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
        if (shareStrategy != null) {
            shareStrategy.doDML(entity, id);
        }
        // Returning false tells Hibernate that the entity state was not modified.
        return false;
    }

    @Override
    public String onPrepareStatement(String statement) {
        if (shareStrategy != null) {
            String sql = shareStrategy.getSql(statement);
            // A null or empty result from the strategy keeps the original statement.
            if (CheckUtils.isNotEmpty(sql)) {
                statement = sql;
            }
        }
        return statement;
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if (shareStrategy != null) {
            shareStrategy.doDML(entity, id);
        }
        // False means the state array was left unchanged, so Hibernate saves the values as they
        // are.
        return false;
    }

    public void setShareStrategy(ShareStrategy shareStrategy) {
        this.shareStrategy = shareStrategy;
    }
}
