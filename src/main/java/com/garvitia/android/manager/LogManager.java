/*
 * Sends three kinds of logs for the user whose id is stored in SharedPreferencesManager: a
 * transaction, the opening of a push notification and the device's details. Each method reads the
 * last user id at call time, builds its request through RequestFactory and gets the HTTP answer in
 * an MOkHttpListener callback. Only doLogTransaction reads the answer and reports back through an
 * AuthenticationListener. The other two only log the status code, so their callers learn nothing
 * about failures. The class keeps no state beyond its single instance.
 */
package com.garvitia.android.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoginResponse;

/**
 * Sends the SDK's logs for the last user: transactions, push notification opens and the device
 * the user plays on.
 */
public class LogManager {

    private static final String TAG = "Indo.LM";

    /** There is no push service, so no firebase token; "" keeps the field in the signed body. */
    private static final String NO_FIREBASE_TOKEN = "";

    /**
     * Created on the first getInstance call. It holds no context, so the Activity passed to each
     * method is used only for that call.
     */
    private static LogManager mSingletonInstance;

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new LogManager();
        }
        return mSingletonInstance;
    }

    /**
     * aListener hears 1 with the server's message when the log is recorded, else -1 with the text
     * to show.
     */
    public void doLogTransaction(final Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency,
                                 String aServerId, String aInGameName, String aOrderId, String aTotalAmount,
                                 final AuthenticationListener aListener) {
        // When nobody has logged in, the stored id reads as "", and that empty id is sent as is.
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        RequestFactory.getInstance(aActivity).postTransactionLog(
                userId, aDatetime, aPaymentGateway, aCurrency, aServerId, aInGameName, aOrderId, aTotalAmount,
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        ILog.d(TAG, "OnComplete - doLogTransaction: " + aStatusCode);
                        // A non-null text from validateResponse means the transport or status
                        // check failed. That text is the one reported.
                        String errorMessage = Util.validateResponse(aActivity, aStatusCode, aResponse);
                        LoginResponse response = ResponseParser.ToResponse(aResponse, LoginResponse.class);
                        ErrorDataResponse data = response == null ? null : response.getErrorDataResponse();
                        // The log counts as recorded only when all three hold: no validation
                        // error, a parsed body, and "s" equal to 1. For example, a body
                        // {"s":0,"d":{"m":"Duplicate"}} gives -1 with "Duplicate".
                        boolean recorded = errorMessage == null && response != null && response.getStatus() == 1;
                        if (errorMessage == null) {
                            errorMessage = data != null ? data.getMessage() : aActivity.getString(R.string.connection_failed);
                        }
                        // A null listener makes the call fire-and-forget; the answer is still
                        // parsed.
                        if (aListener != null) {
                            aListener.onAuthenticated(recorded ? 1 : -1, null, errorMessage);
                        }
                    }
                });
    }

    public void doLogPushNotificationOpen(Activity aActivity, String aAdsId, String aImageUrl) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        // The push log gets NO_FIREBASE_TOKEN and ignores the server's answer apart from logging
        // its status code.
        RequestFactory.getInstance(aActivity).postAdsTrackingLog(userId, NO_FIREBASE_TOKEN, aAdsId, aImageUrl,
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        ILog.d(TAG, "OnComplete - doLogPushNotificationOpen: " + aStatusCode);
                    }
                });
    }

    /**
     * The network operator gives the mobile country code (its first three digits) and network
     * code; the IMSI is read only with READ_PHONE_STATE. Values that cannot be read are left out.
     */
    public void doLogDeviceUpdate(Activity aActivity) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        // ANDROID_ID identifies the device to the server.
        String deviceId = Settings.Secure.getString(aActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager telephonyManager = (TelephonyManager) aActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String mobileCountryCode = null;
        String mobileNetworkCode = null;
        String imsi = null;
        if (telephonyManager != null) {
            String operator = telephonyManager.getNetworkOperator();
            // The length test needs more than three characters, so a network code remains after
            // the country code. For example, "51010" gives country code "510" and network code
            // "10", while a three-character or empty operator leaves both null.
            if (operator != null && operator.length() > 3) {
                mobileCountryCode = operator.substring(0, 3);
                mobileNetworkCode = operator.substring(3);
            }
            // Without the permission, getSubscriberId is never called, so no security exception
            // can come from it and the IMSI stays null.
            if (Util.isPermissionGranted(aActivity, Manifest.permission.READ_PHONE_STATE)) {
                imsi = telephonyManager.getSubscriberId();
            }
        }
        // Values that could not be read go to postDeviceUpdate as null; the OS field is built from
        // the release, as in "Android 13".
        RequestFactory.getInstance(aActivity).postDeviceUpdate(userId, NO_FIREBASE_TOKEN, deviceId,
                Build.MODEL, Build.BRAND, "Android " + Build.VERSION.RELEASE,
                mobileCountryCode, mobileNetworkCode, imsi,
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        ILog.d(TAG, "OnComplete - doLogDeviceUpdate: " + aStatusCode);
                    }
                });
    }
}
