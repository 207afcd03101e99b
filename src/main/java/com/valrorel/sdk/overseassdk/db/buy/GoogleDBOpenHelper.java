/*
 * Creates and opens the os_game_order.db SQLite file at version 1. The first time the file is
 * made, it builds a single order_info table of fifteen nullable VARCHAR columns. Because every
 * column has text affinity, the string values that GoogleDbUtil binds are stored as text.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoogleDBOpenHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "os_game_order.db";
    private static int DATABASE_VERSION = 1;
    
    public GoogleDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. An error in CREATE TABLE is printed,
     * not thrown, so the open still completes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("CREATE TABLE order_info( status VARCHAR(100) NULL, user_id varchar(100) NULL, " +
                       "order_id varchar(100) NULL, notify_url varchar(100) NULL, " +
                       "number VARCHAR(100) NULL, skuId VARCHAR(100) NULL, googleOrder VARCHAR(100) NULL, " +
                       "googleToken VARCHAR(100) NULL, packageName VARCHAR(100) NULL, " +
                       "money VARCHAR(100) NULL, currency VARCHAR(100) NULL, product_id VARCHAR(100) NULL, " +
                       "product_type VARCHAR(100) NULL, ext VARCHAR(200) NULL, time VARCHAR(100) NULL")
                       .append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so raising DATABASE_VERSION leaves order_info as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
