/*
 * The game id and SDK key are looked up by name through CfgIsdk.get_resource_name. The version
 * name and code are read from the PackageInfo of the running app's own package.
 */
package com.garvitia.android.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.CfgIsdk;

/**
 * The game's identity: its id and SDK key from the string resources, its version from the
 * package.
 */
public class StringResourceReader {

    public static String getGameId(Context aContext) {
        return CfgIsdk.get_resource_name(aContext, "game_id");
    }

    public static String getSdkKey(Context aContext) {
        return CfgIsdk.get_resource_name(aContext, "sdk_key");
    }

    public static String getGameVersionName(Context aContext) throws PackageManager.NameNotFoundException {
        // Flag 0 asks for no extra package details; a NameNotFoundException is passed on to the
        // caller.
        return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
    }

    public static int getGameVersionCode(Context aContext) throws PackageManager.NameNotFoundException {
        return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
    }
}
