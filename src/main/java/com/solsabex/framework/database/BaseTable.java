/*
 * Generic SQLite table wrapper: subclasses supply the create statement and the mapping between row
 * objects and ContentValues or Cursor rows, and the base class runs insert, update, delete and
 * query against the named table through the shared open helper. onCreate and onUpgrade work on the
 * database handed to them by the helper's lifecycle callbacks, while the data methods open the
 * database themselves.
 */
package com.solsabex.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据表基类：子类给出建表语句和条目与ContentValues、Cursor之间的转换
 */
public abstract class BaseTable {
    protected String mTableName;
    protected SQLiteOpenHelper mOpenHelper;

    public BaseTable(String tableName, SQLiteOpenHelper openHelper) {
        mTableName = tableName;
        mOpenHelper = openHelper;
    }

    public abstract String createTableSql();

    public abstract ContentValues toContentValues(Object obj);

    public abstract Object fromCursor(Cursor cursor);

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    /**
     * 默认升级时补建不存在的表
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the create statement, so it only adds a missing table when that statement uses IF
        // NOT EXISTS; columns of an existing table are not changed, and new ones need addColumn.
        db.execSQL(createTableSql());
    }

    /**
     * Builds the ALTER statement by plain concatenation, so column and type must already be valid
     * SQL fragments; call it from onUpgrade with the db passed there.
     */
    public void addColumn(SQLiteDatabase db, String column, String type) {
        db.execSQL("ALTER TABLE " + mTableName + " ADD COLUMN " + column + " " + type);
    }

    /**
     * Returns the new row id, or -1 as SQLiteDatabase.insert does when the row cannot be inserted,
     * for example on a unique-key clash.
     */
    public long insert(Object obj) {
        return mOpenHelper.getWritableDatabase().insert(mTableName, null, toContentValues(obj));
    }

    public int update(ContentValues values, String where, String[] args) {
        return mOpenHelper.getWritableDatabase().update(mTableName, values, where, args);
    }

    public int delete(String where, String[] args) {
        return mOpenHelper.getWritableDatabase().delete(mTableName, where, args);
    }

    public List<Object> query(String where, String[] args) {
        List<Object> items = new ArrayList<Object>();
        // Selects all columns; a null where returns every row.
        Cursor cursor = mOpenHelper.getReadableDatabase().query(mTableName, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                items.add(fromCursor(cursor));
            }
        } finally {
            // The finally block closes the cursor even if fromCursor throws.
            cursor.close();
        }
        return items;
    }
}
