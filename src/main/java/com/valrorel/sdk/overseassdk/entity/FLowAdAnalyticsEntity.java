/*
 * Mutable holder for one ad analytics record, made of string fields and an optional map of extra
 * string parameters, with a toString that prints all of them. Fields start as empty strings,
 * except abcid and abrid, which start as "0", and map, which stays null until setMap is called.
 */
package com.valrorel.sdk.overseassdk.entity;

import java.util.HashMap;
import java.util.Map;

public class FLowAdAnalyticsEntity {
    private String di = "";
    private String appid = "";
    private String union = "";
    private String code = "";
    private String event = "";
    /**
     * Null until setMap is called; toString then prints map=null.
     */
    private HashMap<String, String> map = null;
    private String uid = "";
    private String abcid = "0";
    private String abrid = "0";

    public String getDi() {
        return di;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUnion() {
        return union;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Returns the stored map itself, so changes the caller makes to it are seen by this object.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    /**
     * Copies the entries into a new HashMap, so later changes to the caller's map do not show
     * here; a null argument makes the HashMap constructor throw NullPointerException.
     */
    public void setMap(Map<String, String> map) {
        this.map = new HashMap<>(map);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAbcid() {
        return abcid;
    }

    public void setAbcid(String abcid) {
        this.abcid = abcid;
    }

    public String getAbrid() {
        return abrid;
    }

    public void setAbrid(String abrid) {
        this.abrid = abrid;
    }

    @Override
    public String toString() {
        return "FLowAdAnalyticsEntity{" +
                "di='" + di + '\'' +
                ", appid='" + appid + '\'' +
                ", union='" + union + '\'' +
                ", code='" + code + '\'' +
                ", event='" + event + '\'' +
                ", map=" + map +
                ", uid='" + uid + '\'' +
                ", abcid='" + abcid + '\'' +
                ", abrid='" + abrid + '\'' +
                '}';
    }
}
