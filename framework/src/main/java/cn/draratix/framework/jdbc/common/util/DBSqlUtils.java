/*
 * Text-template helpers for SQL built from MyBatis statements. Count and paging wrappers are
 * produced by substituting the #sql#, #startIndex# and #pageSize# markers. getSqlParameter turns a
 * BoundSql into an ordered value list for positional binding. transformParameter reduces any
 * parameter object to a map with empty values removed. The paging templates live in the nested
 * PageSql enum.
 */
package cn.draratix.framework.jdbc.common.util;

import cn.draratix.framework.common.util.CheckUtils;
import cn.draratix.framework.common.util.ReflectUtils;
import cn.draratix.framework.common.util.SpringContextUtils;
import cn.draratix.framework.common.util.StringUtils;
import cn.draratix.framework.jdbc.common.filter.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.factory.DefaultObjectFactory;
import org.apache.ibatis.reflection.wrapper.DefaultObjectWrapperFactory;

public class DBSqlUtils {

    /**
     * Wrapping the query as a derived table lets any SELECT be counted, e.g. SELECT id FROM t
     * becomes SELECT COUNT(*) FROM (SELECT id FROM t) tb.
     */
    public static final String COUNT_SQL = "SELECT COUNT(*) FROM (#sql#) tb";

    public static final String PAGE_SIZE_PATTERN = "#pageSize#";

    public static final String SQL_PATTERN = "#sql#";

    public static final String START_INDEX_PATTERN = "#startIndex#";

    public static String getCountSql(String sql) {
        return StringUtils.replace(COUNT_SQL, SQL_PATTERN, sql);
    }

    /**
     * DB分页
     *
     * @param sql
     * @param page
     * @param databaseProduct
     * @return 分页SQL，未匹配到数据库类型时返回原SQL
     */
    public static String getPagingSql(String sql, Page page, String databaseProduct) {

        // Lowercasing lets MySQL or ORACLE match the lowercase enum names; a null product throws
        // here.
        databaseProduct = databaseProduct.toLowerCase();

        // Offsets come from Page, e.g. page 3 with 20 rows gives start 40, so mysql yields ...
        // limit 40, 20.
        String startIndex = String.valueOf(page.getStartIndex());
        String pageSize = String.valueOf(page.getRows());

        for (PageSql pageSql : PageSql.values()) {
            if (pageSql.name().equals(databaseProduct)) {
                sql = StringUtils.replace(pageSql.getPagingSql(), SQL_PATTERN, sql);
                sql = StringUtils.replace(sql, START_INDEX_PATTERN, startIndex);
                sql = StringUtils.replace(sql, PAGE_SIZE_PATTERN, pageSize);
                break;
            }
        }
        return sql;
    }

    public static List<Object> getSqlParameter(BoundSql sql) {
        Object parameterObject = sql.getParameterObject();
        List<Object> params = new ArrayList<Object>();

        // A single simple value is bound whole, whatever the number of mappings.
        if (ReflectUtils.isBaseType(parameterObject)) {
            params.add(parameterObject);
        } else {

            List<ParameterMapping> parameterMappings = sql.getParameterMappings();

            if (parameterMappings != null) {

                MetaObject metaObject = MetaObject.forObject(parameterObject, new DefaultObjectFactory(),
                        new DefaultObjectWrapperFactory());
                for (ParameterMapping parameterMapping : parameterMappings) {

                    // OUT-mode mappings are output parameters and get no input value, so they are
                    // left out of the list.
                    if (parameterMapping.getMode() != ParameterMode.OUT) {
                        Object value;
                        String propertyName = parameterMapping.getProperty();
                        // Additional parameters, such as foreach item bindings, take priority over
                        // properties of the parameter object.
                        if (sql.hasAdditionalParameter(propertyName)) {
                            value = sql.getAdditionalParameter(propertyName);
                        } else if (parameterObject == null) {
                            value = null;
                        } else if (metaObject == null) {
                            value = null;
                        } else {
                            value = metaObject.getValue(propertyName);
                        }

                        params.add(value);
                    }
                }
            }
        }

        return params;
    }

    public static Object transformParameter(Object parameter) {

        Map<String, Object> parameterMap = null;

        // A null parameter stays null through to the return, unless the filter returns something
        // else.
        if (parameter != null) {
            if (parameter instanceof Map) {
                parameterMap = (Map<String, Object>) parameter;
            } else {
                // A simple value is wrapped under the key value, e.g. 5 becomes {value=5}.
                if (ReflectUtils.isBaseType(parameter)) {
                    parameterMap = new HashMap<String, Object>();
                    parameterMap.put("value", parameter);
                } else {
                    parameterMap = ReflectUtils.getFieldValue(parameter);
                }
            }
        }

        try {
            // The filter is looked up by class name at run time; if the class or bean cannot be
            // obtained, the exception is swallowed and the map continues unfiltered.
            Filter filter = (Filter) SpringContextUtils.getBean(Class.forName("cn.draratix.framework.jdbc.mybatis3.filter.ParameterFilter"));
            if (filter != null) {
                parameterMap = (Map<String, Object>) filter.doFilter(parameterMap);
            }
        } catch (Exception e) {
        }

        // A fresh map keeps only entries whose value CheckUtils.isNotEmpty accepts, so the map the
        // filter returned is not altered by this step.
        if (CheckUtils.isNotEmpty(parameterMap)) {
            Map<String, Object> paramMap = new HashMap<String, Object>();
            Object value;
            for (Map.Entry<String, Object> param : parameterMap.entrySet()) {
                value = param.getValue();
                if (CheckUtils.isNotEmpty(value)) {
                    paramMap.put(param.getKey(), value);
                }
            }
            parameterMap = paramMap;
        }

        return parameterMap;
    }

    /**
     * SQL：MYSQL、ORACLE分页SQL语句
     *
     *
     */
    public static enum PageSql {
        /**
         * getPagingSql fills these markers; constant names must stay lowercase to match the
         * lowercased product.
         */
        mysql("#sql# limit #startIndex#, #pageSize#"),
        /**
         * Rownum window: start 40 with 20 rows keeps r from 41 to 60, and the database computes 40
         * + 20 itself.
         */
        oracle("SELECT * FROM (SELECT rownum r, tb.* FROM (#sql#) tb) WHERE r > #startIndex# AND r <= #startIndex# + #pageSize#");

        private String pagingSql;

        private PageSql(String pagingSql) {
            this.pagingSql = pagingSql;
        }

        public String getPagingSql() {
            return pagingSql;
        }

    }
}
