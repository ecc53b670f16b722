/*
 * Stand-in for the Column annotation of xUtils 2.x (com.lidroid.xutils), an ORM library not served
 * by the registry. Marks a field stored in the column of that name; see DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String column();
}
