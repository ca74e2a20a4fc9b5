/*
 * Base for one database: the constructor creates the helper and immediately lets the subclass
 * register its tables, each stored under a class key for lookup and in the helper for create and
 * upgrade.
 */
package com.solsabex.framework.database;

import android.content.Context;

import java.util.HashMap;

/**
 * 数据库管理基类：打开指定数据库，由子类在registerTables中注册数据表
 */
public abstract class DataBaseManager {
    private DataBaseHelper mDbHelper;
    private HashMap<Class<?>, BaseTable> mTables = new HashMap<Class<?>, BaseTable>();

    /**
     * 构造函数。
     *
     * @param context 上下文
     * @param name    数据库文件名
     * @param version 数据库版本
     * @param mode    保留参数
     */
    public DataBaseManager(Context context, String name, int version, int mode) {
        mDbHelper = new DataBaseHelper(context, name, version);
        // registerTables runs inside this constructor, before subclass field initializers have
        // run, so implementations should only call addTable.
        registerTables(mDbHelper);
    }

    /**
     * 注册数据库中的数据表
     *
     * @param dbHelper 数据库打开帮助类
     */
    public abstract void registerTables(DataBaseHelper dbHelper);

    public void addTable(Class<?> cls, BaseTable table) {
        mTables.put(cls, table);
        mDbHelper.addTable(table);
    }

    public <T extends BaseTable> T getTable(Class<T> cls) {
        // Returns null when nothing was registered under cls; cast throws if the stored table is
        // of another type.
        return cls.cast(mTables.get(cls));
    }
}
