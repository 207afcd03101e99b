/* Stand-in for the Facebook SDK (sign-in and Graph service, not served here): the one local
 * stand-in Facebook account that sign-in, the Graph requests and the share dialogs act for. */
package com.facebook.internal;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalAccount {
    public static final String USER_ID = "100000000000001";
    public static final String NAME = "Local Player";

    private LocalAccount() {
    }

    /** The account as the Graph API's "me" node: id and name. */
    public static JSONObject me() {
        return person(USER_ID, NAME);
    }

    /** The account's friends who use the app. */
    public static JSONArray friends() {
        return new JSONArray()
                .put(person("100000000000002", "Local Friend One"))
                .put(person("100000000000003", "Local Friend Two"));
    }

    private static JSONObject person(String id, String name) {
        try {
            return new JSONObject().put("id", id).put("name", name);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
