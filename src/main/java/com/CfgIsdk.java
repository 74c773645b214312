/*
 * Central static helper for an SDK integration that keeps feature flags, permission request codes,
 * preference keys and user-facing text, plus routines for permissions, stored preferences, login
 * results and top-up results. Nearly every stored value passes through setget_preference_str,
 * which reads or writes one string in the default SharedPreferences. Login and top-up outcomes are
 * turned into JSON objects tagged with a typeListener value and handed on through set_result to
 * Garvitia.setCallbackResult. AuthLogin must store the last-login JSON before
 * SetPasswordAndUsername runs, because that method reads it back to copy the credentials that
 * LoginValue later places into the login form fields.
 */
package com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.Garvitia;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.common.InterfaceExit;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.garvitia.android.service.ServiceFloatingAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every member except readSms is static, so callers use the class directly without creating an
 * instance.
 */
public class CfgIsdk
{
    public static final boolean f_test_eula = false;
    public static final boolean f_permission_blocking = false;
    public static final boolean f_test_facebook = false;
    public static final boolean f_test_login = false;
    /**
     * Unlike most flags here this one is not final, so any code can change it at run time.
     */
    public static boolean f_test_login_error2 = false;
    public static final boolean f_login_log2 = false;
    public static final boolean f_permission_blocking_exec = true;
    public static final boolean f_resume_reply = true;
    public final static boolean f_disable_callbackold = true;
    public final static boolean f_login_backpressed = true;
    public final static boolean f_exit_auth = true;
    public final static boolean f_checkpermission = true;
    public final static boolean f_disable_service_alert_test = false;
    public final static boolean f_disable_service_alert = true;
    public final static boolean f_open_event_read_bypass = true;
    public final static boolean f_open_event_read = true;
    public final static boolean f_permission_read_phone = true;
    public final static boolean f_binding_guest = false;
    public final static boolean f_test_bypass = false;
    public final static boolean f_test_bypass_id = false;
    public final static boolean f_stop_show = true;
    public final static boolean f_test_binding_account = false;
    public final static boolean f_remove_toast = true;

    public final static boolean f_topup_v2 = true;
    public final static boolean f_topup_v2_web = true;
    public final static boolean f_topup_v2_web_test = false;
    public final static boolean f_topup_v2_web_slash = false;
    public static final boolean f_topup_v2_loadsvendor = true;
    public final static boolean f_topup_v2_login = true;
    public final static boolean f_topup_v2_login_fb = true;
    public final static boolean f_topup_v2_file = false;
    public final static boolean f_topup_v2_header = true;
    public final static boolean f_topup_v2_loadsvendor_log = false;
    public final static boolean f_topup_v2_loadsvendor_test = false;
    public final static boolean f_topup_v2_click = true;
    public final static boolean f_topup_improvement = false;
    public final static boolean f_google_payment = true;

    public final static boolean f_topup_improvement_b = true;
    public final static boolean f_floating_stable = false;
    public final static boolean f_floating = true;
    public final static boolean f_x_mods = true;

    public final static boolean f_topup_error = true;
    public final static boolean f_topup_error_false = false;

    public final static boolean f_topup = true;
    public final static boolean f_login = true;

    public static final boolean f_login_improve = true;
    public static final boolean f_login_fb_log = false;

    public static final boolean f_login_garvitia_log = false;
    public static final boolean f_login_log = false;
    public static final boolean f_login_new_feature = true;

    public static final boolean f_log_floating = false;
    public static final boolean f_log_floating_fs = true;
    public final static boolean f_floating_hide = true;

    public final static boolean f_test_floating  = false;

    public final static boolean f_test_device_update = true;

    /**
     * Numeric settings for floating-button placement; their meaning comes from the code that reads
     * them.
     */
    public static final int int_left_limit = 0;
    public static final int int_topzone = -25;
    public static final int int_bottomzone = 102;
    public static final int int_showFloatingActionMode = 8723;
    /**
     * Holds the ServiceFloatingAction class, so other code can name the floating service through
     * this constant.
     */
    public static final Class<?> Class_Floating = ServiceFloatingAction.class;

