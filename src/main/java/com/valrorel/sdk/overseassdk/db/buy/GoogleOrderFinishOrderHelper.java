/*
 * Creates and opens g_order_finish.db at version 1 with a single order_finish table. The table has
 * two nullable text columns, order_sn and type, and is read and written by GoogleOrderFinishUtil.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoogleOrderFinishOrderHelper extends SQLiteOpenHelper {


    private static String DATABASE_NAME = "g_order_finish.db";
    private static int DATABASE_VERSION = 1;

    public GoogleOrderFinishOrderHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file is first created. An error is printed and the open continues.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("CREATE TABLE order_finish( order_sn VARCHAR(100) NULL, type varchar(100) NULL ")
                    .append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so a higher version leaves order_finish unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
