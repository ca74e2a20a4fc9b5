/*
 * Owns the download database and its single table, wrapping DownloadTable with typed operations
 * keyed by task key. State 6 separates pending from completed records in the list queries, and
 * each update method writes only the columns it names.
 */
package com.solsabex.framework.download.db;

import android.content.ContentValues;

import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录库（download.db），按任务key保存下载状态和进度
 */
public class DownloadStore extends DataBaseManager {

    public DownloadStore() {
        // Takes its context from BaseApp.getContext(); with version 1, table onUpgrade hooks do
        // not run until the version is raised.
        super(BaseApp.getContext(), "download.db", 1, 0);
    }

    @Override
    public void registerTables(DataBaseHelper dbHelper) {
        addTable(DownloadTable.class, new DownloadTable(dbHelper));
    }

    /**
     * 未完成的下载记录
     */
    public List<DownloadInfo> listPending() {
        // The literal 6 is bound as text, but STATE's integer affinity makes SQLite compare it as
        // a number.
        return query("STATE<>?", new String[]{"6"});
    }

    /**
     * 已完成的下载记录
     */
    public List<DownloadInfo> listCompleted() {
        return query("STATE=?", new String[]{"6"});
    }

    public DownloadInfo find(String key) {
        List<DownloadInfo> infos = query("KEY=?", new String[]{key});
        // KEY is unique in the table, so at most one row matches; null means no record.
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * KEY is unique, so an existing key must be deleted or updated instead, and the insert result
     * is not returned.
     */
    public void insert(DownloadInfo info) {
        getTable(DownloadTable.class).insert(info);
    }

    public void delete(String key) {
        getTable(DownloadTable.class).delete("KEY=?", new String[]{key});
    }

    public void updateState(String key, int state) {
        ContentValues values = new ContentValues();
        values.put("STATE", state);
        getTable(DownloadTable.class).update(values, "KEY=?", new String[]{key});
    }

    /**
     * Writes both size columns in one UPDATE; nothing changes when no row has this key.
     */
    public void updateProgress(String key, long downloadedSize, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("DOWNLOADED_SIZE", downloadedSize);
        values.put("TOTAL_SIZE", totalSize);
        getTable(DownloadTable.class).update(values, "KEY=?", new String[]{key});
    }

    /**
     * Casts each generic row back to DownloadInfo, which holds because DownloadTable.fromCursor
     * builds that type.
     */
    private List<DownloadInfo> query(String where, String[] args) {
        List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
        for (Object item : getTable(DownloadTable.class).query(where, args)) {
            infos.add((DownloadInfo) item);
        }
        return infos;
    }
}
