/*
 * Keeps purchase rows in the order_info table of os_game_order.db through one shared instance.
 * init opens a writable database once and keeps it in a field. save, delete, deleteToken, update
 * and both queries all use that field, so init must have succeeded before any of them can work.
 * Each database method catches Throwable and prints it, so a failure shows up only as a missing
 * row or a short or empty list. The two queries turn each row into a map keyed by column name.
 */
package com.valrorel.sdk.overseassdk.db.buy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.commom.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
google的补单数据
 */
public class GoogleDbUtil {

    /**
     * Created eagerly with the class. getInstance returns this same object to every caller, so the
     * open database and the initialized flag are shared program-wide.
     */
    private static GoogleDbUtil INSTANCE = new GoogleDbUtil();
    private static String TABLE_NAME = "order_info";
    /**
     * dbHelper, database and initialized are set together by init; database stays null until init
     * succeeds.
     */
    private GoogleDBOpenHelper dbHelper;
    private SQLiteDatabase database;
    private  boolean initialized;
     private String TAG = "[GoogleDbUtil]";

    public static GoogleDbUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true once the database is open, and a later call after success does nothing and
     * still returns true. If opening throws, the flag stays false, the error is logged and false
     * is returned, so the next call tries again from scratch.
     */
    public   boolean init(Context context) {
        if (!initialized) {
            try {
                dbHelper = new GoogleDBOpenHelper(context);
                database = dbHelper.getWritableDatabase();
                initialized = true;
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e(TAG+"ReportDbUtils init", e);
                return false;
            }

        }
        return true;
    }


