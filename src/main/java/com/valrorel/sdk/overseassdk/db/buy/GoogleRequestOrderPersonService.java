/*
 * Stores and reads rows in the order_info table of os_request_order.db through one shared
 * instance. Unlike the other stores here, init only builds the helper. Each method asks the helper
 * for the writable database, which SQLiteOpenHelper opens on first use and then reuses, so the
 * file is created lazily. init must still run first, because dbHelper is null before it. Values
 * are bound as strings, errors are caught and printed, and the queries return lists of maps keyed
 * by column name.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
google请求服务表
 */
public class GoogleRequestOrderPersonService {

    /**
     * Created with the class; getInstance returns it to every caller, so all of them share one
     * helper.
     */
    private static GoogleRequestOrderPersonService INSTANCE = new GoogleRequestOrderPersonService();
    private static String TABLE_NAME = "order_info";
    private GoogleRequestOrderDBOpenHelper dbHelper;
    private  boolean initialized;

    public static GoogleRequestOrderPersonService getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true once the helper exists. Building a SQLiteOpenHelper does not open the file, so
     * a broken database only shows up on the first read or write.
     */
    public   boolean init(Context context) {
        if (!initialized) {
            try {
                dbHelper = new GoogleRequestOrderDBOpenHelper(context);
                initialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }

        }
        return true;
    }


