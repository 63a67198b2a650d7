// Stand-in for the Facebook SDK's Graph request (the Graph service is not rebuilt here): a "me"
// request answers with the fields named in its "fields" parameter, taken from the profile of the
// token it was made with; without a token it answers with a null object and an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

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

    /** Answers later on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null) {
            callback.onCompleted(null, new GraphResponse(new FacebookException("no access token")));
            return;
        }
        JSONObject object = new JSONObject();
        try {
            // Without a "fields" parameter this answers an empty object, unlike the Graph API,
            // whose "me" request returns id and name by default.
            for (String field : parameters.getString("fields", "").split(",")) {
                object.putOpt(field.trim(), accessToken.profile.opt(field.trim()));
            }
        } catch (JSONException e) {
            callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage())));
            return;
        }
        callback.onCompleted(object, new GraphResponse(null));
    }
}
