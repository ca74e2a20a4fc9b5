/*
 * SQLiteOpenHelper that passes its create and upgrade callbacks to each registered table in
 * registration order. Tables must be added before the database is first opened, because that is
 * when the framework runs these callbacks.
 */
package com.solsabex.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库打开帮助类，建库和升级时交给已注册的各表处理
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    private List<BaseTable> mTables = new ArrayList<BaseTable>();

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * 注册数据表
     *
     * @param table 数据表
     */
    public void addTable(BaseTable table) {
        mTables.add(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseTable table : mTables) {
            table.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseTable table : mTables) {
            table.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
