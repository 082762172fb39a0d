/*
 * Implements SelectSession over a single SelectExecutor. Every query overload funnels into
 * executor.query, count and queryOne add row-count checks on the returned list, and close releases
 * the executor. Checked exceptions from the executor are rethrown wrapped in RuntimeException.
 */
package cn.draratix.framework.jdbc.mybatis3.session;

import cn.draratix.framework.jdbc.common.util.DBSqlUtils;
import cn.draratix.framework.jdbc.common.util.Page;
import cn.draratix.framework.jdbc.mybatis3.executor.SelectExecutor;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;

public class BaseSelectSession implements SelectSession {

    private SelectExecutor executor;

    public BaseSelectSession(SelectExecutor selectExecutor) {
        this.executor = selectExecutor;
    }

    public void close() {
        executor.close();
    }

    public int count(String sqlId, Object paramObject) {
        List result = null;
        try {
            // Unlike query, this call passes true as the fourth argument and asks for Integer
            // rows, with no pagination.
            result = executor.query(sqlId, paramObject, null, true, Integer.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // An empty list reaches result.get(0), which throws IndexOutOfBoundsException; exactly one
        // row returns its Integer value.
        if(result.size() > 1) {
            throw new RuntimeException("returns more than 1 row.");
        } else {
            return (Integer) result.get(0);
        }
    }

    public BoundSql getBoundSql(String sqlId, Object paramObject, Page pagination, Boolean isCount) {
        // Only this path runs DBSqlUtils.transformParameter before building the BoundSql; count
        // and query hand the parameter to the executor as given.
        paramObject = DBSqlUtils.transformParameter(paramObject);
        return executor.getBoundSql(sqlId, paramObject, pagination, isCount);
    }

    public List query(String sqlId, Class resultType) {
        return query(sqlId, null, null, resultType);
    }

    public List query(String sqlId, Object paramObject, Page pagination, Class resultType) {
        List result = null;
        try {
            result = executor.query(sqlId, paramObject, pagination, false, resultType);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return result;
    }

    public List query(String sqlId, Object paramObject, Class resultType) {
        return query(sqlId, paramObject, null, resultType);
    }

    public <T> T queryOne(String sqlId, Class<T> resultType) {
        return queryOne(sqlId, null, resultType);
    }


    public <T> T queryOne(String sqlId, Object paramObject, Class<T> resultType) {
        List result = query(sqlId, paramObject, resultType);
        T t = null;
        // Zero rows yields null, one row is cast to T without a check, and two or more rows throw.
        if(result.size() == 1) {
            t = (T) result.get(0);
        } else if(result.size() > 1){
            throw new RuntimeException("returns more than 1 row.");
        }
        return t;
    }

}
