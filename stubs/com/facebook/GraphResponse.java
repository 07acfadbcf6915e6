// Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph request, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject object;
    private final FacebookException error;

    GraphResponse(JSONObject object, FacebookException error) {
        this.object = object;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? error.getMessage() : object) + "}";
    }
}
