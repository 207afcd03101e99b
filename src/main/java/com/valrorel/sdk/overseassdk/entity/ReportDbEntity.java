/*
 * One row of queue_sdk or queue_app: id holds _id, and data and type hold the matching columns.
 */
package com.valrorel.sdk.overseassdk.entity;

public class ReportDbEntity {
    public int id = 0;
    public String data = "";
    public String type = "";

    @Override
    public String toString() {
        return "ReportDbEntity{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
