/*
 * Reads and writes a field by name through reflection, looking it up in the target's class and
 * then in each superclass, and making it accessible first. A missing field yields null on read and
 * no change on write. An IllegalAccessException is printed and treated the same way.
 */
package com.solsabex.framework.reflect;

import java.lang.reflect.Field;

/**
 * ReflectUtils
 *
 */
public class ReflectUtils {
    public static Object getFieldValue(Object target, String fieldName) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                return field.get(target);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setFieldValue(Object target, String fieldName,
                                     Object fieldValue) {
        try {
            Field field = findField(target.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.set(target, fieldValue);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses upward on NoSuchFieldException until the field is found or the hierarchy ends at a
     * class with no superclass, and returns null in that case.
     */
    public static Field findField(Class<?> clazz, String fieldName) {
        Field field = null;
        try {
            field = clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            if (clazz.getSuperclass() != null) {
                field = findField(clazz.getSuperclass(), fieldName);
            }
        }
        return field;
    }
}
