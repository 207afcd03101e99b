/*
 * Stores queued report strings in the queue_sdk and queue_app tables through one shared
 * SQLiteDatabase and reads them back as ReportDbEntity lists. openDB builds the ReportDbHelper and
 * keeps the writable database in the singleton. add, del, delFirst, query and queryByKV all run on
 * that handle, and closeDB releases it and clears the flag so openDB can reopen. add caps each
 * table by counting rows with queryTheCursor and evicting the lowest _id through delFirst.
 */
package com.valrorel.sdk.overseassdk.db.dbmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.entity.ReportDbEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton; openDB must succeed before any query, or database is null and
 * every call throws.
 */
public class ReportDbUtils {
    /**
     * These names must match the tables created in ReportDbHelper.onCreate.
     */
    private static String sdkTableName = "queue_sdk";
    private static String appTableName = "queue_app";
    /**
     * The limit checked by add, applied to each table on its own.
     */
    private static final int maxRowCount = 40000;
    private static final String empty = "";
    private static ReportDbUtils instance = new ReportDbUtils();
    /**
     * Null until openDB succeeds; every query method uses it directly.
     */
    private SQLiteDatabase database;
    private ReportDbHelper dbHelper;
    /**
     * Reset by closeDB, so the next openDB builds a new helper.
     */
    private boolean initialized = false;

    public static ReportDbUtils getInstance() {
        return instance;
    }

    /**
     * Opens the database once (and again after closeDB) and returns true on every later call; on
     * failure initialized stays false, so the next call tries again.
     */
    public boolean openDB(Context context) {
        try {
            if (!initialized) {
                dbHelper = new ReportDbHelper(context);
                // getWritableDatabase runs ReportDbHelper.onCreate the first time the file is
                // created.
                database = dbHelper.getWritableDatabase();
                initialized = true;
                return true;
            } else {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("ReportDbUtils init", e);
            return false;
        }
    }

    /**
     * Counts rows by running the full ordered select and reading the cursor size, and returns 0
     * when no cursor comes back; each add call runs this scan.
     */
    private int getCount(String tableName, boolean newestFirst) {
        int res = 0;

        Cursor cursor = queryTheCursor(tableName, newestFirst);
        if (cursor != null) {
            res = cursor.getCount();
            cursor.close();
        }

        return res;
    }

    /**
     * Newest first when newestFirst is true, oldest first when false. tableName is concatenated
     * into the SQL text.
     */
    public Cursor queryTheCursor(String tableName, boolean newestFirst) {
        String order = newestFirst ? "desc" : "asc";
        return database.rawQuery("SELECT * FROM " + tableName + " ORDER by _id " + order, null);
    }

    /**
     * Returns the new row id, or 0 when nothing was inserted. At 40000 rows the call drops the
     * oldest row to make room for this data.
     */
    public long add(String tableName, String data, String type) {
        long lastId = 0;
        // Worked case: a table holding 40000 rows fails this test, delFirst removes the smallest
        // _id leaving 39999, and the recursive call then passes and inserts, bringing the count
        // back to 40000.
        if (getCount(tableName, false) < maxRowCount) {//最大行数限制
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("data", data);
                contentValues.put("type", type);
                // insertOrThrow raises on failure instead of returning -1; the catch leaves lastId
                // at 0, which is what callers see for a failed insert.
                lastId = database.insertOrThrow(tableName, null, contentValues);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            delFirst(tableName);
            return add(tableName, data, type);
        }
        return lastId;
    }

    /**
     * 根据列表的id删除对应的数据
     *
     * @param logKey
     */
    public int del(String tableName, long logKey) {
        // Returns the number of rows removed: 1 for an existing _id, 0 when no row matches.
        String[] ids = {String.valueOf(logKey)};
        return database.delete(tableName, "_id=?", ids);
    }


    /**
     * Removes the row with the smallest _id, which under AUTOINCREMENT is the oldest inserted; on
     * an empty table moveToFirst is false and nothing is deleted.
     */
    public void delFirst(String tableName) {
        Cursor cursor = queryTheCursor(tableName, false);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {//删除列表第一个值
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            database.execSQL("DELETE FROM " + tableName + " WHERE _id = " + id);
        }
        cursor.close();
    }

    /**
     * Reads every row in the given order into new ReportDbEntity objects; an empty table yields an
     * empty list.
     */
    public List<ReportDbEntity> query(String tableName, boolean newestFirst) {
        List<ReportDbEntity> list = new ArrayList<>();
        Cursor cursor = queryTheCursor(tableName, newestFirst);
        while (cursor.moveToNext()) {
            ReportDbEntity reportDbEntity = new ReportDbEntity();
            reportDbEntity.id = cursor.getInt(cursor.getColumnIndex("_id"));
            reportDbEntity.data = cursor.getString(cursor.getColumnIndex("data"));
            reportDbEntity.type = cursor.getString(cursor.getColumnIndex("type"));
            list.add(reportDbEntity);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据条件查寻数据，输入key
     *
     * @param key
     * @param value
     * @param tableName
     * @return
     */
    public List<ReportDbEntity> queryByKV(String tableName, String key, String value) {
        List<ReportDbEntity> list = new ArrayList<>();
        Cursor cursor = null;
        // No key means no filter: all rows are returned oldest first, whereas the keyed branches
        // below return newest first.
        if (TextUtils.isEmpty(key)) {
            list = query(tableName, false);
            return list;
        }
        // Both "_id" and "id" select the _id column, but only when value parses as an int; for
        // example, key "id" with value "42" matches row 42.
        if ((key.equals("_id") || key.equals("id")) && isNumber(value)) {
            cursor = database.rawQuery("SELECT * FROM " + tableName
                    + " WHERE _id = " + value + " ORDER by _id desc", null);
        } else {
            // Here key is used as the column name and value is bound as a parameter;
            // String.valueOf turns a null value into the text "null".
            cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE "
                    + key + " = ? ORDER by _id desc", new String[]{String.valueOf(value)});
        }
        while (cursor.moveToNext()) {
            ReportDbEntity reportDbEntity = new ReportDbEntity();
            reportDbEntity.id = cursor.getInt(cursor.getColumnIndex("_id"));
            reportDbEntity.data = cursor.getString(cursor.getColumnIndex("data"));
            reportDbEntity.type = cursor.getString(cursor.getColumnIndex("type"));
            list.add(reportDbEntity);
        }
        cursor.close();
        return list;
    }

    /**
     * True only when str parses as a Java int: "42" and "-7" pass, while "4.2", "abc", null and
     * values beyond int range such as "3000000000" fail.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears initialized even if database was never opened, so a later openDB creates a new helper
     * and connection.
     */
    public void closeDB() {
        try {
            if (database != null) {
                database.close();
            }
            initialized = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
