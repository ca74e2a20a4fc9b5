/*
 * Maps DownloadInfo objects to and from DOWNLOAD_TABLE rows through a create statement, a
 * ContentValues builder and a Cursor reader that must agree on column names. Adding a field means
 * changing all three and adding the column on upgrade.
 */
package com.solsabex.framework.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.database.BaseTable;

/**
 * 保存DownloadInfo的下载记录表
 */
public class DownloadTable extends BaseTable {

    public DownloadTable(SQLiteOpenHelper openHelper) {
        super("DOWNLOAD_TABLE", openHelper);
    }

    @Override
    public String createTableSql() {
        // IF NOT EXISTS makes a rerun from BaseTable.onUpgrade leave an existing table untouched;
        // the unique KEY makes a second row with the same key fail to insert.
        return "CREATE TABLE IF NOT EXISTS DOWNLOAD_TABLE(_id integer primary key"
                + ",KEY varchar unique,URL varchar,SAVE_PATH varchar,EXTRA varchar"
                + ",STATE integer,DOWNLOADED_SIZE integer,TOTAL_SIZE integer)";
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // Throws ClassCastException for anything but a DownloadInfo; _id is left out so SQLite
        // assigns it.
        DownloadInfo info = (DownloadInfo) obj;
        ContentValues values = new ContentValues();
        values.put("KEY", info.key);
        values.put("URL", info.url);
        values.put("SAVE_PATH", info.savePath);
        values.put("EXTRA", info.extra);
        values.put("STATE", info.state);
        values.put("DOWNLOADED_SIZE", info.downloadedSize);
        values.put("TOTAL_SIZE", info.totalSize);
        return values;
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        // getColumnIndexOrThrow throws on a missing column instead of returning -1.
        info.key = cursor.getString(cursor.getColumnIndexOrThrow("KEY"));
        info.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
        info.savePath = cursor.getString(cursor.getColumnIndexOrThrow("SAVE_PATH"));
        info.extra = cursor.getString(cursor.getColumnIndexOrThrow("EXTRA"));
        info.state = cursor.getInt(cursor.getColumnIndexOrThrow("STATE"));
        info.downloadedSize = cursor.getLong(cursor.getColumnIndexOrThrow("DOWNLOADED_SIZE"));
        info.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SIZE"));
        return info;
    }
}
