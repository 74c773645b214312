/*
 * Runs a Facebook login and then reads the user's profile through the Graph API. doLogin creates a
 * fresh CallbackManager and logs out any earlier session, then registers a callback and starts the
 * login with the email and public_profile read permissions. On success, a "me" Graph request
 * fetches id, name, email, gender, birthday and location, and passes them to the listener. A
 * cancel reports -2 and an error reports -1 with the SDK's message. The host activity must pass
 * its results to onActivityResult, since the login answer reaches the callback only through the
 * CallbackManager.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.common.ILog;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login: signs in with the read permissions email and public_profile, then reads the
 * person's profile and hands it to the listener. A cancel is reported as -2, an error as -1.
 */
public class FBUtils {
    private static final String TAG = "Indo.FBU";
    /**
     * Static and replaced by each doLogin, so only the most recent login's callback receives
     * activity results.
     */
    private static CallbackManager mCallbackManager;

    public interface FBUtilsListener {
        void onFail(int errorCode, String message);

        void onLoginComplete(String accessToken, String userId, String email, String name, String gender, String birthdate, String location);
    }

    public static void doLogin(Activity aActivity, final FBUtilsListener aListener) {
        ILog.d(TAG, "doLogin");
        mCallbackManager = CallbackManager.Factory.create();
        // The earlier session is logged out first, so each login starts without a stored access
        // token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult aLoginResult) {
                final AccessToken accessToken = aLoginResult.getAccessToken();
                ILog.d(TAG, "onSuccess - userId: " + accessToken.getUserId());
                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject aObject, GraphResponse aResponse) {
                        // optString and optJSONObject do not throw on missing keys. An absent
                        // field comes through as "", and an absent location gives "" instead of
                        // its "name".
                        JSONObject location = aObject.optJSONObject("location");
                        aListener.onLoginComplete(accessToken.getToken(), accessToken.getUserId(),
                                aObject.optString("email"), aObject.optString("name"), aObject.optString("gender"),
                                aObject.optString("birthday"), location == null ? "" : location.optString("name"));
                    }
                });
                Bundle parameters = new Bundle();
                // Only these fields are requested, so the profile object carries just these keys.
                parameters.putString("fields", "id,name,email,gender,birthday,location");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                ILog.d(TAG, "onCancel");
                aListener.onFail(-2, "Facebook login canceled");
            }

            @Override
            public void onError(FacebookException aError) {
                ILog.e(TAG, "onError: " + aError.getMessage());
                aListener.onFail(-1, aError.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(aActivity, Arrays.asList("email", "public_profile"));
    }

    public static void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Results that arrive before any doLogin are dropped, since no CallbackManager exists yet.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }
}
