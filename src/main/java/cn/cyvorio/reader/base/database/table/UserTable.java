/*
 * Maps UserItem objects to rows of HOME_USER_TABLE and back. createTableSql defines the schema.
 * The framework hooks toContentValues and fromCursor cast their argument and delegate to the two
 * mapping helpers. onUpgrade runs the base upgrade first, then adds GRADE for databases older than
 * version 4. The table name and the column names must match across the create statement and both
 * mappers.
 */
package cn.cyvorio.reader.base.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.cyvorio.reader.base.database.model.UserItem;

import com.solsabex.framework.database.BaseTable;

public class UserTable extends BaseTable {

    /**
     * 构造函数。
     *
     * @param openHelper SQLiteOpenHelper 对象。
     */
    public UserTable(SQLiteOpenHelper openHelper) {
        // This name must equal the one in createTableSql, or the base class and the schema would
        // refer to different tables.
        super("HOME_USER_TABLE", openHelper);
    }

    @Override
    public String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS HOME_USER_TABLE");
        // In SQLite an integer primary key aliases the rowid, so it is filled on insert; neither
        // mapper reads or writes _id.
        builder.append("(_id integer primary key ");
        builder.append(",USERID varchar");
        builder.append(",LOGINNAME varchar");
        builder.append(",STUDENTID varchar");
        builder.append(",INTEGRAL integer");
        builder.append(",TOKEN varchar");
        builder.append(",USERNAME varchar");
        builder.append(",SCHOOL varchar");
        builder.append(",HEADPHOTO varchar");
        builder.append(",PASSWORD varchar");
        builder.append(",BIRTHDAY varchar");
        builder.append(",SEX varchar");
        // Because of IF NOT EXISTS, an existing table keeps its old columns. That is why onUpgrade
        // must add GRADE separately for older databases.
        builder.append(",GRADE integer");
        builder.append(")");
        return builder.toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        // Example: an upgrade from version 3 adds GRADE as integer; one from version 4 or later
        // skips it, since the column already exists.
        if (oldVersion < 4) {
            addColumn(db, "GRADE", "integer");
        }
    }

    /**
     * Writes all twelve data columns. Null strings go in as null, and unset ints go in as 0.
     */
    public ContentValues userToContentValues(UserItem msgItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("USERID", msgItem.userId);
        contentValues.put("STUDENTID", msgItem.studentId);
        contentValues.put("LOGINNAME", msgItem.loginName);
        contentValues.put("USERNAME", msgItem.userName);
        contentValues.put("SCHOOL", msgItem.school);
        contentValues.put("PASSWORD", msgItem.password);
        contentValues.put("TOKEN", msgItem.token);
        contentValues.put("HEADPHOTO", msgItem.headPhoto);
        contentValues.put("BIRTHDAY", msgItem.birthday);
        contentValues.put("SEX", msgItem.sex);
        contentValues.put("INTEGRAL", msgItem.integral);
        contentValues.put("GRADE", msgItem.grade);
        return contentValues;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must have moved the cursor
     * there first. getColumnIndexOrThrow throws IllegalArgumentException for a missing column.
     * PASSWORD is not read, so a loaded item's password stays null even though userToContentValues
     * writes it.
     */
    public UserItem cursorToUser(Cursor cursor) {
        UserItem item = new UserItem();
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("USERID"));
        String studentId = cursor.getString(cursor.getColumnIndexOrThrow("STUDENTID"));
        String userName = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
        String loginName = cursor.getString(cursor.getColumnIndexOrThrow("LOGINNAME"));
        String school = cursor.getString(cursor.getColumnIndexOrThrow("SCHOOL"));
        String token = cursor.getString(cursor.getColumnIndexOrThrow("TOKEN"));
        String headPhoto = cursor.getString(cursor.getColumnIndexOrThrow("HEADPHOTO"));
        // Unlike the other reads, this uses getColumnIndex, which returns -1 for a missing column
        // instead of throwing.
        String birthday = cursor.getString(cursor.getColumnIndex("BIRTHDAY"));
        String sex = cursor.getString(cursor.getColumnIndexOrThrow("SEX"));
        int integral = cursor.getInt(cursor.getColumnIndexOrThrow("INTEGRAL"));
        int grade = cursor.getInt(cursor.getColumnIndexOrThrow("GRADE"));

        item.userId = userId;
        item.studentId = studentId;
        item.loginName = loginName;
        item.userName = userName;
        item.school = school;
        item.token = token;
        item.headPhoto = headPhoto;
        item.birthday = birthday;
        item.sex = sex;
        item.integral = integral;
        item.grade = grade;
        return item;
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // Throws ClassCastException if obj is not a UserItem.
        return userToContentValues((UserItem) obj);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToUser(cursor);
    }

}