    /**
     * Inserts one row, storing googleOrderId in flow_order_id and skuId in sku_id. Every value
     * goes through String.valueOf, so null becomes the text "null" and status and time are stored
     * as text. No existing row is checked, so repeated calls add duplicates.
     */
    public  void save(int status, String user_id, String skuId, String googleOrderId, String notify_url, String money, String currency, String product_id, String ext, long time) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("insert into ")
               .append(TABLE_NAME)
               .append("(status, user_id, sku_id, flow_order_id,notify_url,money, currency,product_id, ext,time) ")
               .append("values(?,?,?,?,?,?,?,?,?,?)");
            dbHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{
                    String.valueOf(status),
                    String.valueOf(user_id),
                    String.valueOf(skuId),
                    String.valueOf(googleOrderId),
                    String.valueOf(notify_url),
                    String.valueOf(money),
                    String.valueOf(currency),
                    String.valueOf(product_id),
                    String.valueOf(ext),
                    String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes the rows whose flow_order_id (the googleOrderId given to save) matches.
     */
    public  void delete(String flow_order_id) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("delete from ")
               .append(TABLE_NAME)
               .append(" where flow_order_id = ")
               .append("?");
            // flow_order_id is bound as a string; null matches rows saved with the text "null".
            dbHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{String.valueOf(flow_order_id)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the rows of one user whose time is at or before the given time, leaving later rows
     * and other users' rows untouched. Both values are bound as strings, the same form save writes
     * them in.
     */
    public  void multiConditionalDeleteOrder(String user_id, long time) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("delete from ")
               .append(TABLE_NAME)
               .append(" where user_id = ")
               .append("?")
                    .append(" and time <= ")
               .append("?");
            dbHelper.getWritableDatabase().execSQL(sql.toString(), new Object[]{String.valueOf(user_id), String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null whereKey updates every row; key and whereKey are pasted in as column
     * names.
     */
    public void update(String key,String value,String whereKey,String whereValue) {
        try {
            // Fetched once before the branch, so both update forms run on the same handle.
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            if (TextUtils.isEmpty(whereKey)) {
                StringBuffer sql;
                sql = new StringBuffer();
                sql.append("update ")
                   .append(TABLE_NAME)
                   .append(" set ")
                   .append(key)
                   .append("=")
                   .append("?")
                ;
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
               .append("?")
            ;
            // value binds to SET and whereValue to WHERE, in that order.
            database.execSQL(sql.toString(), new Object[]{String.valueOf(value), String.valueOf(whereValue)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the rows of table_name that match both sku_id and user_id, newest time first. The
     * maps carry no sku_id key, so the sku is known only from the argument passed in.
     */
    public  List<Map<String,Object>> checkInfoToLastLoseOrder(String table_name,String skuId, int statusId,String user_id) {
        List<Map<String,Object>> list = new ArrayList<>();
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("select ")
               .append("*")
               .append(" from ")
               .append(table_name)
               .append(" WHERE sku_id = ")
               .append("?")
               .append(" and user_id = ")
               .append("?")
               .append(" ORDER by time desc")
            ;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            Cursor cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(skuId), String.valueOf(user_id)});
            while (cursor.moveToNext()) {
                Map<String,Object> map = new HashMap<>();
                // status and time are stored as text; getInt and getLong convert them, so the map
                // holds Integer and Long for those keys.
                int row_status = cursor.getInt(cursor.getColumnIndex("status"));
                String row_user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String row_flow_order_id = cursor.getString(cursor.getColumnIndex("flow_order_id"));
                String row_notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                String row_money = cursor.getString(cursor.getColumnIndex("money"));
                String row_currency = cursor.getString(cursor.getColumnIndex("currency"));
                String row_product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String row_ext = cursor.getString(cursor.getColumnIndex("ext"));
                long row_time = cursor.getLong(cursor.getColumnIndex("time"));
                map.put("status",row_status);
                map.put("user_id",row_user_id);
                map.put("flow_order_id",row_flow_order_id);
                map.put("notify_url",row_notify_url);
                map.put("money",row_money);
                map.put("currency",row_currency);
                map.put("product_id",row_product_id);
                map.put("ext",row_ext);
                map.put("time",row_time);
                list.add(map);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Rows read before an error are still returned, so a partial list is possible.
        return list;
    }



    /**
     * With empty whereKey, returns all rows of table_name by newest rowid; otherwise whereKey
     * names the column matched against whereValue.
     */
    public  List<Map<String,Object>> checkInfo(String table_name, String whereKey, String whereValue) {
        List<Map<String,Object>> list = new ArrayList<>();
        try {
            StringBuffer sql;
            Cursor cursor;
            sql = new StringBuffer();
            sql.append("select ")
               .append("*")
               .append(" from ")
               .append(table_name)

               .append(" ORDER by ")
               .append("rowid desc")
                    ;
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // This unfiltered query supplies the result only when whereKey is empty.
            cursor = database.rawQuery(sql.toString(), null);
            if (!TextUtils.isEmpty(whereKey)) {
                StringBuffer sql2;
                sql2 = new StringBuffer();
                sql2.append("select ")
                   .append("*")
                   .append(" from ")
                   .append(table_name)

                   .append(" WHERE ")
                   .append(whereKey)
                   .append(" = ")
                   .append("?")
                        ;
                // Replaces the first cursor, which is closed unread.
                cursor.close();
                // whereValue is bound as a string, and this filtered query has no ORDER BY.
                cursor = database.rawQuery(sql2.toString(), new String[]{String.valueOf(whereValue)});
            }
            // table_name must carry the nine columns read below. If one is missing, getColumnIndex
            // gives -1, the read throws, and only the rows read so far are returned.
            while (cursor.moveToNext()) {
                Map<String,Object> map = new HashMap<>();
                int row_status = cursor.getInt(cursor.getColumnIndex("status"));
                String row_user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String row_flow_order_id = cursor.getString(cursor.getColumnIndex("flow_order_id"));
                String row_notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                String row_money = cursor.getString(cursor.getColumnIndex("money"));
                String row_currency = cursor.getString(cursor.getColumnIndex("currency"));
                String row_product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String row_ext = cursor.getString(cursor.getColumnIndex("ext"));
                long row_time = cursor.getLong(cursor.getColumnIndex("time"));
                map.put("status",row_status);
                map.put("user_id",row_user_id);
                map.put("flow_order_id",row_flow_order_id);
                map.put("notify_url",row_notify_url);
                map.put("money",row_money);
                map.put("currency",row_currency);
                map.put("product_id",row_product_id);
                map.put("ext",row_ext);
                map.put("time",row_time);
                list.add(map);
            }
            cursor.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Two private ints, reachable only from code inside GoogleRequestOrderPersonService.
     */
    public static class Key
    {
        private static int VALUE_ONE = 1;
        private static int VALUE_ZERO = 0;
    }
}
