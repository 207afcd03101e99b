/*
 * Keeps a persistent queue of SDK events in the "queue_sdk" table and sends each one to the
 * endpoint that matches its type code. All database reads and writes in addDb and check run on one
 * background HandlerThread. addDb stores or reloads a row and dispatches on the type argument to
 * sendStartEvent, sendSdkEvent or sendAdEvent. Each sender deletes the row on success. On failure
 * it posts addDb again with the row's id. check walks rows left from earlier runs one at a time,
 * and each success calls check again while isCheck is true.
 */
package com.valrorel.sdk.overseassdk.analytics.reporthandler;

import android.os.Handler;
import android.os.HandlerThread;

import com.valrorel.sdk.overseassdk.FlowOverseasApplication;
import com.valrorel.sdk.overseassdk.commom.LogUtil;
import com.valrorel.sdk.overseassdk.commom.MyCommon;
import com.valrorel.sdk.overseassdk.db.dbmodel.ReportDbUtils;
import com.valrorel.sdk.overseassdk.entity.FLowAdAnalyticsEntity;
import com.valrorel.sdk.overseassdk.entity.ReportDbEntity;
import com.valrorel.sdk.overseassdk.manager.FlowHwSdkManager;
import com.valrorel.sdk.overseassdk.netword.SdkApi;
import com.valrorel.sdk.overseassdk.statistics.interf.OkHttpInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 0,开始游戏
 * 1,注册
 * 2,登录
 * 3,广告打点
 */
public class FlowSdkReportHandler {
    private static final String TAG = "[FlowSdkReportHandler]";
    /**
     * Created lazily by getInstance. check and addDb post to handler, so getInstance must have run
     * first.
     */
    private static HandlerThread thread = null;
    private static Handler handler = null;
    private static final FlowSdkReportHandler instance = new FlowSdkReportHandler();
    
