/*
 * Runtime-retained field annotation carrying a view id, so the id can be read by reflection when
 * views are injected.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 视图创建后，由BaseUIFragment按id注入该字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AttachViewId {
    int value();
}
