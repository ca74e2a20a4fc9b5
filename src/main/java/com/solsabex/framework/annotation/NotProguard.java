package com.solsabex.framework.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记不参与混淆的类（反射访问）
 */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
