/*
 * Runtime-retained field annotation naming a service, so the field can be read by reflection and
 * injected by that name.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面创建时，由BaseUIFragment按服务名注入该字段
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SystemService {
    String value();
}
