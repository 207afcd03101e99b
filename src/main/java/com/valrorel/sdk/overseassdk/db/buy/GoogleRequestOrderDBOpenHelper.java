/*
 * Creates and opens os_request_order.db at version 1. On first creation it builds an order_info
 * table with ten nullable text columns for the rows kept by GoogleRequestOrderPersonService. The
 * table shares its name with the one in os_game_order.db but not its columns.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GoogleRequestOrderDBOpenHelper extends SQLiteOpenHelper {


    private static String DATABASE_NAME = "os_request_order.db";
    private static int DATABASE_VERSION = 1;
    
    public GoogleRequestOrderDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called only when the file is new. Errors are printed and do not stop the open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("CREATE TABLE order_info( status VARCHAR(100) NULL, user_id varchar(100) NULL, " +
                       "sku_id varchar(100) NULL, flow_order_id varchar(100) NULL, notify_url varchar(100) NULL," +
                       "money varchar(100) NULL," +
                       "currency varchar(100) NULL," +
                       "product_id varchar(100) NULL," +
                       "ext varchar(100) NULL," +
                       "time VARCHAR(100) NULL")
                       .append("").append(")");
            db.execSQL(sql.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty, so opening with a higher version keeps the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
