/*
 * Stands in for the TapDB analytics service's game tracker: it keeps what the game tells it, one
 * line per call in the order received (for example "setLevel(12)"), instead of sending it.
 */
package com.xindong.tyrantdb;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TyrantdbGameTracker {
    /** What the tracker was told, oldest first. */
    public static final List<String> RECORD = new ArrayList<String>();

    public static void setUserDeprecated(String aUserId, int aUserType, int aUserSex, int aUserAge, String aUserName) {
        RECORD.add("setUserDeprecated(" + aUserId + ", " + aUserType + ", " + aUserSex + ", " + aUserAge + ", " + aUserName + ")");
    }

    public static void setServer(String aServer) {
        RECORD.add("setServer(" + aServer + ")");
    }

    public static void setLevel(int aLevel) {
        RECORD.add("setLevel(" + aLevel + ")");
    }

    public static void onResume(Activity aActivity) {
        RECORD.add("onResume(" + aActivity.getClass().getSimpleName() + ")");
    }
}