    /**
     * Mutable shared slot, null until some caller assigns it.
     */
    public static InterfaceExit InterfaceExit_Topup = null;
    /**
     * Runtime switches: f_show_logx gates LogCfgIsdk and f_isToast gates Alert_, and both start
     * false.
     */
    public static boolean f_show_logx = false;
    public static boolean f_isToast = false;
    public static boolean f_sms_button_disable = false;

    /**
     * Request codes passed to ActivityCompat.requestPermissions and returned in
     * onRequestPermissionsResult; all are small positive values, which keeps them inside the range
     * that requestPermissions accepts.
     */
    public final static int p_Global = 215;
    public final static int p_READ_PHONE_STATE = 10;
    public final static int p_USE_CREDENTIALS = 11;
    public final static int p_GET_ACCOUNTS = 12;
    public final static int p_CHANGE_WIFI_STATE = 13;
    public final static int p_WRITE_SMS = 15;
    public final static int p_READ_SMS = 16;
    public final static int p_RECEIVE_SMS = 17;
    public final static int p_SEND_SMS = 18;
    public final static int p_WRITE_EXTERNAL_STORAGE = 19;
    public final static int p_CHANGE_NETWORK_STATE = 20;
    public final static int p_ACCESS_NETWORK_STATE = 21;
    public final static int p_ACCESS_FINE_LOCATION = 22;
    public final static int p_INTERNET = 23;
    public final static int p_WAKE_LOCK = 24;
    public final static int p_VIBRATE = 25;
    public final static int p_CALL_PHONE = 26;
    public final static int p_GET_TASKS = 27;
    public final static int p_BROADCAST_STICKY = 28;
    public final static int p_SYSTEM_ALERT_WINDOW = 29;
    public final static int p_BATTERY_STATS = 30;
	public final static int p_READ_EXTERNAL_STORAGE = 31;
    public final static int p_ACCESS_WIFI_STATE = 14;

    /**
     * Keys for values kept in the default SharedPreferences: strk_username and strk_password are
     * written by SetPasswordAndUsername and read by LoginValue.
     */
    public final static String strk_username = "userjjo853fnem";
    public final static String strk_password = "pass32sdword";

    public final static String strk_socmed_id = "fbie321";
    public final static String strk_socmed_name = "sn6hsd3";
    public final static String strk_socmed_email = "ssemyyw23";
    public final static String strk_socmed_token = "ftkDD201";

    public final static String strk_json_xc = "json66fdf";
    public final static String str_send_sms_to = "Send SMS to";

    public final static String str_display_sms_sent = "SMS Sent";

    public final static String strk_bannerLogin = "bannerLoginxc245";
    public final static String strk_bannerLoginBR = "bannerLoginBRxc245";

    /**
     * Key under which AuthLogin stores the full authenticated-account JSON, which
     * SetPasswordAndUsername then parses.
     */
    public final static String strk_loginLastCheck = "loginLastCheck6675s2";

    public final static String str_aCharacterId = "aCharacterId";
    public final static String str_aServerId = "aServerId";
    public final static String str_aCharacterName = "aCharacterName";

    /**
     * Preference key for the stored callback result that get_result reads back.
     */
    public final static String strk_result = "re7-3h22";
    public final static String strk_x_float = "xs324g";
    public final static String strk_y_float = "ys324g";

    public final static String strk_show_floating_button = "sb656234ee";
    public final static String str_floating_button_wording = "To show floating button, please enabled the \"Draw Over Other Apps\" permission";
    public static final String strk_orderIdTopUp = "order3224aIdTopUp";

    public final static String strk_resume_login = "logbb845r";

    public final static String strk_is_left = "lefts324g";

    public final static String strk_activate_read_phone = "activate_read_phone2212f3";
    public final static String strk_activate_reading_permission = "activate_reading_permission2212f3";

