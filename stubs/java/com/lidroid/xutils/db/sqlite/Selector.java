/*
 * Stand-in for Selector of xUtils 2.x (com.lidroid.xutils), an ORM library not served by the
 * registry. Describes a query on the table of a bean class for DbUtils.findAll and count. The
 * orderBy expression goes into the SQL as the caller writes it.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private boolean desc;
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderBy = columnName;
        this.desc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The given SQL head such as SELECT * FROM "t", with its WHERE and, when asked, ORDER BY and LIMIT. */
    public String toSql(String head, boolean withOrderAndLimit) {
        StringBuilder sql = new StringBuilder(head);
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
        }
        if (withOrderAndLimit) {
            if (orderBy != null) {
                sql.append(" ORDER BY ").append(orderBy).append(desc ? " DESC" : " ASC");
            }
            if (limit >= 0 || offset > 0) {
                sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
            }
        }
        return sql.toString();
    }

    public List<Object> getArgs() {
        return where == null ? new ArrayList<Object>() : where.getArgs();
    }
}
