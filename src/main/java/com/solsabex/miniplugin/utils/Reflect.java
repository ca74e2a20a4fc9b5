/*
 * getField and setField delegate to ReflectUtils, searching from the object's class upward.
 * getFieldValue and setFieldOn use a field found through the given class. The invoke methods walk
 * from the given class through its superclasses looking for a declared method with exactly the
 * given parameter types. Errors are printed and give a null result or a skipped write, so a null
 * result can mean either a failure or a real null value.
 */
package com.solsabex.miniplugin.utils;

import com.solsabex.framework.reflect.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 插件框架用的反射工具：读写私有字段、调用隐藏方法；失败时打印并返回null
 */
public class Reflect {

    /**
     * 读取字段，从对象的类向上查找
     */
    public static Object getField(Object target, String fieldName) {
        return ReflectUtils.getFieldValue(target, fieldName);
    }

    /**
     * 写入字段，从对象的类向上查找
     */
    public static void setField(Object target, String fieldName, Object value) {
        ReflectUtils.setFieldValue(target, fieldName, value);
    }

    /**
     * 读取指定类上声明的字段，静态字段时target为null
     */
    public static Object getFieldValue(Class<?> clazz, Object target, String fieldName) {
        try {
            Field field = ReflectUtils.findField(clazz, fieldName);
            if (field != null) {
                field.setAccessible(true);
                // A static field is read by passing a null target.
                return field.get(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 写入指定类上声明的字段
     */
    public static void setFieldOn(Class<?> clazz, Object target, String fieldName, Object value) {
        try {
            Field field = ReflectUtils.findField(clazz, fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.set(target, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用对象的方法，从对象的类向上查找
     */
    public static Object invokeWithArgs(Object target, String methodName, Class<?>[] types, Object[] args) {
        // This calls getClass on the target, so the target must not be null; static methods go
        // through invokeMethodWithArgs.
        return invokeMethodWithArgs(target.getClass(), target, methodName, types, args);
    }

    /**
     * 调用指定类(或其父类)上声明的方法
     */
    public static Object invokeMethodWithArgs(Class<?> clazz, Object target, String methodName,
                                              Class<?>[] types, Object[] args) {
        for (Class<?> cls = clazz; cls != null; cls = cls.getSuperclass()) {
            try {
                // For example, addAssetPath on an AssetManager is looked up on AssetManager first,
                // and the search moves to a superclass only on NoSuchMethodException.
                Method method = cls.getDeclaredMethod(methodName, types);
                // setAccessible allows private and hidden methods to be called; a null target
                // works only for a static method.
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                // Any other failure, including an exception thrown inside the invoked method,
                // stops the search and returns null.
                e.printStackTrace();
                return null;
            }
        }
        // Reached after Object has been checked without a match.
        return null;
    }
}
