package cn.draratix.framework.jdbc.common.util;

public class DBConstant {

    /**
     * Lowercase, matching the PageSql constant names.
     */
    public static final String DEFAULT_DATABASE_PRODUCT = "mysql";
}
