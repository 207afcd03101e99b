/*
 * Records pairs of order_sn and type in g_order_finish.db and looks them up again. One shared
 * instance opens the database in init and keeps it in a field. addGoogleOrderEntity, update and
 * selectIsFinishOrder all use that field, so init must have returned true first. Each of these
 * methods catches and prints its errors instead of throwing, so a failed write leaves no trace
 * beyond the printed stack.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.entity.GoogleOrderFinishEntity;

import java.util.ArrayList;
import java.util.List;

public class GoogleOrderFinishUtil {

    /**
     * Created with the class; getInstance hands this object to every caller, so all of them share
     * the one open database.
     */
    private static GoogleOrderFinishUtil INSTANCE = new GoogleOrderFinishUtil();
    private static final String TAG = "[GoogleOrderFinishUtil]";
    private GoogleOrderFinishOrderHelper dbHelper;
    private SQLiteDatabase database;
    private boolean initialized;

    public static GoogleOrderFinishUtil getInstance() {
        return INSTANCE;
    }

    private static final String TABLE_NAME = "order_finish";

    /**
     * Opens the database on the first successful call and returns true from then on. If opening
     * fails, the flag is reset to false and false is returned, so a later call tries again.
     */
    public boolean init(Context context) {
        if (!initialized) {
            try {
                dbHelper = new GoogleOrderFinishOrderHelper(context);
                database = dbHelper.getWritableDatabase();
                initialized = true;
            } catch (Throwable e) {
                initialized = false;
                e.printStackTrace();
                return false;
            }
        }
        return initialized;
    }

    /**
     * Appends a row on every call without checking for an existing pair, so the same order_sn and
     * type can be stored more than once. Both values pass through String.valueOf, so null becomes
     * the text "null".
     */
    public void addGoogleOrderEntity(String order_sn, String type) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("insert into ")
                    .append(TABLE_NAME)
                    .append("(order_sn, type) ")
                    .append("values(")
                    .append("?")
                    .append(",")
                    .append("?")
                    .append(")");
            database.execSQL(sql.toString(), new Object[]{String.valueOf(order_sn), String.valueOf(type)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null whereKey updates the column in every row. key and whereKey go into the
     * SQL as column names.
     */
    public void update(String key, String value, String whereKey, String whereValue) {
        try {
            if (TextUtils.isEmpty(whereKey)) {
                StringBuffer sql;
                sql = new StringBuffer();
                sql.append("update ")
                        .append(TABLE_NAME)
                        .append(" set ")
                        .append(key)
                        .append("=")
                        .append("?");
                // Without a where column, only value is bound, and the SET applies to every row.
                database.execSQL(sql.toString(), new Object[]{String.valueOf(value)});
                return;
            }
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("update ")
                    .append(TABLE_NAME)
                    .append(" set ")
                    .append(key)
                    .append("=")
                    .append("?")
                    .append(" where ")
                    .append(whereKey)
                    .append("=")
                    .append("?");
            // value fills the first placeholder and whereValue the second.
            database.execSQL(sql.toString(), new Object[]{String.valueOf(value), String.valueOf(whereValue)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns one entity per row that matches both order_sn and type, so an empty list means
     * either no such pair was stored or the query failed. Both arguments are bound as strings,
     * matching the form addGoogleOrderEntity stores them in. A pair stored twice comes back as two
     * entities.
     */
    public List<GoogleOrderFinishEntity> selectIsFinishOrder(String order_sn, String type) {
        List<GoogleOrderFinishEntity> list = new ArrayList<>();
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("select ")
                    .append("*")
                    .append(" from ")
                    .append(TABLE_NAME)
                    .append(" WHERE order_sn = ")
                    .append("?")
                    .append(" and type = ")
                    .append("?");

            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(order_sn), String.valueOf(type)});
            while (cursor.moveToNext()) {
                GoogleOrderFinishEntity googleOrderFinishEntity = new GoogleOrderFinishEntity();
                googleOrderFinishEntity.order_sn = cursor.getString(cursor.getColumnIndex("order_sn"));
                googleOrderFinishEntity.type = cursor.getString(cursor.getColumnIndex("type"));
                list.add(googleOrderFinishEntity);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Holds two type codes as private strings, reachable only from code inside
     * GoogleOrderFinishUtil.
     */
    public static class Type
    {
        private static String TYPE_0 = "0";
        private static String TYPE_1 = "1";
    }
}
