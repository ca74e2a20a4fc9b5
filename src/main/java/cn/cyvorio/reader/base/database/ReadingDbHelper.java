/*
 * Registers two tables for the "reading.db" database with the framework manager: a user table and
 * a service table. The service table gets its own upgrade step, and that step only re-runs the
 * table's create statement when the new version is 5 or higher.
 */
package cn.cyvorio.reader.base.database;

import android.database.sqlite.SQLiteDatabase;

import cn.cyvorio.reader.base.database.table.UserTable;

import com.solsabex.framework.database.DataBaseHelper;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.service.database.table.ServiceTable;

public class ReadingDbHelper extends DataBaseManager {

    /**
     * 构造函数。
     */
    public ReadingDbHelper() {
        super(BaseApp.getContext(), "reading.db",
                1, 0);
    }

    @Override
    public void registerTables(DataBaseHelper dbHelper) {
        addTable(UserTable.class, new UserTable(dbHelper));
        addTable(ServiceTable.class,
                new ServiceTable(dbHelper) {
                    @Override
                    public void onUpgrade(SQLiteDatabase db,
                                          int oldVersion, int newVersion) {
                        // There is no super call, so the service table's inherited upgrade logic
                        // does not run here. Below version 5 this upgrade does nothing.
                        if (newVersion >= 5) {
                            db.execSQL(createTableSql());
                        }
                    }
                }
        );

    }

}
