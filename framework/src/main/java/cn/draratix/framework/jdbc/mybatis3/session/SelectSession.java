package cn.draratix.framework.jdbc.mybatis3.session;

import cn.draratix.framework.jdbc.common.util.Page;

import java.util.List;

import org.apache.ibatis.mapping.BoundSql;

/**
 * mybatis session
 */
public interface SelectSession {

    /**
     * @param sqlId define in sql file
     * @param paramObject parameter
     * @return count select result
     */
    int count(String sqlId, Object paramObject);

    /**
     * @param sqlId define in sql file
     * @param obj parameter
     * @param pagination pagination
     * @param isCount is or not count sql
     * @return BoundSql
     */
    BoundSql getBoundSql(String sqlId, Object obj, Page pagination, Boolean isCount);

    /**
     * Runs the statement with no parameter and no paging.
     */
    List query(String sqlId, Class resultType);

    /**
     * A null pagination means an unpaged query.
     */
    List query(String sqlId, Object paramObject, Page pagination, Class resultType);

    List query(String sqlId, Object paramObject, Class resultType);

    <T> T queryOne(String sqlId, Class<T> resultType);

    <T> T queryOne(String sqlId, Object paramObject, Class<T> resultType);

    /**
     * Releases the underlying executor; a session must not be used after closing.
     */
    void close();

}
