package com.garneto.axonlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.sdk.Axon3dSdkCallback;

/**
 * The engine's checks and services around the game's activity.
 */
public class AxonUtils {
    /**
     * The engine records here, in its writable path, the versionCode of the package its data
     * belongs to.
     */
    private static final String GAME_VERSION_FILE = "gameversion.txt";

    /**
     * Returns false, after showing a dialog that closes the game, when there is no network.
     */
    public static boolean showNetAccessDialog(Activity aActivity) {
        ConnectivityManager aManager = (ConnectivityManager) aActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo aNetwork = aManager.getActiveNetworkInfo();
        if (aNetwork != null && aNetwork.isConnected()) {
            return true;
        }
        showAppCloseDialog(aActivity, aActivity.getString(R.string.engine_no_network));
        return false;
    }

    /**
     * Returns false, after showing a dialog that closes the game, when the version the engine
     * recorded differs from the installed package's versionCode. Nothing recorded yet passes.
     */
    public static boolean showGameVersionDialog(Activity aActivity) {
        String[] aRecorded = AxonSdkHelper.getParamsFromFile(GAME_VERSION_FILE, "\n");
        if (aRecorded.length == 0) {
            return true;
        }
        int aInstalled = 0;
        try {
            aInstalled = aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.getMessage());
        }
        if (aRecorded[0].trim().equals(String.valueOf(aInstalled))) {
            return true;
        }
        showAppCloseDialog(aActivity, aActivity.getString(R.string.engine_version_mismatch));
        return false;
    }

    /**
     * Joins the SDK to the engine: the game's SDK callback receives the engine's SDK messages
     * from now on.
     */
    public static void initInActivity(Activity aActivity) {
        Axon3dSdkCallback aCallback = new Axon3dSdkCallback();
        aCallback.initThirdSdkCallback((AxonBaseActivity) aActivity);
        AxonSdkHelper.getInstance().init(aActivity, aCallback);
    }

    /**
     * The extras the game was launched with, or null.
     */
    public static Bundle getLaunchIntentParams() {
        return AxonBaseActivity.gActivity.getIntent().getExtras();
    }

    /**
     * The app's own writable folder, where the engine keeps its files.
     */
    public static String getAxonWritablePath() {
        return AxonBaseActivity.gContext.getFilesDir().getAbsolutePath();
    }

    /**
     * Shows the message in a dialog whose only button ends the game.
     */
    public static void showAppCloseDialog(Activity aActivity, String aMessage) {
        new AlertDialog.Builder(aActivity).setMessage(aMessage).setCancelable(false)
                .setPositiveButton(R.string.engine_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    /**
     * Ends the game and starts it again after the delay.
     */
    public static void restartAPP(Activity aActivity, int aDelayMs) {
        Intent aIntent = new Intent(aActivity, aActivity.getClass());
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent aRestart = PendingIntent.getActivity(aActivity, 0, aIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager aAlarmManager = (AlarmManager) aActivity.getSystemService(Context.ALARM_SERVICE);
        aAlarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + aDelayMs, aRestart);
        Process.killProcess(Process.myPid());
    }
}
