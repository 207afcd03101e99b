/*
 * Mutable settings for one HTTP request: a time value defaulting to 15, a retry count starting at
 * 0, optional header values, a ret code, a type string and query parameters.
 */
package com.valrorel.sdk.overseassdk.entity;

import java.util.HashMap;

public class OkHttpInfo {
    private long time = 15;
    private int retryNum = 0;
    private HashMap<String, Object> headerData = null;
    /**
     * Stays at -999 until setRet stores another value.
     */
    private int ret = -999;
    private String type = "text";
    /**
     * Starts as an empty map rather than null; getQueryMap returns this same instance, so callers
     * can add entries in place.
     */
    private HashMap<String, String> queryMap = new HashMap<>();

    public long getTime() {
        return time;
    }

    public HashMap<String, String> getQueryMap() {
        return queryMap;
    }

    public void setQueryMap(HashMap<String, String> queryMap) {
        this.queryMap = queryMap;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
