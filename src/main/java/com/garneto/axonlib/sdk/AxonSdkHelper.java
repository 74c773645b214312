/*
 * Bridges engine requests to a game SDK through one lazily created instance. Callers post a
 * message whose what field holds an action code; a Handler on the main looper delivers it to
 * dispatch, which calls the matching SDKCallback method with the stored activity, so SDK work runs
 * on the main thread whichever thread sent it. init must run before any message is handled,
 * because dispatch uses the callback without a null check, while the lifecycle forwarders skip
 * until then. Static helpers read separator-delimited fields from the engine's writable folder.
 */
package com.garneto.axonlib.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * The engine's bridge to the game's SDK. The engine's requests (do*) and the SDK's results (on*)
 * travel as messages on the main thread, each code dispatched to the SDKCallback.
 */
public class AxonSdkHelper {
    private static AxonSdkHelper mSingletonInstance;

    private Activity mActivity;
    private SDKCallback mSDKCallback;
    /**
     * Bound to the main looper rather than the creating thread's, so messages sent from the GL
     * thread or any other thread are handled on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message aMessage) {
            dispatch(aMessage);
        }
    };

    /**
     * The game's SDK side of the bridge.
     */
    public interface SDKCallback {
        /**
         * Requests and results come in pairs: each do method takes an odd code and its on method
         * the next even one, for example doLogin on 3 and onLogin on 4.
         */
        void doInit(Activity aActivity, Message aMessage);

        void onInit(Activity aActivity, Message aMessage, String aSdkInfo);

        void doLogin(Activity aActivity, Message aMessage);

        void onLogin(Activity aActivity, Message aMessage, String aSdkUserInfo);

        void doLogout(Activity aActivity, Message aMessage);

        void onLogout(Activity aActivity, Message aMessage);

        void doExit(Activity aActivity, Message aMessage);

        void onExit(Activity aActivity, Message aMessage);

        void doPay(Activity aActivity, Message aMessage);

        void onPay(Activity aActivity, Message aMessage);

        void doCharge(Activity aActivity, Message aMessage);

        void onCharge(Activity aActivity, Message aMessage);

        void doUserCenter(Activity aActivity, Message aMessage);

        void onUserCenter(Activity aActivity, Message aMessage);

        void doSubmitExtendData(Activity aActivity, Message aMessage);

        void onSubmitExtendData(Activity aActivity, Message aMessage);

        void doSetRoleData(Activity aActivity, Message aMessage);

        void onSetRoleData(Activity aActivity, Message aMessage);

        void doSwitchUser(Activity aActivity, Message aMessage);

        void onSwitchUser(Activity aActivity, Message aMessage);

        /**
         * Read by dispatch just before onInit, code 2, and passed to it as the SDK info.
         */
        String getSdkInfo();

        /**
         * Read just before onLogin, code 4, and passed to it as the user info.
         */
        String getSdkUserInfo();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void onRestart();

        void onActivityResult(int aRequestCode, int aResultCode, Intent aData);

        void onNewIntent(Intent aIntent);

        void onConfigurationChanged(Configuration aNewConfig);
    }

