/*
 * Contract for reloading SQL definitions and opening new select sessions.
 */
package cn.draratix.framework.jdbc.mybatis3.session;

public interface SelectSessionFactory {
    void buildSql() throws Exception;
    SelectSession openSession();
}
