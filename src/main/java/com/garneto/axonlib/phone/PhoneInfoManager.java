/*
 * Holds device and network details in public fields of one lazily created instance. getNetInfo
 * reads the current network type and registers a connectivity receiver once, so later changes
 * refresh mNetType until unregisterStates removes it. The model, OS release and operator name are
 * read without a permission, while gatherInfos adds the device id, which needs READ_PHONE_STATE.
 */
package com.garneto.axonlib.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garneto.axonlib.base.AxonBaseActivity;

/**
 * The phone and network information the engine reads.
 */
public class PhoneInfoManager {
    private static PhoneInfoManager mSingletonInstance;

    public String mModel;
    public String mOsVersion;
    public String mOperator;
    public String mDeviceId;
    /**
     * The active network's type name (for example WIFI or MOBILE), NONE without one.
     */
    public String mNetType;

    private Context mContext;
    private BroadcastReceiver mNetReceiver;

    public static PhoneInfoManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new PhoneInfoManager();
        }
        return mSingletonInstance;
    }

    /**
     * Reads the network type and keeps it current while the connectivity receiver is registered.
     */
    public String getNetInfo() {
        // Stored so that unregisterStates unregisters from the same context the receiver was
        // registered on.
        mContext = AxonBaseActivity.gContext.getApplicationContext();
        readNetType(mContext);
        // Only the first call registers; later calls just refresh mNetType, so the receiver is
        // never registered twice.
        if (mNetReceiver == null) {
            mNetReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context aContext, Intent aIntent) {
                    readNetType(aContext);
                }
            };
            mContext.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return mNetType;
    }

    /**
     * Everything, the device id included; needs READ_PHONE_STATE.
     */
    public void gatherInfos() {
        getOtherInfoWithoutPermission();
        mDeviceId = getTelephonyManager().getDeviceId();
    }

    public void getOtherInfoWithoutPermission() {
        mModel = Build.MODEL;
        mOsVersion = Build.VERSION.RELEASE;
        mOperator = getTelephonyManager().getNetworkOperatorName();
    }

    public void unregisterStates() {
        if (mNetReceiver != null) {
            // mContext is always set here, since getNetInfo assigns it before it creates the
            // receiver.
            mContext.unregisterReceiver(mNetReceiver);
            mNetReceiver = null;
        }
    }

    private void readNetType(Context aContext) {
        NetworkInfo aNetwork = ((ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Example: a connected Wi-Fi network gives WIFI; no active network, or one not yet
        // connected, gives NONE.
        mNetType = (aNetwork != null && aNetwork.isConnected()) ? aNetwork.getTypeName() : "NONE";
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AxonBaseActivity.gContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
