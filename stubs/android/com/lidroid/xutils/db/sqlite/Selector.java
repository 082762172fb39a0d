// Stand-in for xUtils 2's Selector: a query on one entity's table, with a WHERE clause and an
// order, read by DbUtils.findAll.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) {
            return where(column, op, value);
        }
        where.and(column, op, value);
        return this;
    }

    public Selector or(WhereBuilder other) {
        if (where == null) {
            where = other;
        } else {
            where.or(other);
        }
        return this;
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy.append(orderBy.length() == 0 ? "" : ", ").append(WhereBuilder.quote(column))
                .append(desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL after the FROM part, with ? for each value in {@link #getArgs()}. */
    public String getClauses() {
        String sql = where == null ? "" : " WHERE " + where.getSql();
        return orderBy.length() == 0 ? sql : sql + " ORDER BY " + orderBy;
    }

    public String[] getArgs() {
        return where == null ? new String[0] : where.getArgs();
    }
}