    public final static String strk_mode_floating = "mfl673r";

    /**
     * Preference key for a one-shot flag: AuthLogin reads it and then clears it on each
     * authenticated call.
     */
    public final static String strk_from_update_device = "from_update_device21-33";
    public final static String strk_is_topup_list = "is_topup_listsdfsee2";
    public final static String strk_screen_rotation = "rota342fees";
    public final static String strk_tmanagerres = "tmanage3345rres";

    public static final String str_all_permission_is_required_v2 = "All permissions are required. Thank you for allowing it. Restart application ? ";
    public static final String str_wording_permission =  "These permissions are required for sending SMS, Try submit button again ?";

    /**
     * Key names used inside top-up JSON; when a payment's in-game name is JSON whose Mode equals
     * str_APIVersion2, onTopupComplete copies these fields into its result.
     */
    public static final String str_SetPref = "SetPref";
    public static final String str_Mode = "Mode";
    public static final String str_APIVersion2 = "APIVersion2";
    public static final String str_CharacterName = "CharacterName";
    public static final String str_GameProductId = "GameProductId";
    public static final String str_GoodsName = "GoodsName";
    public static final String str_ServerName = "ServerName";
    public static final String str_CustomParameter = "CustomParameter";
    public static final String str_aCharacterLevel = "aCharacterLevel";
    public static final String str_OrderId = "OrderId";
    public static final String str_GoogleOrderId = "GoogleOrderId";

    public static final String str_BANNER_Url_default = "BANNER_Url_default";
    public static final String str_CS_Url_default = "CS_Url_default";

    public static final String strd_please_tryagainlater = "Please try again later";
    public static final String str_please_allowed_permission = "Please Allowed Permission";
    public static final String str_please_install_fb = "Please install Facebook application to use this feature";
    public static final String str_please_login_first = "Please Login First";

    public static final String str_data = "data";
    public static final String str_vi = "vi";
    public static final String str_cc = "cc";
    public static final String strk_activity_start = "st88art";
    /**
     * str_typeListener is the JSON key that tells the callback receiver which event a result
     * describes, with str_onAuthenticated or str_onTopupComplete as its value.
     */
    public static final String str_typeListener = "typeListener";
    public static final String str_onAuthenticated = "onAuthenticated";
    public static final String str_onTopupComplete = "onTopupComplete";

    public static final String strk_hasWindowFocus = "yhasWindowFocus76sd";
    public static final String strk_Close_UI = "Close_UI";
    public static final String str_InGameName = "InGameName";

    public static final String strk_aCharacterLevel = "aCharacter662Level";

    public static final String str_goods_code = "goods_code";

    public static int onTouch_ACTION_UP_corner = 938293;

    /**
     * Writes at verbose level under tag "/b/" only while f_show_logx is true; otherwise the
     * message is dropped.
     */
    public static final void LogCfgIsdk(String aMessage)
    {
        if (f_show_logx == true)
        {
            Log.v("/b/", aMessage);
        }
    }

    public static final int i_max_button = 4;
    public static final int i_costume_gap = 10;


