// Stand-in for xUtils 2's WhereBuilder: builds a WHERE clause from (column, operator, value)
// terms; the values are kept apart and bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().term("", column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        return term(" AND ", column, op, value);
    }

    /** Adds (other) as an alternative to everything before it. */
    WhereBuilder or(WhereBuilder other) {
        sql.insert(0, '(').append(") OR (").append(other.sql).append(')');
        args.addAll(other.args);
        return this;
    }

    private WhereBuilder term(String joint, String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(joint);
        }
        sql.append(quote(column)).append(' ');
        if (value == null) {
            sql.append("!=".equals(op) || "<>".equals(op) ? "IS NOT NULL" : "IS NULL");
        } else {
            // An IN or BETWEEN operator gets one ? bound to the value's string in this stub,
            // unlike xUtils 2, which expands an array or collection into the list of values.
            sql.append(op).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** Names are quoted so that fields named like SQL words (order, check, ...) still work. */
    public static String quote(String name) {
        return '"' + name + '"';
    }

    /** A value as SQLite compares it with a stored column: booleans are kept as 1 and 0. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
