/*
 * A process-wide static registry linking table names and entity classes, filled by
 * HibernateSessionFactory at startup. Table-to-class lookups are keyed by the upper-cased name, so
 * they ignore case. Class-to-table keeps the name as mapped. Plain HashMaps and a HashSet are used
 * without synchronization.
 */
package cn.draratix.framework.jdbc.hibernate3.session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.hibernate.metadata.ClassMetadata;

public class HibernateStaticInfo {

    private static final Map<String, Class<?>> tableAndClassMap = new HashMap<String, Class<?>>();

    private static final Map<Class<?>, String> classAndTableMap = new HashMap<Class<?>, String>();

    private static final Set<ClassMetadata> classMetadataSet = new HashSet<ClassMetadata>();

    public static void addClassMetadata(ClassMetadata classMetadata) {
        classMetadataSet.add(classMetadata);
    }

    public static Class<?> getClass(String tableName) {
        return tableAndClassMap.get(getRealTableName(tableName));
    }

    /**
     * Returns the live set itself, so changes made by callers affect the registry.
     */
    public static Set<ClassMetadata> getClassMetadataSet() {
        return classMetadataSet;
    }

    private static String getRealTableName(String tableName) {
        // Uses the default locale; "t_user" and "T_User" both become "T_USER".
        return tableName.toUpperCase();
    }

    /**
     * The table name as mapped (not upper-cased), so it matches the SQL Hibernate generates.
     */
    public static String getTableName(Class<?> tableClass) {
        return classAndTableMap.get(tableClass);
    }

    public static void putClassAndTable(Class<?> tableClass, String tableName) {
        classAndTableMap.put(tableClass, tableName);
    }

    /**
     * A second class mapped to a table name that differs only in case replaces the first.
     */
    public static void putTableAndClass(String tableName, Class<?> tableClass) {
        tableAndClassMap.put(getRealTableName(tableName), tableClass);
    }
}
