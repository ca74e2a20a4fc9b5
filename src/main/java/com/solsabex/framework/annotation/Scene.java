/*
 * Runtime-retained type annotation holding a scene id string, so the id can be read by reflection
 * to map classes to scenes.
 */
package com.solsabex.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 场景id，与SceneFragmentMap中的键一致，朋友通知按它查找场景
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Scene {
    String value();
}
