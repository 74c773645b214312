package com.garneto.axonlib;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.phone.PhoneInfoManager;

/**
 * The game's runtime permissions.
 */
public class PermissionUtils {

    public static boolean hasPermission(String aPermission) {
        return ContextCompat.checkSelfPermission(AxonBaseActivity.gContext, aPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the answers to permission requests made from the game's activity. The phone
     * information read without READ_PHONE_STATE at the start is gathered in full once it is
     * granted.
     */
    public static void onPermissonRequestCallback(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        for (int i = 0; i < aPermissions.length; i++) {
            boolean aGranted = aGrantResults[i] == PackageManager.PERMISSION_GRANTED;
            LogUtils.d("permission " + aRequestCode + " " + aPermissions[i] + " granted: " + aGranted);
            if (aGranted && Manifest.permission.READ_PHONE_STATE.equals(aPermissions[i])) {
                PhoneInfoManager.getInstance().gatherInfos();
            }
        }
    }
}
