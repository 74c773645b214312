/*
 * Signs in the device's Google account with the default sign-in options plus the e-mail scope, and
 * passes the account's id token, id, e-mail and display name to the listener. A single instance is
 * built with the first Activity it is given. doLogin uses silent sign-in, whose task reports back
 * through a completion listener. A failure reports the ApiException status code with its message.
 * The lifecycle hooks only log.
 */
package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.Intent;

import com.garvitia.android.common.ILog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google login: signs in the device's Google account, asking for its e-mail, and hands the id
 * token, id, e-mail and display name to the listener. A failed sign-in reports its status code.
 */
public class GGUtils {
    private final String TAG = "Indo.GGU";
    /**
     * Created by the first getInstance call; the client stays bound to that first Activity.
     */
    private static GGUtils mSingletonInstance;

    private GoogleSignInClient mGoogleSignInClient;

    public interface GGUtilsListener {
        void onFail(int errorCode, String message);

        void onLoginComplete(String accessToken, String userId, String email, String name);
    }

    private GGUtils(Activity aActivity) {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(aActivity, options);
    }

    public static GGUtils getInstance(Activity aActivity) {
        if (mSingletonInstance == null)
            mSingletonInstance = new GGUtils(aActivity);

        return mSingletonInstance;
    }

    public void doLogin(Activity aActivity, final GGUtilsListener aListener) {
        ILog.d(TAG, "doLogin");
        // Silent sign-in shows no interface; its result arrives only in this completion listener.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> aTask) {
                if (aTask.isSuccessful()) {
                    GoogleSignInAccount account = aTask.getResult();
                    ILog.d(TAG, "onComplete - id: " + account.getId());
                    aListener.onLoginComplete(account.getIdToken(), account.getId(), account.getEmail(), account.getDisplayName());
                } else {
                    ApiException error = (ApiException) aTask.getException();
                    ILog.e(TAG, "onComplete - " + error.getMessage());
                    // The status code from Google Play services is passed on as the error code, so
                    // callers see those codes here instead of -1.
                    aListener.onFail(error.getStatusCode(), error.getMessage());
                }
            }
        });
    }

    // The sign-in answers through its task, so the activity's start, stop and results need
    // nothing from it.
    public void onStart() {
        ILog.d(TAG, "onStart");
    }

    public void onStop() {
        ILog.d(TAG, "onStop");
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        ILog.d(TAG, "onActivityResult::requestCode: " + aRequestCode);
    }
}
