/*
 * Queues app events in the "queue_app" table and sends them one at a time through
 * SdkApi.flowAppEvent. All database work runs on one background HandlerThread: addDb stores a new
 * row or reloads an existing one by id, then calls sendEvent. A successful send deletes the row. A
 * failed send posts addDb again with the same id. check drains rows that were left unsent: it
 * takes the next row of a cached list and sends it with isCheck set, and each success calls check
 * again for the following row.
 */
package com.valrorel.sdk.overseassdk.analytics.reporthandler;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.db.dbmodel.ReportDbUtils;
import com.valrorel.sdk.overseassdk.entity.ReportDbEntity;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class FlowAppReportHandler {
    /**
     * Shared by the class. getInstance creates the thread and handler on first use, and check and
     * addDb post to that handler, so getInstance must have run before either is called.
     */
    private  static HandlerThread thread = null;
    private static Handler handler = null;
    private static FlowAppReportHandler instance = new FlowAppReportHandler();
    private static String TAG = "[FlowAppReportHandler]";
    public static FlowAppReportHandler getInstance() {
            if (thread == null) {
                thread = new HandlerThread(TAG);
                thread.start();
            }
            if (handler == null) {
                handler = new Handler(thread.getLooper());
            }
            return instance;
    }
    /**
     * Set once the database opens, by addDb or check.
     */
    private boolean ready;
    /**
     * Loaded from "queue_app" on the first check that opens the database. Each check removes its
     * head, and the list is touched only inside runnables posted to the single handler thread.
     */
    private List<ReportDbEntity> queue;


    public FlowAppReportHandler() {
    }


    //检查
    public void check(){
        // Each call handles at most one row. The chain continues only through sendEvent's
        // onSuccess, which calls check again when isCheck is true.
        final FlowAppReportHandler self = FlowAppReportHandler.this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The database is opened on every run. If it is not ready, the row is left
                    // queued for a later call.
                    ready = ReportDbUtils.getInstance().openDB(FlowOverseasApplication.getApp());
                    if(!ready) {
                        return;
                    }
                    // The list is loaded only once and never refreshed. Each check takes the next
                    // row of this first snapshot, not the current table contents.
                    if(queue == null){
                        queue = ReportDbUtils.getInstance().query("queue_app",false);
                    }
                    if(queue.size() <= 0) {
                        LogUtil.d(TAG+"check 没有未上报的日志");
                        return;
                    }

                    // Removing the head means the next check moves on to the following row, even
                    // if this one fails and is retried through addDb.
                    ReportDbEntity dbEntity = queue.remove(0);

                    // isStored true makes addDb re-read row dbEntity.id instead of inserting a
                    // copy. isCheck true makes a success continue the drain.
                    self.addDb(dbEntity.type,dbEntity.data,true,dbEntity.id,true);
                }catch (Throwable e){
                    e.printStackTrace();
                }


            }
        });

    }


    /**
     * With isStored false, data is inserted as a new row and sent. With true, the existing row
     * with the given id is re-read, so retries do not create duplicates.
     */
    public void addDb(final String type, final String data, final boolean isStored, final int id, final boolean isCheck) {

        // Fresh events pass isStored false and normally isCheck false, so sending them does not
        // start draining the backlog.
        final FlowAppReportHandler self = FlowAppReportHandler.this;


        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    ready = ReportDbUtils.getInstance().openDB(FlowOverseasApplication.getApp());
                    if(!ready) {
                        return;
                    }

                    List<ReportDbEntity> list;

                    if (!isStored) {
                        // add returns the new row's id. Reading the row back gives an entity that
                        // carries that id, which onSuccess later uses to delete it.
                        long res = ReportDbUtils.getInstance().add("queue_app", data, type);
                        list = ReportDbUtils.getInstance().queryByKV("queue_app", "id", "" + res);
                    } else {
                        list = ReportDbUtils.getInstance().queryByKV("queue_app", "id", "" + id);
                    }

                    // When no row matches the id (for example, it was already deleted), nothing is
                    // sent.
                    if (list.size() > 0) {

                        final ReportDbEntity dbEntity = list.get(0);

                        self.sendEvent(dbEntity,isCheck);

                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Turns the stored JSON object into a flat string map with each value's toString, so {"lv":5}
     * is sent as lv="5". Empty data sends an empty map.
     */
    private void sendEvent(final ReportDbEntity entity, final boolean isCheck) {

        try{
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(entity.data)) {
                // Invalid JSON throws into the catch below. Nothing is sent, and the row stays in
                // the table.
                JSONObject jsonObject = new JSONObject(entity.data);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object obj = jsonObject.opt(key);
                    if (obj != null) {
                        map.put(key, obj.toString());
                    }
                }

            }
            final FlowAppReportHandler self = this;
            SdkApi.getInstance().flowAppEvent(entity.type, map, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    LogUtil.d(TAG+"customEvent onSuccess");
                    // The row is deleted only after the server accepts the event, so a crash
                    // before this point leaves it queued for check.
                    int res = ReportDbUtils.getInstance().del("queue_app",entity.id);
                    if (res > 0) {
                        LogUtil.d(TAG+"sendAppEvent del Success");
                    } else {
                        LogUtil.d(TAG+"sendAppEvent del Fail result:" + res);
                    }

                    if (isCheck){
                        self.check();
                    }

                }

                @Override
                public void onFailure(int code, Call call, String msg) {
                    LogUtil.d(TAG+"customEvent onFailure msg:"+msg+"code:"+code);
                    // Retries through addDb with isStored true and the same id, so the existing
                    // row is re-read rather than duplicated.
                    self.addDb(entity.type,entity.data,true,entity.id,isCheck);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


}
