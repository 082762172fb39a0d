/*
 * Stateless SelectSession facade: each call goes through a JDK dynamic proxy whose
 * SelectSessionInvocation handler opens a fresh session from the factory, runs the method on it
 * and closes it in a finally block. Callers never manage session lifetimes, and the template holds
 * no per-call state.
 */
package cn.draratix.framework.jdbc.mybatis3.session;

import cn.draratix.framework.jdbc.common.util.Page;

import java.lang.reflect.Proxy;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;

public class SelectSessionTemplate implements SelectSession {

    private SelectSession selectSessionProxy;

    public SelectSessionTemplate(SelectSessionFactory factory) {
        // The proxy implements only SelectSession, so every call made on it is routed to the
        // handler's invoke method.
        this.selectSessionProxy = (SelectSession)Proxy.newProxyInstance(SelectSessionFactory.class.getClassLoader(), new Class[]{SelectSession.class}, new SelectSessionInvocation(factory));
    }

    /**
     * Left empty because every proxied call already closes its own session.
     */
    public void close() {

    }

    public int count(String sqlId, Object paramObject) {
        return selectSessionProxy.count(sqlId, paramObject);
    }

    public BoundSql getBoundSql(String sqlId, Object obj, Page pagination, Boolean isCount) {
        return selectSessionProxy.getBoundSql(sqlId, obj, pagination, isCount);
    }

    public List query(String sqlId, Class resultType) {
        return selectSessionProxy.query(sqlId, resultType);
    }

    public List query(String sqlId, Object paramObject, Page pagination, Class resultType) {
        return selectSessionProxy.query(sqlId, paramObject, pagination, resultType);
    }

    public List query(String sqlId, Object paramObject, Class resultType) {
        return selectSessionProxy.query(sqlId, paramObject, resultType);
    }

    public <T> T queryOne(String sqlId, Class<T> resultType) {
        return selectSessionProxy.queryOne(sqlId, resultType);
    }

    public <T> T queryOne(String sqlId, Object paramObject, Class<T> resultType) {
        return selectSessionProxy.queryOne(sqlId, paramObject, resultType);
    }

}
