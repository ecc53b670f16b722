/*
 * Stand-in for the Unique annotation of xUtils 2.x (com.lidroid.xutils), an ORM library not served
 * by the registry. Makes the column UNIQUE; DbUtils.saveOrUpdateAll replaces the row holding the
 * same value.
 */
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {
}