    /**
     * Inserts one row, binding the fifteen values in the same order as the column list. Each value
     * goes through String.valueOf, so a null argument is stored as the text "null" rather than SQL
     * NULL, and status 1 is stored as "1". No existing row with the same order_id is checked, so
     * repeated calls add duplicate rows.
     */
    public  void save(int status,String user_id,String order_id,String notify_url, int number, String skuId, String googleOrder, String googleToken, String packageName, String money, String currency, String product_id, String product_type, String ext, long time) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("insert into ")
               .append(TABLE_NAME)
               .append("(status,user_id,order_id,notify_url,number,skuId,googleOrder,googleToken,packageName,money,currency,product_id,product_type,ext,time) ")
               .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            database.execSQL(sql.toString(), new Object[]{
                    String.valueOf(status),
                    String.valueOf(user_id),
                    String.valueOf(order_id),
                    String.valueOf(notify_url),
                    String.valueOf(number),
                    String.valueOf(skuId),
                    String.valueOf(googleOrder),
                    String.valueOf(googleToken),
                    String.valueOf(packageName),
                    String.valueOf(money),
                    String.valueOf(currency),
                    String.valueOf(product_id),
                    String.valueOf(product_type),
                    String.valueOf(ext),
                    String.valueOf(time)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every row whose order_id equals the given value. With a null argument the bound
     * value is the text "null", which matches rows that save stored with a null order_id.
     */
    public  void delete(String order_id) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("delete from ")
               .append(TABLE_NAME)
               .append(" where order_id = ")
               .append("?");
            database.execSQL(sql.toString(), new Object[]{String.valueOf(order_id)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Works like delete but matches on googleToken, so all rows sharing that token are removed in
     * one statement.
     */
    public  void deleteToken(String googleToken) {
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("delete from ")
               .append(TABLE_NAME)
               .append(" where googleToken = ")
               .append("?");
            database.execSQL(sql.toString(), new Object[]{String.valueOf(googleToken)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null whereKey updates the given column in every row of the table. key and
     * whereKey are pasted into the SQL as column names, so they must be real column names of
     * order_info.
     */
    public void update(String key,String value,String whereKey,String whereValue) {
        try {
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
                // Only value is bound here because the statement has no WHERE placeholder.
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
            // value binds to the SET placeholder and whereValue to the WHERE placeholder, in that
            // order.
            database.execSQL(sql.toString(), new Object[]{String.valueOf(value), String.valueOf(whereValue)});
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the rows of table_name whose notify_url is the empty string and whose status equals
     * the given number, newest time first. status is stored as text, but SQLite applies the
     * column's text affinity to the integer literal, so status 1 matches a stored "1". A row saved
     * with a null notify_url holds the text "null" and is not returned.
     */
    public  List<Map<String,Object>> checkUnfinishedList(String table_name, int status) {
        List<Map<String,Object>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("select ")
               .append("*")
               .append(" from ")
               .append(table_name)
               .append(" WHERE notify_url = ")
               .append("'")
               .append("")
               .append("'")
               .append(" and status = ")
               .append(status)
               .append(" ORDER by time desc")
            ;
            // The cursor is read to its end here and closed below; the map keys match the column
            // names of order_info.
            cursor = database.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                Map<String,Object> map = new HashMap<>();
                // getInt and getLong convert the stored text of status, number and time back into
                // numbers. The map therefore holds Integer for status and number, Long for time,
                // and String for every other key.
                int row_status = cursor.getInt(cursor.getColumnIndex("status"));
                String row_user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String row_order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String row_notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                int row_number = cursor.getInt(cursor.getColumnIndex("number"));
                String row_skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String row_googleOrder = cursor.getString(cursor.getColumnIndex("googleOrder"));
                String row_googleToken = cursor.getString(cursor.getColumnIndex("googleToken"));
                String row_packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String row_money = cursor.getString(cursor.getColumnIndex("money"));
                String row_currency = cursor.getString(cursor.getColumnIndex("currency"));
                String row_product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String row_product_type = cursor.getString(cursor.getColumnIndex("product_type"));
                String row_ext = cursor.getString(cursor.getColumnIndex("ext"));
                long row_time = cursor.getLong(cursor.getColumnIndex("time"));
                map.put("status",row_status);
                map.put("user_id",row_user_id);
                map.put("order_id",row_order_id);
                map.put("notify_url",row_notify_url);
                map.put("number",row_number);
                map.put("skuId",row_skuId);
                map.put("googleOrder",row_googleOrder);
                map.put("googleToken",row_googleToken);
                map.put("packageName",row_packageName);
                map.put("money",row_money);
                map.put("currency",row_currency);
                map.put("product_id",row_product_id);
                map.put("product_type",row_product_type);
                map.put("ext",row_ext);
                map.put("time",row_time);
                list.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }



    /**
     * With empty whereKey, returns every row of table_name, newest insert first by rowid.
     * Otherwise whereKey is taken as a column name and whereValue as the value to match.
     */
    public  List<Map<String,Object>> checkInfo(String table_name, String whereKey, String whereValue) {
        List<Map<String,Object>> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuffer sql;
            sql = new StringBuffer();
            sql.append("select ")
               .append("*")
               .append(" from ")
               .append(table_name)

               .append(" ORDER by ")
               .append("rowid desc")
                    ;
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
                // This second query replaces the first cursor, which is closed unread.
                cursor.close();
                // whereValue is bound as a string to match the text that save writes. This
                // filtered query has no ORDER BY, so its rows come in whatever order SQLite
                // returns them.
                cursor = database.rawQuery(sql2.toString(), new String[]{String.valueOf(whereValue)});
            }
            // table_name must have all fifteen of order_info's columns. If one is missing,
            // getColumnIndex gives -1 and the read throws, so only the rows read so far are
            // returned.
            while (cursor.moveToNext()) {
                Map<String,Object> map = new HashMap<>();
                int row_status = cursor.getInt(cursor.getColumnIndex("status"));
                String row_user_id = cursor.getString(cursor.getColumnIndex("user_id"));
                String row_order_id = cursor.getString(cursor.getColumnIndex("order_id"));
                String row_notify_url = cursor.getString(cursor.getColumnIndex("notify_url"));
                int row_number = cursor.getInt(cursor.getColumnIndex("number"));
                String row_skuId = cursor.getString(cursor.getColumnIndex("skuId"));
                String row_googleOrder = cursor.getString(cursor.getColumnIndex("googleOrder"));
                String row_googleToken = cursor.getString(cursor.getColumnIndex("googleToken"));
                String row_packageName = cursor.getString(cursor.getColumnIndex("packageName"));
                String row_money = cursor.getString(cursor.getColumnIndex("money"));
                String row_currency = cursor.getString(cursor.getColumnIndex("currency"));
                String row_product_id = cursor.getString(cursor.getColumnIndex("product_id"));
                String row_product_type = cursor.getString(cursor.getColumnIndex("product_type"));
                String row_ext = cursor.getString(cursor.getColumnIndex("ext"));
                long row_time = cursor.getLong(cursor.getColumnIndex("time"));
                map.put("status",row_status);
                map.put("user_id",row_user_id);
                map.put("order_id",row_order_id);
                map.put("notify_url",row_notify_url);
                map.put("number",row_number);
                map.put("skuId",row_skuId);
                map.put("googleOrder",row_googleOrder);
                map.put("googleToken",row_googleToken);
                map.put("packageName",row_packageName);
                map.put("money",row_money);
                map.put("currency",row_currency);
                map.put("product_id",row_product_id);
                map.put("product_type",row_product_type);
                map.put("ext",row_ext);
                map.put("time",row_time);
                list.add(map);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

}
