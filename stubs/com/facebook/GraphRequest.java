// Stand-in for the Facebook SDK's GraphRequest: a "me" request answers from the local account in
// local-account.properties (only the asked-for fields it has), for the current token's user only;
// nothing is contacted.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Properties;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Reads the file on the calling thread, unlike the SDK, which runs the request on a
        // background task.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onCompleted(response.getJSONObject(), response));
    }

    private GraphResponse execute() {
        Properties account = new Properties();
        try (InputStream in = GraphRequest.class.getResourceAsStream("/local-account.properties")) {
            account.load(in);
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookException("local-account.properties is missing"));
        }
        if (accessToken == null || !accessToken.getUserId().equals(account.getProperty("id"))) {
            return new GraphResponse(null, new FacebookException("Invalid access token"));
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (account.getProperty(field.trim()) != null) {
                    me.put(field.trim(), account.getProperty(field.trim()));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
