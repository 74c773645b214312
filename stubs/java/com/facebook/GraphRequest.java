// Stand-in for the Facebook SDK's GraphRequest ("me" only): answers, on the main thread, the asked
// "fields" of the profile of the person the access token was made for.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject aObject, GraphResponse aResponse);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken aAccessToken, GraphJSONObjectCallback aCallback) {
        mAccessToken = aAccessToken;
        mCallback = aCallback;
    }

    public static GraphRequest newMeRequest(AccessToken aAccessToken, GraphJSONObjectCallback aCallback) {
        return new GraphRequest(aAccessToken, aCallback);
    }

    public void setParameters(Bundle aParameters) {
        mParameters = aParameters;
    }

    /**
     * Answers from the access token's stored profile with no network call, unlike the SDK, which
     * queries Facebook's Graph API.
     */
    public void executeAsync() {
        final Map<String, Object> me = new LinkedHashMap<>();
        for (String field : mParameters.getString("fields", "id,name").split(",")) {
            if (mAccessToken.mProfile.containsKey(field)) {
                me.put(field, mAccessToken.mProfile.get(field));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new JSONObject(me), new GraphResponse());
            }
        });
    }
}