    /**
     * Shows a dialog only while f_isToast is true, so with the default false it does nothing.
     */
    public static final void Alert_(String msg, Activity Activity_)
    {
        if (f_isToast == true)
        {
            AlertDialog.Builder  builder = new AlertDialog.Builder(Activity_);

            // The dialog cannot be dismissed with Back or an outside touch; its single Ok button
            // is the only way to close it.
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Returns true only when the permission is already granted; it only checks and never asks the
     * user, and key_output has no effect on the result.
     */
    public static boolean CheckPermission_s2_p(Activity context, String permission_input, int key_output)
    {
        boolean result_global = true;
        int permissionCheck = ContextCompat.checkSelfPermission(context, permission_input);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED)
        {
            result_global= false;
        }
        return result_global;
    }
    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted, using the shared single-permission check.
     */
    public static boolean CheckPermission_storage_check(Activity context)
    {
        boolean result_global = true;
        String permission_input = "android.permission.WRITE_EXTERNAL_STORAGE";
        int key_output = CfgIsdk.p_WRITE_EXTERNAL_STORAGE;

        if (CfgIsdk.CheckPermission_s2_p(context,permission_input,key_output) == false)
        {
            result_global=false;
        }

        return result_global;
    }




    /**
     * Returns true only when both READ_PHONE_STATE and SEND_SMS are granted; both are checked even
     * after the first one fails.
     */
    public static boolean CheckPermission_v2(Activity context)
    {
        boolean result_global = true;

        String permission_input = "android.permission.READ_PHONE_STATE";
        int key_output = CfgIsdk.p_READ_PHONE_STATE;

        if (CfgIsdk.CheckPermission_s2_p(context,permission_input,key_output) == false)
        {
            result_global=false;
        }

        permission_input = "android.permission.SEND_SMS";
        key_output = CfgIsdk.p_SEND_SMS;


        if (CfgIsdk.CheckPermission_s2_p(context, permission_input, key_output) == false) {
            result_global = false;
        }





        return result_global;
    }
    /**
     * Reports whether READ_EXTERNAL_STORAGE is granted.
     */
    public static boolean CheckPermission_readstorage(Activity context)
    {
        boolean result_global = true;

        String permission_input = "android.permission.READ_EXTERNAL_STORAGE";
        int key_output = CfgIsdk.p_READ_EXTERNAL_STORAGE;

        if (CfgIsdk.CheckPermission_s2_p(context,permission_input,key_output) == false)
        {
            result_global=false;
        }

        return result_global;
    }
    /**
     * Reports whether READ_PHONE_STATE is granted, without the SEND_SMS check that
     * CheckPermission_v2 adds.
     */
    public static boolean CheckPermission_v2_readPhone(Activity context)
    {
        boolean result_global = true;

        String permission_input = "android.permission.READ_PHONE_STATE";
        int key_output = CfgIsdk.p_READ_PHONE_STATE;

        if (CfgIsdk.CheckPermission_s2_p(context,permission_input,key_output) == false)
        {
            result_global=false;
        }






        return result_global;
    }


    /**
     * Asks for every permission in the array in one system dialog, with key_output as the request
     * code; the answer arrives later in the activity's onRequestPermissionsResult and not as a
     * return value.
     */
    public static void CheckPermission_s2(Activity context,String[] permission_input,int key_output)
    {

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (int i = 0; i < permission_input.length;i++)
        {
            listPermissionsNeeded.add(permission_input[i]);
        }

        // An empty array sends no request; a null array throws before this point, since its length
        // is read in the loop.
        if (!listPermissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(context,listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),key_output);
        }


    }
    /**
     * Same request as CheckPermission_s2, but any exception, such as from a null array, is caught
     * and ignored, so the caller gets no sign that nothing was requested.
     */
    public static void CheckPermission_storage_request(Activity context,String[] permission_input,int key_output)
    {
        try {

            List<String> listPermissionsNeeded = new ArrayList<>();
            for (int i = 0; i < permission_input.length; i++) {
                listPermissionsNeeded.add(permission_input[i]);
            }

            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(context, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), key_output);
            }
        }
        catch (Exception e)
        {

        }


    }

    /**
     * Always returns true and checks no permission.
     */
    public static boolean CheckPermission_readSms(Activity context)
    {
        boolean result_global = true;

        return result_global;
    }
    /**
     * Reads or writes one string preference, chosen by acts: with set_id the input is stored under
     * key_str with a blocking commit and is also returned, and with get_id the stored value is
     * returned, or "" if the key is missing.
     */
    public static final String setget_preference_str(String input,Context context,byte acts,String key_str)
    {
        String result = "";
        try
        {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Any acts value other than get_id or set_id matches neither branch and returns ""
            // without touching storage; because get_id and set_id are non-final statics,
            // reassigning them changes which bytes match.
            if (acts == set_id)
            {
                result = input;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(key_str, result);
                editor.commit();
            }
            if (acts == get_id)
            {

                result = preferences.getString(key_str, "");
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public static byte get_id = 0;
    public static byte set_id = 1;

    /**
     * With bAllow fixed to true, the result string goes straight to Garvitia.setCallbackResult and
     * is not written to preferences.
     */
    public static void set_result(String s,Context context)
    {
        boolean bAllow = true;
        if (bAllow)
        {
            Garvitia.setCallbackResult(s);
        }
        else
        {

            LogCfgIsdk("f_test_device_update sRR ");
            setget_preference_str(s,context, set_id,strk_result);
        }
    }
    /**
     * Returns whatever is stored under strk_result, or "" when nothing has been stored there.
     */
    public static String get_result(Context context)
    {
        return setget_preference_str("",context, get_id,strk_result);
    }
    /**
     * Builds the top-up callback JSON from the payment and passes it to set_result; any exception,
     * including a null aPayment, is caught and no callback is sent.
     */
    public static void onTopupComplete(int aErrorCode, Payment aPayment,Activity mActivity)
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put(CfgIsdk.str_typeListener, CfgIsdk.str_onTopupComplete);
            // The error code is sent as a string, for example 0 becomes "0".
            result.put("ErrorCode", String.valueOf(aErrorCode));
            result.put("VendorId", aPayment.getVendorId());
            result.put("UserId", aPayment.getUserId());

            result.put("ServerId", aPayment.getServerId());
            result.put("CharacterId", aPayment.getCharacterId());

            // Stays true unless the in-game name turns out to be an API version 2 JSON payload,
            // and decides whether the raw InGameName field is added.
            boolean isPlainInGameName  = true;
            try {
                LogCfgIsdk("format_result ");
                // InGameName may carry a JSON payload for API version 2 purchases
                JSONObject order = new JSONObject(aPayment.getInGameName());
                // For example, an InGameName of "Hero" fails to parse and falls to the catch, so
                // the flag stays true and "Hero" is sent; an InGameName of
                // {"Mode":"APIVersion2","GoodsName":"Gem"} copies Mode and GoodsName, sends the
                // other listed fields as "", and leaves out InGameName.
                if (order.optString(str_Mode,"").equals(str_APIVersion2))
                {
                    result.put(str_Mode, order.optString(str_Mode, ""));
                    result.put(str_CharacterName, order.optString(str_CharacterName, ""));
                    result.put(str_GameProductId,order.optString(str_GameProductId, ""));
                    result.put(str_GoodsName, order.optString(str_GoodsName, ""));
                    result.put(str_ServerName,order.optString(str_ServerName, ""));
                    result.put(str_CustomParameter, order.optString(str_CustomParameter, ""));
                    result.put(str_aCharacterLevel, order.optString(str_aCharacterLevel, ""));
                    result.put(str_OrderId,order.optString(str_OrderId, ""));
                    LogCfgIsdk("JSONObject_ " + result.toString());
                    isPlainInGameName  = false;
                }

            }
            catch (Exception e)
            {


            }

            if (isPlainInGameName)
            {
                result.put("InGameName", aPayment.getInGameName());
            }
            result.put("Sku", aPayment.getSku());

            // Because str_OrderId is also "OrderId", this put replaces any OrderId copied from the
            // API version 2 payload with the payment's own order id.
            result.put("OrderId", aPayment.getOrderId());
            result.put("PurchaseToken", aPayment.getPurchaseToken());
            result.put("PurchaseDate", aPayment.getPurchaseDate());

            set_result(result.toString(),mActivity);


        }
        catch (Exception e)
        {

        }
    }
    /**
     * Clears the stored last user id by writing an empty string under the key from
     * SharedPreferencesManager; the entry remains but holds "".
     */
    public static void wipe_user_data(Activity aActivity)
    {
        setget_preference_str("", aActivity, set_id,SharedPreferencesManager.KEY_LAST_USER_ID);
    }
    public static void format_result(JSONObject JSONObject_,String username_forcing)
    {
    }
    /**
     * Hides the soft keyboard for whichever view has focus; when nothing has focus, a null window
     * token is passed.
     */
    public static void hideKeyboard(Activity mActivity)
    {
       // Check if no view has focus:
        InputMethodManager inputManager = (InputMethodManager)
                mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow((null == mActivity.getCurrentFocus()) ? null :
        mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


    }
    /**
     * Fills both fields with the stored credentials, or with "" if none are stored; nothing
     * happens unless both fields are non-null.
     */
    public static void LoginValue(EditText username,EditText password,Activity aActivity)
    {
        if (username != null && password != null) {

            String username_str = setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_username);
            String password_str = setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_password);
            username.setText(username_str);
            password.setText(password_str);
        }
    }

    /**
     * Copies Username and Password from the last-login JSON into their own preference keys, but
     * only when IsBoundToGarvitia is "1" and both values are non-empty; otherwise the stored
     * credentials stay as they were.
     */
    public static void SetPasswordAndUsername(Activity aActivity)
    {
        try {
            String lastLogin = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, strk_loginLastCheck);
            // An empty or malformed last-login string makes this constructor throw, and the catch
            // below makes the whole method do nothing.
            JSONObject lastLoginJson = new JSONObject(lastLogin);
            String username = lastLoginJson.optString("Username", "");
            String password = lastLoginJson.optString("Password", "");
            String flag = lastLoginJson.optString("IsBoundToGarvitia", "0");
            if (flag.equals("1")) {
                if (!username.equals(""))
                {
                    if (!password.equals(""))
                    {
                        CfgIsdk.setget_preference_str(username, aActivity, CfgIsdk.set_id, CfgIsdk.strk_username);
                        CfgIsdk.setget_preference_str(password, aActivity, CfgIsdk.set_id, CfgIsdk.strk_password);
                    }
                }
            }
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Builds the authentication callback JSON, saves it as the last login, updates the stored
     * credentials and sends it through set_result; a null account sends nothing.
     */
    public static void AuthLogin(int aErrorCode, Account aAccount,Activity Activity_)
    {
        if (aAccount != null)
        {
            // A pending device update flag is consumed here and turns the error code into "1"
            boolean isFromUpdateDevice = false;
            String fromUpdateDevice = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, CfgIsdk.strk_from_update_device);
            if (!TextUtils.isEmpty(fromUpdateDevice)) {
                isFromUpdateDevice = true;
            }
            // The flag is cleared right after it is read, so only the first authentication after
            // it was set sees it.
            CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.set_id, CfgIsdk.strk_from_update_device);



            JSONObject result = new JSONObject();
            try
            {

                result.put(CfgIsdk.str_typeListener, CfgIsdk.str_onAuthenticated);
                String errC = String.valueOf(aErrorCode);
                // After a device update, every code except -1 is reported as "1": for example 0
                // becomes "1", while -1 stays "-1".
                if (isFromUpdateDevice == true)
                {
                    if (!errC.equals("-1"))
                    {
                        errC = "1";
                    }
                }
                result.put("ErrorCode", errC);
                result.put("Id", aAccount.getId());
                result.put("Token", aAccount.getToken());
                result.put("SecurityToken", aAccount.getSecurityToken());
                result.put("Name", aAccount.getName());
                result.put("Username", aAccount.getUsername());

                boolean bPassword = false;
                // With bPassword fixed to false, no Password field is added to the result.
                if (bPassword)
                {
                    String password = aAccount.getPassword();
                    String IsBoundToGarvitia = String.valueOf(aAccount.getIsBoundToGarvitia());
                    if (isFromUpdateDevice == true)
                    {

                        if (IsBoundToGarvitia.equals("1"))
                        {
                            password = setget_preference_str(result.toString(), Activity_, CfgIsdk.get_id, CfgIsdk.strk_password);
                        }
                    }
                    result.put("Password", password);
                }
                result.put("Email", aAccount.getEmail());
                result.put("PhoneNumber", aAccount.getPhoneNumber());
                result.put("Country", aAccount.getCountry());
                result.put("Gender", aAccount.getGender());
                result.put("Birthdate", aAccount.getBirthdate());
                result.put("SecretQuestion", aAccount.getSecretQuestion());
                result.put("SecretAnswer", aAccount.getSecretAnswer());
                result.put("IsVerified", aAccount.getIsVerified());
                result.put("IsSecured", aAccount.getIsSecured());
                result.put("IsPlayNow", aAccount.getIsPlayNow());
                result.put("IsBoundToGarvitia", aAccount.getIsBoundToGarvitia());
                result.put("IsBoundToFacebook", aAccount.getIsBoundToFacebook());
                result.put("IsBoundToGoogle", aAccount.getIsBoundToGoogle());

                // This must come before SetPasswordAndUsername, which reads this exact key to find
                // the credentials it copies.
                CfgIsdk.setget_preference_str(result.toString(), Activity_, CfgIsdk.set_id, strk_loginLastCheck);
                SetPasswordAndUsername(Activity_);

                set_result(result.toString(),Activity_)   ;
            }
            catch (Exception e)
            {

            }

        }

    }
    /**
     * On each call, clears the strk_bannerLogin preference and opens OpenCSActivity with
     * str_BANNER_Url_default as the "myurl" extra.
     */
    public static void bannerLogin(Activity aActivity)
    {
        boolean isShowEvent = true;
        if (isShowEvent == true) {
            LogCfgIsdk("bannerLogin FB Set Init ");
        }



        setget_preference_str("",aActivity,get_id,strk_bannerLogin);
        String str = "bypass";
        LogCfgIsdk("bannerLogin xx231 " + str);
        // str is the non-empty constant "bypass", so this branch runs on every call.
        if (!TextUtils.isEmpty(str))
        {
            LogCfgIsdk("bannerLogin PASS ");
            setget_preference_str("",aActivity,set_id,CfgIsdk.strk_bannerLogin);

            Intent i = new Intent(aActivity, OpenCSActivity.class);
            // FLAG_ACTIVITY_NEW_TASK starts the activity in a new task rather than on top of the
            // caller's task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("myurl", CfgIsdk.str_BANNER_Url_default);
            aActivity.startActivity(i);
        }

    }
    /**
     * Looks up a string resource by name in the app's own package; when no resource has that name,
     * getIdentifier returns 0 and getString throws Resources.NotFoundException.
     */
    public static String get_resource_name(Context context, String strName)
    {
        Resources res = context.getResources();

        int id = res.getIdentifier(strName, "string", context.getPackageName());
        return res.getString(id);
    }
    public void readSms(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, TopupListener aListener)
    {

    }


    /**
     * Logs out of Facebook and starts a fresh login that asks for email and public_profile; its
     * callbacks only write log messages, and no result is returned to the caller.
     */
    public static void ForceFacebookLoginTest(Activity aActivity)
    {
        CfgIsdk.LogCfgIsdk("ForceFacebookLoginTest");
        LoginManager.getInstance().logOut();

        CallbackManager mFacebookCallbackManager;
        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager manager = LoginManager.getInstance();
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        permissions.add("public_profile");
        manager.logInWithReadPermissions(aActivity, permissions);
        // The callback is registered on a CallbackManager created inside this method, so it is
        // reachable only through this local reference.
        manager.registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                CfgIsdk.LogCfgIsdk("onSuccess - doLogin");

            }

            @Override
            public void onCancel() {

                CfgIsdk.LogCfgIsdk("Facebook login canceled");

            }

            @Override
            public void onError(FacebookException error) {

                CfgIsdk.LogCfgIsdk("onError - doLogin: " + error.getMessage());

            }
        });
        CfgIsdk.LogCfgIsdk("ForceFacebookLoginTest E");
    }
}