    public static AxonSdkHelper getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AxonSdkHelper();
        }
        return mSingletonInstance;
    }

    /**
     * Sets the activity the SDK works in and the callback that receives the messages.
     */
    public void init(Activity aActivity, SDKCallback aCallback) {
        // Both are replaced on each call; messages already queued go to whichever callback is set
        // when they are handled.
        mActivity = aActivity;
        mSDKCallback = aCallback;
    }

    public void sendSdkMessage(int aCode, Message aMessage) {
        // Overwrites any what the caller set; once sent, the message belongs to the Handler and
        // must not be reused or recycled by the caller.
        aMessage.what = aCode;
        mHandler.sendMessage(aMessage);
    }

    public void sendSdkEmptyMessage(int aCode) {
        // The callback then gets a message carrying only the code, with no data.
        mHandler.sendEmptyMessage(aCode);
    }

    private void dispatch(Message aMessage) {
        LogUtils.d("AxonSdkHelper message " + aMessage.what);
        // Codes 1 to 20 reach the callback; any other code is only logged above and dropped.
        switch (aMessage.what) {
            case 1:
                mSDKCallback.doInit(mActivity, aMessage);
                break;
            case 2:
                mSDKCallback.onInit(mActivity, aMessage, mSDKCallback.getSdkInfo());
                break;
            case 3:
                mSDKCallback.doLogin(mActivity, aMessage);
                break;
            case 4:
                mSDKCallback.onLogin(mActivity, aMessage, mSDKCallback.getSdkUserInfo());
                break;
            case 5:
                mSDKCallback.doLogout(mActivity, aMessage);
                break;
            case 6:
                mSDKCallback.onLogout(mActivity, aMessage);
                break;
            case 7:
                mSDKCallback.doExit(mActivity, aMessage);
                break;
            case 8:
                mSDKCallback.onExit(mActivity, aMessage);
                break;
            case 9:
                mSDKCallback.doPay(mActivity, aMessage);
                break;
            case 10:
                mSDKCallback.onPay(mActivity, aMessage);
                break;
            case 11:
                mSDKCallback.doCharge(mActivity, aMessage);
                break;
            case 12:
                mSDKCallback.onCharge(mActivity, aMessage);
                break;
            case 13:
                mSDKCallback.doUserCenter(mActivity, aMessage);
                break;
            case 14:
                mSDKCallback.onUserCenter(mActivity, aMessage);
                break;
            case 15:
                mSDKCallback.doSubmitExtendData(mActivity, aMessage);
                break;
            case 16:
                mSDKCallback.onSubmitExtendData(mActivity, aMessage);
                break;
            case 17:
                mSDKCallback.doSetRoleData(mActivity, aMessage);
                break;
            case 18:
                mSDKCallback.onSetRoleData(mActivity, aMessage);
                break;
            case 19:
                mSDKCallback.doSwitchUser(mActivity, aMessage);
                break;
            case 20:
                mSDKCallback.onSwitchUser(mActivity, aMessage);
                break;
            default:
                break;
        }
    }

    // The activity's lifecycle reaches the callback once the start has created it.

    public void onStart() {
        // Null until init runs; lifecycle events before that are dropped, not queued.
        if (mSDKCallback != null) {
            mSDKCallback.onStart();
        }
    }

    public void onResume() {
        if (mSDKCallback != null) {
            mSDKCallback.onResume();
        }
    }

    public void onPause() {
        if (mSDKCallback != null) {
            mSDKCallback.onPause();
        }
    }

    public void onStop() {
        if (mSDKCallback != null) {
            mSDKCallback.onStop();
        }
    }

    public void onDestroy() {
        if (mSDKCallback != null) {
            mSDKCallback.onDestroy();
        }
    }

    public void onRestart() {
        if (mSDKCallback != null) {
            mSDKCallback.onRestart();
        }
    }

    public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (mSDKCallback != null) {
            mSDKCallback.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    public void onNewIntent(Intent aIntent) {
        if (mSDKCallback != null) {
            mSDKCallback.onNewIntent(aIntent);
        }
    }

    public void onConfigurationChanged(Configuration aNewConfig) {
        if (mSDKCallback != null) {
            mSDKCallback.onConfigurationChanged(aNewConfig);
        }
    }

    /**
     * Splits at each occurrence of the separator, keeping empty fields; empty text has none.
     */
    public static String[] splitParamsFromString(String aText, String aSeparator) {
        // Checked first because String.split on empty text returns one empty field rather than
        // none.
        if (aText.length() == 0) {
            return new String[]{};
        }
        // Pattern.quote makes the separator literal, so characters such as | or . are not regex
        // syntax; limit -1 keeps trailing empty fields, e.g. "a,,b," split at "," gives a, empty,
        // b, empty.
        return aText.split(Pattern.quote(aSeparator), -1);
    }

    /**
     * The fields of a file the engine wrote in its writable path; none when it is missing.
     */
    public static String[] getParamsFromFile(String aFileName, String aSeparator) {
        try {
            // A missing file throws FileNotFoundException, an IOException, so it lands in the
            // catch and yields no fields.
            FileInputStream aInput = new FileInputStream(new File(AxonUtils.getAxonWritablePath(), aFileName));
            ByteArrayOutputStream aContent = new ByteArrayOutputStream();
            byte[] aBuffer = new byte[1024];
            int aRead;
            // Reads in 1024-byte chunks until read returns -1 at end of file, writing only the
            // bytes actually read.
            while ((aRead = aInput.read(aBuffer)) != -1) {
                aContent.write(aBuffer, 0, aRead);
            }
            aInput.close();
            // Decoded only after all bytes are collected, so a UTF-8 character split across chunks
            // stays whole. Example: "12\n" split at newline gives "12" and an empty field.
            return splitParamsFromString(aContent.toString("UTF-8"), aSeparator);
        } catch (IOException e) {
            LogUtils.e("getParamsFromFile " + aFileName + ": " + e.getMessage());
            // Any read failure gives an empty array, which the version check in AxonUtils treats
            // as nothing recorded.
            return new String[]{};
        }
    }

    /**
     * Native entry points through which SDK results reach the engine core; their bodies come from
     * the loaded native library.
     */
    public static native void sdkCallback_nativeInitSuccess(String aSdkInfo);

    public static native void sdkCallback_nativeInitFail();

    public static native void sdkCallback_nativeLoginSuccess(String aToken, String aUserInfo);

    public static native void sdkCallback_nativePaySuccess();

    public static native void sdkCallback_nativePayFail();
}
