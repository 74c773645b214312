/*
 * Handles the Play Store install-referrer broadcast by sending one tracking request. onReceive
 * pulls the referrer extra and passes it to okHttpSolo. okHttpSolo reads the Android ID and the
 * telephony device ID, adds the game id from app resources, and posts all four values as a form to
 * RequestFactory.TRACKING_URL. The request runs asynchronously, and its result is only logged.
 */
package com.garvitia.android.service;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.CfgIsdk;
import com.facebook.HttpMethod;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.net.RequestFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TrackerV1 extends BroadcastReceiver {

    private String referrer = "";
    public static final int HttpConnectionTimeout = 15000;
    public static final int HttpReadTimeout = 20000;
    public static final int HttpWriteTimeout = 10000;

    private OkHttpClient mOkHttpClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("/b/", "TrackerV1 is: XXX ");
        final String action = intent.getAction();
        // Only the install-referrer action is acted on; every other broadcast is ignored.
        if (action.equals("com.android.vending.INSTALL_REFERRER")) {
            // Get the referrer string
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getString returns null if the extra is missing, so referrer can reach okHttpSolo
                // as null; the form builder below drops such values.
                referrer = extras.getString("referrer");
                ILog.d("/b/", "Referer is: " + referrer);
                okHttpSolo(context,intent,RequestFactory.TRACKING_URL,referrer);
            }
        }
    }
    /**
     * Get OkHttpClient
     */
    private OkHttpClient getClient() {
        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }
    /**get headers
     * @return Headers
     **/
    private Headers getHeaders(Context context, Intent intent, String url) {
        return null;
    }
    /**
     * execute HttpClient
     * Http Post
     **/
    private void okHttpSolo(Context context,Intent intent,String url,String aReferrer) {
        try{
            //get device id android
            String deviceId_android = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            ILog.d("/b/", "android_id Result "+deviceId_android);

             //get device id telefon
            String deviceId_telephony = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                int currentapiVersion = Build.VERSION.SDK_INT;
                // The preference is only read on API levels above Lollipop. Boolean.valueOf yields
                // true only for "true" in any letter case, so any other non-empty stored string
                // turns the flag off. An empty or missing preference keeps the default of true.
                if (currentapiVersion > Build.VERSION_CODES.LOLLIPOP) {
                    boolean activateReadPhone = true;
                    String activateReadPhonePref = CfgIsdk.setget_preference_str("", context, CfgIsdk.get_id, CfgIsdk.strk_activate_read_phone); //activate to read phone
                    if (!TextUtils.isEmpty(activateReadPhonePref)) {
                        activateReadPhone = Boolean.valueOf(activateReadPhonePref);
                    }
                    if (activateReadPhone) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            //Do nothing
                        }
                    }
                }
                // String.valueOf turns a null device ID into the text "null". If this block
                // throws, for example because the phone-state permission is not granted, the catch
                // keeps deviceId_telephony as "", and the request is still sent.
                deviceId_telephony = String.valueOf(telephonyManager.getDeviceId());
                ILog.d("/b/", "deviceId Result "+deviceId_telephony);
            } catch (Exception e) { ILog.d("/b/", "deviceId Result "+e);}


            //Im sending the call to perform an HTTP POST type
            HttpMethod httpMethodType = HttpMethod.POST;

            //Building the POST request data
            Map<String,String> params = new LinkedHashMap<>();
            params.put("g", CfgIsdk.get_resource_name(context,"game_id"));
            params.put("device_id_android", deviceId_android);
            params.put("device_id_telephony", deviceId_telephony);
            params.put("tracker", aReferrer);

            // A new default client is built for each broadcast, so the timeout constants declared
            // above are not applied to this call.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            int index = 0;
            // The query string is only logged and never sent. A separator is added while index <
            // size, so four entries give
            // "g=..&device_id_android=..&device_id_telephony=..&tracker=.." with three ampersands.
            // Values are appended as-is without encoding, so a null referrer shows up as
            // "tracker=null".
            StringBuilder buildQuery = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    buildQuery.append(entry.getKey()).append("=").append(entry.getValue());
                    index++;
                    if (index < params.size()) {
                        buildQuery.append("&");
                    }
                }
            }
            ILog.d("/b/", "TrackerV1 buildQuery: " + buildQuery);
            ILog.d("/b/", "TrackerV1 aUrl: " + url);
            // FORCE_NETWORK makes the request skip any HTTP cache and always go to the server.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(url);
            if (httpMethodType == HttpMethod.POST) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with a null value are left out of the body. With a missing referrer,
                    // only three fields are posted.
                    if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                }
                RequestBody body = formBuilder.build();
                builder.post(body);
            }
            Request request = builder.build();

            //sending tracking via okhttp3
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.v("/b/", "onFailure");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    // Reads the whole response body into memory and closes it; it is only logged.
                    byte[] responseBytes = responseBody.bytes();
                    ILog.d("/b/", "onResponse " + new String(responseBytes));
                }
            });
        } catch (Exception e) {
            // Any exception thrown before the enqueue ends the method silently, and no request is
            // sent.
            return;
        }
    }
    /**
     * Construct the version header to append to the request
     **/
    private String constructVersionHeader(Context context, Intent intent) {
        return "";
    }
}
