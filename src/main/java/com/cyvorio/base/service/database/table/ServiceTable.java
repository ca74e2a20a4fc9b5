/*
 * Table mapping for SERVICE_TABLE, where each row is a NAME and VALUE pair, stored and returned as
 * ContentValues without any conversion beyond copying cursor columns.
 */
package com.cyvorio.base.service.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.solsabex.framework.database.BaseTable;
import com.solsabex.framework.database.DataBaseHelper;

/**
 * 服务数据表：按名称保存各服务的数据，条目为ContentValues（NAME、VALUE）
 */
public class ServiceTable extends BaseTable {

    public ServiceTable(DataBaseHelper dbHelper) {
        super("SERVICE_TABLE", dbHelper);
    }

    @Override
    public String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS SERVICE_TABLE(_id integer primary key, NAME varchar, VALUE varchar)";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // The object must already be a ContentValues; anything else throws ClassCastException.
        return (ContentValues) obj;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Copies every column of the cursor's current row, including _id, so callers read NAME and
        // VALUE by column name.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }
}
