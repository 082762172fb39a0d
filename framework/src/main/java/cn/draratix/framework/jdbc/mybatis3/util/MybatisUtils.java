/*
 * Static helpers that read SqlBuilder's shared sqlProperties map and look up the
 * SelectSessionFactory bean through SpringContextUtils.
 */
package cn.draratix.framework.jdbc.mybatis3.util;

import cn.draratix.framework.common.util.SpringContextUtils;
import cn.draratix.framework.jdbc.mybatis3.builder.SqlBuilder;
import cn.draratix.framework.jdbc.mybatis3.session.SelectSessionFactory;

import java.util.Map;
import java.util.Properties;

public class MybatisUtils {

    public static Map<String, Properties> getAllSqlProperties() {
        return SqlBuilder.sqlProperties;
    }

    public static SelectSessionFactory getSelectSessionFactory() {
        return SpringContextUtils.getBean(SelectSessionFactory.class);
    }

    public static Properties getSqlProperties(String namespace) {
        Map<String, Properties> maps = getAllSqlProperties();
        // An unknown namespace yields null.
        return maps.containsKey(namespace) ?  maps.get(namespace) : null;
    }

    public static void reBuildSql() throws Exception {
        // Re-reads the SQL files through the factory bean, which for MybatisSessionFactory clears
        // the earlier config first.
        SelectSessionFactory selectSessionFactory = SpringContextUtils.getBean(SelectSessionFactory.class);
        selectSessionFactory.buildSql();
    }
}
