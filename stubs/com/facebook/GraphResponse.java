/* Stand-in for the Facebook SDK (Graph service, not served here): the answer to a GraphRequest,
 * its status code and JSON body. */
package com.facebook;

public class GraphResponse {
    private final int responseCode;
    private final String body;

    GraphResponse(int responseCode, String body) {
        this.responseCode = responseCode;
        this.body = body;
    }

    @Override
    public String toString() {
        return "{Response:  responseCode: " + responseCode + ", body: " + body + "}";
    }
}
