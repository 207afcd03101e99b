/* Stand-in for the Facebook SDK (Graph service, not served here): "me" and "me/friends" are
 * answered from the local stand-in account (com.facebook.internal.LocalAccount). The token must not
 * have expired, and the friends list needs the user_friends permission. "fields"
 * picks the fields of each object and "limit" caps the friends list. executeAsync posts the
 * callback to the main looper. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.LocalAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Requests are answered on the main looper from LocalAccount without any network call. A token
 * that is missing or past its expiry gets a 400 body built here. Either way the result goes to
 * whichever of the two callbacks the factory method set.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    /**
     * This constructor is private, unlike the public SDK, whose GraphRequest has public
     * constructors.
     */
    private GraphRequest(AccessToken accessToken, String graphPath,
                         GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, while the public SDK's executeAsync returns the GraphRequestAsyncTask
     * that runs the request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        JSONObject object = null;
        JSONArray array = null;
        JSONObject body;
        int code;
        try {
            if (accessToken == null || !new Date().before(accessToken.expires)) {
                code = 400;
                body = new JSONObject().put("error", new JSONObject()
                        .put("message", "Error validating access token")
                        .put("type", "OAuthException")
                        .put("code", 190));
            } else if (graphPath.equals("me")) {
                code = 200;
                object = select(LocalAccount.me());
                body = object;
            } else {
                code = 200;
                array = new JSONArray();
                JSONArray friends = accessToken.getPermissions().contains("user_friends")
                        ? LocalAccount.friends() : new JSONArray();
                int limit = parameters.containsKey("limit")
                        ? Integer.parseInt(parameters.getString("limit")) : friends.length();
                for (int i = 0; i < friends.length() && i < limit; i++) {
                    array.put(select(friends.getJSONObject(i)));
                }
                body = new JSONObject().put("data", array);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GraphResponse response = new GraphResponse(code, body.toString());
        if (objectCallback != null) {
            objectCallback.onCompleted(object, response);
        } else {
            arrayCallback.onCompleted(array, response);
        }
    }

    /** The requested "fields" of a node that it has; id and name when none are asked for. */
    private JSONObject select(JSONObject node) throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        JSONObject selected = new JSONObject();
        for (String field : fields.split(",")) {
            if (node.has(field.trim())) {
                selected.put(field.trim(), node.get(field.trim()));
            }
        }
        return selected;
    }
}
