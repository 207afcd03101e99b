/*
 * Creates the SQLite file behind the report queues: two tables, queue_sdk and queue_app, with the
 * same schema of an autoincrement _id plus data and type text columns. ReportDbUtils opens the
 * file through this helper and addresses the tables by name.
 */
package com.valrorel.sdk.overseassdk.db.dbmodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReportDbHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs only when the file does not exist yet; with version 1 and an empty onUpgrade,
     * existing files keep the schema they were created with.
     */
    private static int databaseVersion = 1;
    private static String databaseName = "datareport.db";

    public ReportDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            //sdk数据库表
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_sdk("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "data VARCHAR(1000), "
                    + "type VARCHAR(100)"
                    + ")");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A separate try block, so a failure creating queue_sdk still lets queue_app be created.
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS queue_app("
                    + " _id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + "data VARCHAR(1000), "
                    + "type VARCHAR(100)"
                    + ")");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
