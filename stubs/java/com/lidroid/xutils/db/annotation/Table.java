/*
 * Stand-in for the Table annotation of xUtils 2.x (com.lidroid.xutils), an ORM library not served
 * by the registry. Names the table a bean is stored in; see stubs/java/com/lidroid/xutils/DbUtils.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