    public static FlowSdkReportHandler getInstance(){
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
     * Type codes stored with each row: "0" start, "1" reg, "2" login, "3" ad. addDb has no branch
     * for "4" or any other value, so such rows are stored but never sent.
     */
    public static class eventType{
        private static String typeStart = "0";
        private static String typeReg = "1";
        private static String typeLogin = "2";
        private static String typeAd = "3";
        private static String typeSpare = "4";
    }
    
    public FlowSdkReportHandler() {
    }
    
    /**
     * Filled from "queue_sdk" on the first successful check. It is read and shrunk only on the
     * handler thread.
     */
    private List<ReportDbEntity> queue;
    
    /**
     * Reflects the most recent openDB call made by check or addDb.
     */
    private boolean ready = false;
    
    public void check(){
        final FlowSdkReportHandler self = FlowSdkReportHandler.this;
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                // check opens the database itself, so it works before any addDb.
                self.ready = ReportDbUtils.getInstance().openDB(FlowOverseasApplication.getApp());
                
                if(!self.ready) {
                    return;
                }
                
                // Loaded once and not refreshed; each check takes the next row of this first
                // snapshot, and a sent row's success runs check again for the one after it.
                if(self.queue == null){
                    self.queue = ReportDbUtils.getInstance().query("queue_sdk",false);
                }
                
                if(self.queue.size() <= 0) {
                    
                    LogUtil.d(TAG + "check 没有未上报的日志");
                    
                    return;
                }
                
                // The head is removed before sending, so the next check takes a different row even
                // if this one fails and is retried.
                ReportDbEntity dbEntity = self.queue.remove(0);
                
                // Passes the row's own stored type, so dispatch matches the event kind that was
                // queued. isCheck true keeps the drain going after a success.
                self.addDb(dbEntity.type,dbEntity.data,true,dbEntity.id,true);
            }
        });
        
    }
    
    /**
     * With isStored false, data is stored as a new row. With true, row id is reloaded for a
     * retry. Dispatch uses the type argument, not the stored type.
     */
    public void addDb(final String type, final String data, final boolean isStored, final int id, final boolean isCheck) {
        
        // New events use isStored false, which inserts a row. Retries and check use true with an
        // existing id, which reloads that row without inserting another.
        final FlowSdkReportHandler self = FlowSdkReportHandler.this;
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    self.ready = ReportDbUtils.getInstance().openDB(FlowOverseasApplication.getApp());
            
                    if(!self.ready) {
                        return;
                    }
            
                    List<ReportDbEntity> list;
            
                    if (!isStored) {
                        // add returns the new row's id. Querying it back yields an entity with the
                        // id needed for the later delete.
                        long res = ReportDbUtils.getInstance().add("queue_sdk", data, type);
                        list = ReportDbUtils.getInstance().queryByKV("queue_sdk", "id", "" + res);
                    } else {
                        list = ReportDbUtils.getInstance().queryByKV("queue_sdk", "id", "" + id);
                    }
            
                    // When no row is found for the id, the event is dropped silently.
                    if (list.size() > 0) {
                        final ReportDbEntity dbEntity = list.get(0);
                
                
                        // The "1" and "2" codes share sendSdkEvent, which picks the endpoint name
                        // from the code it is given.
                        if(type.equals(FlowSdkReportHandler.eventType.typeStart)){
                            try{
                                self.sendStartEvent(dbEntity, isCheck);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }

                        } else if(type.equals(FlowSdkReportHandler.eventType.typeReg)){
                            try{
                                self.sendSdkEvent(dbEntity,FlowSdkReportHandler.eventType.typeReg,isCheck);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        } else if(type.equals(FlowSdkReportHandler.eventType.typeLogin)){
                            try{
                                self.sendSdkEvent(dbEntity,FlowSdkReportHandler.eventType.typeLogin,isCheck);
                            }catch (Throwable e){
                                e.printStackTrace();
                            }
                        } else if(type.equals(FlowSdkReportHandler.eventType.typeAd)){
                                // Unlike the other branches, this call has no inner try, so a Gson
                                // parse error lands in the outer catch and the row stays stored.
                                self.sendAdEvent(dbEntity,isCheck);

                        }
                    }
            
            
                }catch (Throwable e){
                    e.printStackTrace();
                }
        
        
            }
        });
    }
    
    
    /**
     * Expects data such as {"f":"1"} and sends f as an int to flowStart.
     */
    private void sendStartEvent(final ReportDbEntity dbEntity, final boolean isCheck){
        try{
            JSONObject jsonObject = new JSONObject(dbEntity.data);
            String f = jsonObject.optString("f");
            final FlowSdkReportHandler self = this;
            // If "f" is missing or not an integer, parseInt throws. The catch below prints it,
            // nothing is sent, and the row stays in the table.
            SdkApi.getInstance().flowStart(Integer.parseInt(f), new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    LogUtil.d(TAG + "startEvent onSuccess dbEntity:" + String.valueOf(dbEntity));
                    // Deletion happens only on success, so an unsent start event survives for a
                    // later check.
                    int del = ReportDbUtils.getInstance().del("queue_sdk",dbEntity.id);
                    if(del>0) {
                        LogUtil.d(TAG + "sendStartEvent del Success");
                    } else{
                        LogUtil.d(TAG + "sendStartEvent del Fail result:" + del);
                    }
                    if(isCheck) {
                        
                        self.check();
                        
                    }
                }

                @Override
                public void onFailure(int code, Call call, String msg) {
            
                    LogUtil.d(TAG + "startEvent onFailure msg:"+msg+"code:"+code);
            
                    // The code is passed explicitly because this retry has only the stored entity,
                    // and addDb dispatches on its type argument.
                    self.addDb(FlowSdkReportHandler.eventType.typeStart,dbEntity.data,true,dbEntity.id,isCheck);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the reg or login request from the row's JSON. The type argument decides the endpoint
     * name and whether login_type is added.
     */
    private void sendSdkEvent(final ReportDbEntity dbEntity,final String type,final boolean isCheck){
        try{
            
            JSONObject jsonObject = new JSONObject(dbEntity.data);
            // optString returns "" for absent keys, so missing fields are sent as empty strings
            // rather than left out.
            String uid = jsonObject.optString("uid");
            String regType = jsonObject.optString("reg_type");
            String regTime = jsonObject.optString("regtime");
            String headUrl = jsonObject.optString("headurl");
            String nickname = jsonObject.optString("nickname");
            String language = jsonObject.optString("language");
            String event = "";
            Map<String,String> map = new HashMap<>();
            //1注册，2登录，
            if(type.equals(FlowSdkReportHandler.eventType.typeReg)) {
                event = "reg";
            } else if(type.equals(FlowSdkReportHandler.eventType.typeLogin)){
                event = "login";
                // Only the login path reads login_type. A reg event's map never contains it.
                String login_type = jsonObject.optString("login_type");
                map.put("login_type",login_type);
            }
            
            // The stored uid is sent under the key third_id.
            map.put("third_id",uid);
            //渠道获取
            String chennel = MyCommon.getJHChannel(FlowOverseasApplication.getApp());
            map.put("jh_channel", chennel);
            map.put("reg_type",regType);
            map.put("regtime",regTime);
            map.put("headurl",headUrl);
            map.put("nickname",nickname);
            map.put("language",language);
            final FlowSdkReportHandler self = this;
            
            // A type other than "1" or "2" leaves event as "", and that is passed to flowSdkEvent
            // unchanged.
            SdkApi.getInstance().flowSdkEvent(event, map, new OkHttpInterface.CallBack() {
                @Override
                public void onSuccess(int code, Call call, Response response, Object obj) {
                    int del = ReportDbUtils.getInstance().del("queue_sdk",dbEntity.id);
                    if(del>0) {
                        LogUtil.d(TAG + "sendSdkEvent del Success");
                    } else{
                        LogUtil.d(TAG + "sendSdkEvent del Fail result:" + del);
                    }
            
                    if(isCheck) {
                
                        self.check();
                
                    }
                }
        
                @Override
                public void onFailure(int code, Call call, String msg) {
            
                    // Retries with the same type and row id, so the reloaded row goes back through
                    // this method.
                    self.addDb(type,dbEntity.data,true,dbEntity.id,isCheck);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * The row's data is the Gson form of a FLowAdAnalyticsEntity. Its union, code, event and map
     * fields become the flowAdEvent arguments.
     */
    private void sendAdEvent(final ReportDbEntity dbEntity,final boolean isCheck){
        final FLowAdAnalyticsEntity entity = FlowHwSdkManager.getInstance().getGson().fromJson(dbEntity.data,FLowAdAnalyticsEntity.class);
    
        final FlowSdkReportHandler self = this;
        SdkApi.getInstance().flowAdEvent(entity.getUnion(), entity.getCode(), entity.getEvent(), entity.getMap(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                LogUtil.d(TAG + "sendAdEvent onSuccess");
        
                int del = ReportDbUtils.getInstance().del("queue_sdk",dbEntity.id);
                if(del>0) {
                    LogUtil.d(TAG + "sendAdEvent del Success");
                } else{
                    LogUtil.d(TAG + "sendAdEvent del Fail result:" + del);
                }
        
                if(isCheck) {
            
                    self.check();
            
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                LogUtil.d(TAG + "customEvent onFailure msg:"+msg+"code:"+code);
                
                // Re-queues under typeAd with the stored id, so addDb reloads this row and calls
                // sendAdEvent again.
                self.addDb(FlowSdkReportHandler.eventType.typeAd,dbEntity.data,true,dbEntity.id,isCheck);
            }
        });
    }
    
    
}
