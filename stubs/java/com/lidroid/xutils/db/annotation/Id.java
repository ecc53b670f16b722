/*
 * Stand-in for the Id annotation of xUtils 2.x (com.lidroid.xutils), an ORM library not served by
 * the registry. Marks the primary key field (column named by a @Column on it, else the field name);
 * an int or long id is given by the database on insert. See DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
}
