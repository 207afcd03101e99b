/*
 * Public-field holder pairing an order_sn with a type, which starts as "0"; toString prints both.
 */
package com.valrorel.sdk.overseassdk.entity;

public class GoogleOrderFinishEntity {
    public String order_sn = "";
    public String type = "0";

    @Override
    public String toString() {
        return "GoogleOrderFinishEntity{" +
                "order_sn='" + order_sn + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
