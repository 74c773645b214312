/*
 * Stores the last logged-in account and a few SDK values in the app's default shared preferences,
 * one key per value. A single instance bound to the application context does the reading and
 * writing, and every write is committed at once with commit(). Strings read as "" and booleans as
 * false when nothing is stored, which isUserLoggedIn relies on. setLastAccount writes a whole
 * login in one call, and the push getters are static, so callers can read them without the
 * instance.
 */
package com.garvitia.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garvitia.android.model.Account;

/**
 * The last login and a few SDK values, kept in the default shared preferences (where
 * CfgIsdk.setget_preference_str keeps its own). Texts read as "" when nothing is stored.
 */
public class SharedPreferencesManager {

    /** CfgIsdk.wipe_user_data empties this key, which logs the user out. */
    public static final String KEY_LAST_USER_ID = "last_user_id";
    private static final String KEY_LAST_TOKEN = "last_token";
    private static final String KEY_LAST_SECURITY_TOKEN = "last_security_token";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_LAST_PASSWORD = "last_password";
    private static final String KEY_LAST_PLAY_NOW_USER_ID = "last_play_now_user_id";
    private static final String KEY_LAST_PLAY_NOW_TOKEN = "last_play_now_token";
    private static final String KEY_LAST_USER_IS_PLAY_NOW = "last_user_is_play_now";
    private static final String KEY_LAST_USER_IS_BOUND_GARVITIA = "last_user_is_bound_garvitia";
    private static final String KEY_LAST_USER_IS_BOUND_FACEBOOK = "last_user_is_bound_facebook";
    private static final String KEY_LAST_USER_IS_BOUND_GOOGLE = "last_user_is_bound_google";
    private static final String KEY_GAME_PRODUCT_ID = "game_product_id";
    private static final String KEY_LAST_PUSH_ADS_ID = "last_push_ads_id";
    private static final String KEY_LAST_PUSH_IMAGE_URL = "last_push_image_url";

    /**
     * Built by the first getInstance call and then shared, so the context given to later calls is
     * ignored.
     */
    private static SharedPreferencesManager mSingletonInstance;

    /**
     * Taken from the application context in getInstance, so the instance does not keep an Activity
     * alive.
     */
    private final SharedPreferences mPreferences;

    private SharedPreferencesManager(Context aContext) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(aContext);
    }

    public static SharedPreferencesManager getInstance(Context aContext) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new SharedPreferencesManager(aContext.getApplicationContext());
        }
        return mSingletonInstance;
    }

    public static String getLastPushAdsId(Context aContext) {
        // Both push getters read the default preferences directly through the given context,
        // giving the same store the instance uses.
        return PreferenceManager.getDefaultSharedPreferences(aContext).getString(KEY_LAST_PUSH_ADS_ID, "");
    }

    public static String getLastPushImageUrl(Context aContext) {
        return PreferenceManager.getDefaultSharedPreferences(aContext).getString(KEY_LAST_PUSH_IMAGE_URL, "");
    }

    public boolean isUserLoggedIn() {
        // A stored empty id counts as logged out, as does no id at all.
        return !TextUtils.isEmpty(getLastUserId());
    }

    /**
     * Keeps what the next requests and logins need: id, tokens, username, the play-now flag (and,
     * for a play-now account, its id and token for the next play-now login) and the bound flags.
     */
    public void setLastAccount(Account aAccount) {
        // Each setter commits on its own, so a login is written as several separate commits rather
        // than one atomic edit.
        setLastUserId(aAccount.getId());
        setLastToken(aAccount.getToken());
        putString(KEY_LAST_SECURITY_TOKEN, aAccount.getSecurityToken());
        setLastUsername(aAccount.getUsername());
        setLastUserIsPlayNow(aAccount.getIsPlayNow() == 1);
        // The play-now id and token are written only for a play-now account. A later ordinary
        // login clears the play-now flag but leaves the earlier play-now id and token in place for
        // the next play-now login.
        if (aAccount.getIsPlayNow() == 1) {
            putString(KEY_LAST_PLAY_NOW_USER_ID, aAccount.getId());
            putString(KEY_LAST_PLAY_NOW_TOKEN, aAccount.getToken());
        }
        // The server sends the three bound flags as ints. Only 1 maps to true, so 0 or any other
        // value is stored as false.
        setLastUserIsBoundWithGarvitia(aAccount.getIsBoundToGarvitia() == 1);
        setLastUserIsBoundWithFacebook(aAccount.getIsBoundToFacebook() == 1);
        setLastUserIsBoundWithGoogle(aAccount.getIsBoundToGoogle() == 1);
    }

    public String getLastUserId() {
        return mPreferences.getString(KEY_LAST_USER_ID, "");
    }

    public void setLastUserId(String aUserId) {
        putString(KEY_LAST_USER_ID, aUserId);
    }

    public String getLastToken() {
        return mPreferences.getString(KEY_LAST_TOKEN, "");
    }

    public void setLastToken(String aToken) {
        putString(KEY_LAST_TOKEN, aToken);
    }

    public String getLastSecurityToken() {
        return mPreferences.getString(KEY_LAST_SECURITY_TOKEN, "");
    }

    public String getLastUsername() {
        return mPreferences.getString(KEY_LAST_USERNAME, "");
    }

    public void setLastUsername(String aUsername) {
        putString(KEY_LAST_USERNAME, aUsername);
    }

    public void setLastPassword(String aPassword) {
        putString(KEY_LAST_PASSWORD, aPassword);
    }

    public String getLastPlayNowUserId() {
        return mPreferences.getString(KEY_LAST_PLAY_NOW_USER_ID, "");
    }

    public String getLastPlayNowToken() {
        return mPreferences.getString(KEY_LAST_PLAY_NOW_TOKEN, "");
    }

    public boolean isLastUserPlayNow() {
        return mPreferences.getBoolean(KEY_LAST_USER_IS_PLAY_NOW, false);
    }

    public void setLastUserIsPlayNow(boolean aIsPlayNow) {
        // commit() writes synchronously on the calling thread, so the value is on disk when the
        // setter returns.
        mPreferences.edit().putBoolean(KEY_LAST_USER_IS_PLAY_NOW, aIsPlayNow).commit();
    }

    public void setLastUserIsBoundWithGarvitia(boolean aIsBound) {
        mPreferences.edit().putBoolean(KEY_LAST_USER_IS_BOUND_GARVITIA, aIsBound).commit();
    }

    public void setLastUserIsBoundWithFacebook(boolean aIsBound) {
        mPreferences.edit().putBoolean(KEY_LAST_USER_IS_BOUND_FACEBOOK, aIsBound).commit();
    }

    public void setLastUserIsBoundWithGoogle(boolean aIsBound) {
        mPreferences.edit().putBoolean(KEY_LAST_USER_IS_BOUND_GOOGLE, aIsBound).commit();
    }

    public String getGameProductId() {
        return mPreferences.getString(KEY_GAME_PRODUCT_ID, "");
    }

    public void setGameProductId(String aGameProductId) {
        putString(KEY_GAME_PRODUCT_ID, aGameProductId);
    }

    /**
     * All string writes go through here, so they all commit synchronously, as the boolean setters
     * do.
     */
    private void putString(String aKey, String aValue) {
        mPreferences.edit().putString(aKey, aValue).commit();
    }
}
