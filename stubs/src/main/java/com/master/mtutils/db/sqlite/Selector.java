// Stand-in for the com.master.mtutils library: a SELECT over one entity table with bound where values.
package com.master.mtutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds "col op ?" (joined by AND); the value is a bound parameter. */
    public Selector where(String columnName, String op, Object value) {
        if (where.length() > 0) where.append(" AND ");
        if (value == null) {
            where.append('"').append(columnName).append("\" IS ").append("=".equals(op) ? "" : "NOT ").append("NULL");
        } else {
            where.append('"').append(columnName).append("\" ").append(op).append(" ?");
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhere() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }
}
