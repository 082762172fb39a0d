package cn.draratix.framework.jdbc.common.filter;

/**
 * 分析、过滤、检查
 *
 *
 */
public interface Filter {

    /**
     * The result replaces the input; DBSqlUtils casts it back to a Map.
     */
    Object doFilter(Object obj);
}
