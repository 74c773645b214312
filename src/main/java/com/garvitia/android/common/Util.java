package com.garvitia.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garvitia.android.R;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoginResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {

    public static boolean isPermissionGranted(Context aContext, String aPermission) {
        return ContextCompat.checkSelfPermission(aContext, aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with aRequestCode.
     */
    public static void askingForStoragePermissions(Activity aActivity, int aRequestCode) {
        ActivityCompat.requestPermissions(aActivity, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, aRequestCode);
    }

    /**
     * Returns null when the answer can be read: a 2xx status with a body. Otherwise returns the text
     * to show: the server's message ("m" in "d") when the body carries one, else connection_failed.
     * A network failure (status -1) always gives connection_failed.
     */
    public static String validateResponse(Activity aActivity, int aStatusCode, byte[] aResponse) {
        if (aStatusCode >= 200 && aStatusCode < 300 && aResponse != null && aResponse.length > 0) {
            return null;
        }
        LoginResponse response = ResponseParser.ToResponse(aResponse, LoginResponse.class);
        ErrorDataResponse error = response == null ? null : response.getErrorDataResponse();
        if (error != null && error.getMessage() != null) {
            return error.getMessage();
        }
        return aActivity.getString(R.string.connection_failed);
    }

    /**
     * Lower-case hex of the MD5 of the UTF-8 text, two digits per byte.
     */
    public static String MD5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
