/*
 * A facade that a host activity calls to drive login, logout, top-up screens, web pages, photo
 * sharing and a floating button service. Static helpers build intents that start SDK activities or
 * services. The singleton holds an ActionManager and a stack of NavigationControllers. State
 * passes between calls through CfgIsdk string preferences: the floating mode and start flag,
 * banner flags, and one-shot flags such as strk_show_floating_button and strk_resume_login that
 * onResume consumes. The host must call getInstance before any instance method and forward its
 * lifecycle, activity-result and permission callbacks, because the floating service is stopped in
 * onPause and restarted in onResume, and permission screens return through those callbacks.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.CfgIsdk;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garvitia.android.activity.BindAccountActivity;
import com.garvitia.android.activity.FloatingActionForcedActivity;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.activity.OpenEventActivity;
import com.garvitia.android.activity.OpenProfileActivity;
import com.garvitia.android.activity.TopupActivity;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.InterfaceCallbackSdk;
import com.garvitia.android.common.InterfaceExit;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.service.ServiceFloatingAction;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Keeps one lazily built instance in mSingletonInstance. Static members work without an instance
 * and share state only through preferences and InterfaceCallbackSdkClass.
 */
public class Garvitia {

    /**
     * Mode values are stored as text under CfgIsdk.strk_mode_floating. 0 is the plain button.
     */
    public static int Floating_FullScreen = 1;
    /**
     * Like Floating_FullScreen, this field is static but not final, so any code can reassign it.
     * The preference stores the number passed at call time, not this field, and
     * resumeFloatingAction compares against whatever Floating_FullScreen holds when it runs.
     */
    public static int Floating_NoNavigation = 2;
    /**
     * Milliseconds, in the same unit login_delayed sleeps for, so 5000 gives a five-second wait.
     */
    public static final int login_delay = 5000;

    /**
     * Set to null by onDestroy and onDestroy_lib, so the next getInstance builds and initialises a
     * fresh object.
     */
    private static Garvitia mSingletonInstance;
    /**
     * Created in init and again in showFloatingAction_old, then destroyed and set to null in
     * onDestroy. onBackPressed falls back to it when no navigation controller is open.
     */
    private ActionManager mActionManager;
    /**
     * Used as a stack: the last element is the top, the only one onBackPressed consults. Every
     * element receives configuration changes and activity results.
     */
    private ArrayList<NavigationController> mNavigatorList;
    /**
     * Stored by login_old when it asks for storage permission with request code 1101, instead of
     * showing the login channels at once.
     */
    private AuthenticationListener mTempAuthenticationListener;

    /**
     * Defaults to true. The onDestroy_lib parameter of the same name shadows this field inside
     * that method.
     */
    boolean service_destroy = true;

    /**
     * Set by the host. setCallbackResult drops every result while this is null.
     */
    public static InterfaceCallbackSdk InterfaceCallbackSdkClass = null;
    /**
     * topup records its top-up-list state in the CfgIsdk.strk_is_topup_list preference, not in
     * this field.
     */
    boolean is_topup_list = false;

    /**
     * Private, so instances come only from getInstance or getInstance_test, and each of those
     * follows construction with init.
     */
    private Garvitia() {

    }

    /**
     * The instance is created and initialised only on the first call, or the first call after
     * onDestroy. CfgIsdk.strk_bannerLoginBR is cleared only at that point. The other two keys are
     * cleared on every call.
     */
    public static Garvitia getInstance(Activity aActivity) {

        if (mSingletonInstance == null) {
            // With set_id, the first argument is the value written, so an empty string clears the
            // key.
            CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLoginBR);
            mSingletonInstance = new Garvitia();
            // init runs before the instance is returned, so the ActionManager and the controller
            // list exist before any instance method can be called.
            mSingletonInstance.init(aActivity);
        }
        CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_from_update_device);
        CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_tmanagerres);

        return mSingletonInstance;
    }

    /**
     * Null and empty results are dropped. Delivery runs synchronously on the caller's thread.
     */
    public static void setCallbackResult(String result) {
        if (InterfaceCallbackSdkClass != null && !TextUtils.isEmpty(result)) {
            InterfaceCallbackSdkClass.onCallbackSdk(result);
        }
    }


    /**
     * Returns the "m" string of the "d" object only when "s" equals "0". Example:
     * {"s":"0","d":{"m":"x"}} gives "x", while {"s":"1","d":{"m":"x"}} gives "". A missing "d",
     * malformed JSON or a null input ends with "", because the exception is caught and result
     * keeps its initial value.
     */
    public static String getStringErrorLogin(String input) {
        String result = "";

        try {
            JSONObject json = new JSONObject(input);
            String status = json.optString("s", "");
            if (status.equals("0")) {
                JSONObject data = json.optJSONObject("d");
                if (data != null) {
                    String message = data.optString("m", "");
                    result = message;
                }
            }
        } catch (Exception E) {

        }

        return result;
    }

    /**
     * Creates the instance the same lazy way as getInstance, but clears no preference keys.
     */
    private static Garvitia getInstance_test(Activity aActivity) {

        if (mSingletonInstance == null) {
            mSingletonInstance = new Garvitia();
            mSingletonInstance.init(aActivity);
        }

        return mSingletonInstance;
    }

    /**
     * Starts FloatingActionForcedActivity in the caller's task. FLAG_FROM_BACKGROUND adds no
     * new-task flag, unlike floatingActionActivity.
     */
    private static void showFloatingAction_st(Activity aActivity) {
        Intent i = new Intent(aActivity.getBaseContext(), FloatingActionForcedActivity.class);

        i.setFlags(Intent.FLAG_FROM_BACKGROUND);

        aActivity.startActivity(i);
    }

    /**
     * Passes mode Floating_FullScreen, which resumeFloatingAction later reads back to choose the
     * full-screen path.
     */
    public static void showFloatingActionFullScreen(Activity Activity_) {
        showFloatingActionMode(Activity_, Floating_FullScreen);
    }

    /**
     * Passes mode 0, the plain button.
     */
    public static void showFloatingAction(Activity Activity_) {
        showFloatingActionMode(Activity_, 0);
    }

    /**
     * Records the mode first. It then starts ServiceFloatingAction directly below API 23, or when
     * overlay drawing is already allowed. Otherwise it asks the user and, on Yes, opens the
     * overlay-permission screen for this package. On No nothing starts, but the stored mode stays
     * written.
     */
    public static void showFloatingActionMode(final Activity Activity_, final int mode) {

        // This block only logs whether the package manager reports SYSTEM_ALERT_WINDOW as granted,
        // and it never changes the path taken below.
        boolean bx = true;
        if (bx) {
            PackageManager pm = Activity_.getPackageManager();
            String packname = Activity_.getApplicationContext().getPackageName();
            CfgIsdk.LogCfgIsdk("show CC permission " + (pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packname) == PackageManager.PERMISSION_GRANTED));
        }

        // Stored as text under CfgIsdk.strk_mode_floating. resumeFloatingAction parses it back with
        // Integer.valueOf.
        CfgIsdk.setget_preference_str(String.valueOf(mode), Activity_, CfgIsdk.set_id, CfgIsdk.strk_mode_floating);
        // b_test is fixed at false, so the API-level check in the else branch decides the path.
        boolean b_test = false;
        if (b_test) {
            try {
                showFloatingAction_service(Activity_);
            } catch (WindowManager.BadTokenException e) {
                CfgIsdk.LogCfgIsdk("Lerror " + e);
            }
        } else {
            // Settings.canDrawOverlays exists from API 23. Below that the overlay permission comes
            // with installation, so the service starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(Activity_)) {
                    showFloatingAction_service(Activity_);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Activity_);
                    // setCancelable(false) means the dialog closes only through its two buttons,
                    // never by back or an outside tap.
                    builder.setMessage("To show floating button, please enabled the \"Draw Over Other Apps\" permission").setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // The "package:" URI opens the settings screen on this app's own entry
                            // rather than the full list.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Activity_.getPackageName()));

                            // onActivityResult turns the return from this screen into the
                            // CfgIsdk.strk_show_floating_button flag read by onResume.
                            Activity_.startActivityForResult(intent, CfgIsdk.int_showFloatingActionMode);

                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // Same direct start as the granted case above, for devices below API 23.
                showFloatingAction_service(Activity_);
            }
        }
    }

    /**
     * Only asks the system to start the service. Whether a button actually appears is up to
     * ServiceFloatingAction.
     */
    private static void showFloatingAction_service(Activity Activity_) {
        Intent intent = new Intent(Activity_, ServiceFloatingAction.class);

        Activity_.startService(intent);

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as an application or service
     * context, start the activity. floatingActionActivity, openCS, openEvent and openProfile use
     * the same flag.
     */
    public static void bindAccount(Context aActivity) {
        Intent i = new Intent(aActivity, BindAccountActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        aActivity.startActivity(i);
    }

    public static void floatingActionActivity(Context aActivity) {
        Intent i = new Intent(aActivity, FloatingActionForcedActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        aActivity.startActivity(i);
    }

    public static void openCS(Context aActivity) {
        Intent i = new Intent(aActivity, OpenCSActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // openCS passes CfgIsdk.str_CS_Url_default as myurl, while openEULAv2 passes a
        // caller-supplied URL to the same activity.
        i.putExtra("myurl", CfgIsdk.str_CS_Url_default);
        aActivity.startActivity(i);
    }

    /**
     * The url is passed through as given. A null url becomes a null myurl extra.
     */
    public static void openEULAv2(Activity aActivity, String url) {
        Intent i = new Intent(aActivity, OpenCSActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("myurl", url);
        aActivity.startActivity(i);
    }

    public static void openEvent(Context aActivity) {
        Intent i = new Intent(aActivity, OpenEventActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        aActivity.startActivity(i);
    }

    /**
     * From API 22 up, read-storage permission is checked first. If it is missing, it is requested
     * with code CfgIsdk.p_Global and a toast asks the user to try again, and nothing is shared
     * on this call.
     * When the Facebook share dialog cannot show photo content, the Play Store page is opened
     * instead.
     */
    public static void SharePhotoFacebook(final Activity Activity_, String pathname) {
        // r stays true below API 22, so older devices skip the permission check and go straight to
        // sharing.
        boolean r = true;
        if (Build.VERSION.SDK_INT > 21) {
            r = CfgIsdk.CheckPermission_readstorage(Activity_);
            CfgIsdk.LogCfgIsdk("GO CheckPermission_readstorage " + r);
            if (!r) {
                String[] array_permission = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // The request is asynchronous, and the result for CfgIsdk.p_Global is not acted on
                // by onRequestPermissionsResult, so the caller must invoke this method again after
                // a grant.
                CfgIsdk.CheckPermission_s2(Activity_, array_permission, CfgIsdk.p_Global);
            }
        }

        if (!r) {
            Toast.makeText(Activity_, "Please Allowed Permission and try again", Toast.LENGTH_LONG).show();
        }
        CfgIsdk.LogCfgIsdk("GO SharePhotoFacebook r " + r);
        if (r) {
            CfgIsdk.LogCfgIsdk("IN SharePhotoFacebook");

            File imgFile = new File(pathname);

            // A missing file only shows a toast that names the path. No dialog and no store page
            // are opened.
            if (imgFile.exists()) {

                Bitmap image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                ShareDialog dialog = new ShareDialog(Activity_);
                // canShow is checked for the content class as a whole, not for this dialog
                // instance. The same check is repeated only for the log line.
                boolean b = ShareDialog.canShow(SharePhotoContent.class);
                CfgIsdk.LogCfgIsdk("SharePhotoFacebook " + ShareDialog.canShow(SharePhotoContent.class));
                if (b) {
                    dialog.show(content);
                    CfgIsdk.LogCfgIsdk("TEST SharePhotoContent ");
                } else {
                    // Falls back to opening a Play Store page with a toast, and the share is not
                    // retried afterwards.
                    Intent i = new Intent(Intent.ACTION_VIEW);

                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));

                    Activity_.startActivity(i);

                    Toast.makeText(Activity_, "Please install Facebook application to use this feature", Toast.LENGTH_LONG).show();
                }

                CfgIsdk.LogCfgIsdk("FINISH SharePhotoFacebook");
            } else {
                Toast.makeText(Activity_, pathname + " not found", Toast.LENGTH_LONG).show();
            }
        }

    }

    public static void openProfile(Context aActivity) {
        Intent i = new Intent(aActivity, OpenProfileActivity.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        aActivity.startActivity(i);

    }

    /**
     * Gathers display facts and only logs them: whether the decor view flags equal
     * HIDE_NAVIGATION, the menu, back and home key checks, and the raw screen size. Nothing is
     * returned or stored, so callers rely on it only for diagnostics.
     */
    public static void window_floating(Activity aActivity) {
        try {
            // This is an equality test, not a bit test. Any other flag set alongside
            // HIDE_NAVIGATION makes b false.
            boolean b = aActivity.getWindow().getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            CfgIsdk.LogCfgIsdk("w haxor getSystemUiVisibility " + aActivity.getWindow().getDecorView().getSystemUiVisibility());
            CfgIsdk.LogCfgIsdk("w haxor SYSTEM_UI_FLAG_HIDE_NAVIGATION " + View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            CfgIsdk.LogCfgIsdk("w haxor b " + b);
        } catch (Exception E) {
            CfgIsdk.LogCfgIsdk("w haxor e " + E);
        }

        // hasPermanentMenuKey reports a hardware menu key, despite the variable name. The value is
        // only logged.
        boolean hasSoftKey = ViewConfiguration.get(aActivity).hasPermanentMenuKey();

        CfgIsdk.LogCfgIsdk("w hasSoftKey b " + hasSoftKey);

        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        CfgIsdk.LogCfgIsdk("w hasBackKey b " + hasBackKey);
        CfgIsdk.LogCfgIsdk("w hasHomeKey b " + hasHomeKey);

        // Raw metrics include the system bar areas, unlike the getMetrics call in
        // getScreenOrientation.
        DisplayMetrics displayMetrics = getDisplayMetricsRaw(aActivity);
        int widthU = displayMetrics.widthPixels;
        int heightU = displayMetrics.heightPixels;

        CfgIsdk.LogCfgIsdk("w widthU b " + widthU);
        CfgIsdk.LogCfgIsdk("w heightU b " + heightU);

    }

    /**
     * Invokes Display.getRealMetrics through reflection. If the lookup or the call throws, the
     * stack trace is printed and the fresh DisplayMetrics is returned with whatever values a new
     * instance holds.
     */
    public static DisplayMetrics getDisplayMetricsRaw(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics",
                    new Class[]{DisplayMetrics.class});
            method.invoke(display, new Object[]{displayMetrics});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayMetrics;
    }

    /**
     * Writing false to CfgIsdk.strk_activity_start means resumeFloatingAction will not bring the
     * button back until something stores true again. The rotation block only logs.
     */
    private static void resetService_floating(Activity aActivity) {
        window_floating(aActivity);
        CfgIsdk.setget_preference_str(String.valueOf(false), aActivity, CfgIsdk.set_id,CfgIsdk.strk_activity_start);
        stopService_floating(aActivity);
        {
            // Reads the rotation twice, once through the activity's window manager and once
            // through the system service, and logs both values. Neither is stored.
            int rotation = aActivity.getWindowManager().getDefaultDisplay().getRotation();
            CfgIsdk.LogCfgIsdk("onCreate rot345ation " + rotation);
            Display display = ((WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            rotation = display.getRotation();
            CfgIsdk.LogCfgIsdk("onCreate rot345ation BB " + rotation);
        }
    }

    /**
     * Besides clearing the start flag and stopping the service, this resets the stored x and y
     * position to 0 and strk_is_left to false.
     */
    private static void resetService_floating_backup(Activity aActivity) {
        CfgIsdk.setget_preference_str(String.valueOf(false), aActivity, CfgIsdk.set_id, CfgIsdk.strk_activity_start);
        stopService_floating(aActivity);
        CfgIsdk.setget_preference_str(String.valueOf(0), aActivity, CfgIsdk.set_id, CfgIsdk.strk_x_float);
        CfgIsdk.setget_preference_str(String.valueOf(0), aActivity, CfgIsdk.set_id, CfgIsdk.strk_y_float);


        CfgIsdk.setget_preference_str(String.valueOf(false), aActivity, CfgIsdk.set_id, CfgIsdk.strk_is_left);
    }

    /**
     * The service is always stopped first and then started again only if
     * CfgIsdk.strk_activity_start reads as true.
     * Boolean.valueOf gives false for an empty or non-"true" value, so nothing is shown then. A
     * stored mode of 1 restores full screen. Any other number, including 2, restores the plain
     * button. A non-numeric stored mode makes Integer.valueOf throw.
     */
    private static void resumeFloatingAction(Activity aActivity) {
        window_floating(aActivity);
        stopService_floating(aActivity);

        String str = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_activity_start);
        CfgIsdk.LogCfgIsdk("onResume Garvitia " + str);
        boolean b_showFloatingAction = Boolean.valueOf(str);
        if (b_showFloatingAction) {
            // The mode is read only when the start flag is true, so a stale mode has no effect
            // while the button is off.
            String strmode = CfgIsdk.setget_preference_str(String.valueOf(0), aActivity, CfgIsdk.get_id, CfgIsdk.strk_mode_floating);
            int mode = Integer.valueOf(strmode);

            if (mode == Floating_FullScreen) {
                showFloatingActionFullScreen(aActivity);
            } else {
                showFloatingAction(aActivity);
            }
        }

        // The current orientation constant is stored on every call, whether or not the button was
        // restarted. For example, a portrait-natural phone turned to ROTATION_90 stores
        // SCREEN_ORIENTATION_LANDSCAPE.
        CfgIsdk.setget_preference_str(String.valueOf(getScreenOrientation(aActivity)), aActivity, CfgIsdk.set_id, CfgIsdk.strk_screen_rotation);
    }

    /**
     * Targets CfgIsdk.Class_Floating rather than naming ServiceFloatingAction. Stopping a service
     * that is not running has no effect, so this is called freely before restarts.
     */
    public static void stopService_floating(Activity Activity_) {

        Intent intent = new Intent(Activity_, CfgIsdk.Class_Floating);
        Activity_.stopService(intent);

    }

    /**
     * Maps the current rotation to an ActivityInfo orientation constant. It first decides from the
     * window's aspect whether the device's natural orientation is portrait, then picks from one of
     * two tables.
     */
    public static int getScreenOrientation(Activity aActivity){
        int rotation = aActivity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics gives the app window size rather than the raw size. The test below only needs
        // to know which side is longer.
        aActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example: a 1080x1920 window at ROTATION_0 has height greater than width, so the portrait
        // table gives SCREEN_ORIENTATION_PORTRAIT. At ROTATION_90 the same phone reports
        // 1920x1080, still passes the first test, and gives LANDSCAPE.
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.
                                    SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Example: a landscape-natural tablet at ROTATION_90 reports height greater than
            // width, fails both tests, and reaches case ROTATION_90 here, giving PORTRAIT.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.
                                    SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation =
                            ActivityInfo.
                                    SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Reads the stored result and then clears it, so each stored result is handed out once. A
     * second call sees the cleared store.
     */
    public static String get_result(Context context) {
        String result = CfgIsdk.get_result(context);
        CfgIsdk.set_result("", context);
        return result;
    }

    /**
     * The return value is the grant state at call time. The permission request is asynchronous, so
     * a grant made in that dialog is not reflected in this call. The request is skipped only when
     * CfgIsdk.strk_activate_read_phone holds something other than "true", ignoring case. An empty value
     * means ask.
     */
    public static boolean checkpermissionReadPhoneState(Activity Activity_) {
        boolean allow_p = true;
        boolean r = true;
        if (allow_p && Build.VERSION.SDK_INT > 21) {
            // Below API 22 the check is skipped, r stays true and no request is made.
            r = CfgIsdk.CheckPermission_v2_readPhone(Activity_);
            if (!r) {
                boolean b = true;
                String s = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, CfgIsdk.strk_activate_read_phone);
                if (!TextUtils.isEmpty(s)) {
                    b = Boolean.valueOf(s);
                }
                if (b) {
                    String[] array_permission = new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    };
                    CfgIsdk.CheckPermission_storage_request(Activity_, array_permission, CfgIsdk.p_Global);
                }
            }
        }
        return r;
    }

    /**
     * Writes "true" or "false". checkpermissionStorage asks for storage only while this value is
     * empty or parses as true.
     */
    public static void activate_reading_permission(Activity aActivity, boolean isReadingPermission) {
        CfgIsdk.setget_preference_str(String.valueOf(isReadingPermission), aActivity, CfgIsdk.set_id, CfgIsdk.strk_activate_reading_permission);
    }

    /**
     * Read by checkpermissionReadPhoneState and checkpermissionSms. Storing false stops both from
     * requesting permissions.
     */
    public static void activate_read_phone_permission(Activity aActivity, boolean isReadingPermission) {
        CfgIsdk.setget_preference_str(String.valueOf(isReadingPermission), aActivity, CfgIsdk.set_id, CfgIsdk.strk_activate_read_phone);
    }

    /**
     * Returns the availability at call time and does not wait for the dialog. When the service is
     * missing, a non-cancelable dialog appears. No calls aInterfaceExit.onExitActivity if one was
     * given, and Yes opens the Play Store page for the services package.
     */
    public static boolean isGooglePlayServicesAvailable(final Context context, final InterfaceExit aInterfaceExit) {

        boolean b = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

        if (!b) {
            String s = "Google Play Services is not avalaible. Install now ? ";
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(s).setCancelable(false)
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (aInterfaceExit != null) {
                                aInterfaceExit.onExitActivity();
                            }
                        }
                    }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));

                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        return b;

    }

    private String TAG = "Garvitia";

    /**
     * Runs once per singleton, from getInstance. It turns on Facebook SDK debug output, builds and
     * initialises the ActionManager with the calling activity, and starts an empty controller
     * stack.
     */
    private void init(Activity aActivity) {

        ILog.d(TAG, "Initialize Garvitia SDK. version: 2, name: 1.0.2-without-try-catch");
        FacebookSdk.setIsDebugEnabled(true);
        mActionManager = new ActionManager();
        mActionManager.init(aActivity);

        // Initialize Navigation Controller List.
        mNavigatorList = new ArrayList<NavigationController>();

    }

    /**
     * There is no duplicate check, so adding the same controller twice places it twice on the
     * stack.
     */
    public void addNavigationController(NavigationController aNav) {
        mNavigatorList.add(aNav);
    }

    /**
     * ArrayList.remove drops only the first matching occurrence. Controllers are never removed
     * automatically in this class.
     */
    public void removeNavigationController(NavigationController aNav) {
        mNavigatorList.remove(aNav);
    }

    /**
     * Same launch as showFloatingAction_st, but as an instance method.
     */
    private void showFloatingAction_v2(Activity aActivity) {
        Intent i = new Intent(aActivity.getBaseContext(), FloatingActionForcedActivity.class);

        i.setFlags(Intent.FLAG_FROM_BACKGROUND);

        aActivity.startActivity(i);
    }

    /**
     * Destroys the current ActionManager before replacing it, so only one stays live. It then
     * initialises the new one and shows it at once.
     */
    private void showFloatingAction_old(Activity aActivity) {
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }
        mActionManager = new ActionManager();
        mActionManager.init(aActivity);
        mActionManager.show();
    }

    /**
     * With write-storage granted, pushes a login-channel controller onto a new navigation
     * controller. Otherwise it keeps aListener and asks for storage with code 1101. Both
     * onRequestPermissionsResult and onActivityResult answer 1101 by opening the login form.
     */
    private void login_old(Activity aActivity, AuthenticationListener aListener) {
        if (Util.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(aActivity);
            viewController.setAuthenticationListener(aListener);
            viewController.init();
            nav.pushViewController(viewController);
        } else {
            mTempAuthenticationListener = aListener;
            Util.askingForStoragePermissions(aActivity, 1101);
        }
    }

    private void login2(final Activity aActivity, final AuthenticationListener aListener) {

    }

    /**
     * Passes a null listener to login_p.
     */
    private void login_form(Activity aActivity) {
        login_p(aActivity, null);
    }

    /**
     * aResponse must not be null, because its length is read for the log line.
     */
    private void login_auto_response(int aStatusCode, byte[] aResponse, Activity aActivity, final AuthenticationListener aListener) {
        CfgIsdk.LogCfgIsdk("login_auto_response " + aResponse.length + " bytes");
        boolean b_cr = true;
        if (b_cr) {
            // The reply goes to AccountManager with a null password and CfgIsdk.str_SetPref, and
            // aListener is passed along with it.
            AccountManager.getInstance().handleLoginRequest(aStatusCode, aResponse, null, aActivity, null, CfgIsdk.str_SetPref, aListener);
        }
    }

    /**
     * login runs on a newly started HandlerThread after `delay` milliseconds, not on the UI
     * thread. Its preference writes and startActivity calls happen on that thread. Any exception
     * thrown inside login, including an interrupted sleep, is dropped. The thread then quits.
     */
    public void login_delayed(final Activity aActivity, final AuthenticationListener aListener, final boolean isShowEvent, final boolean isAutologin, int delay) {

        // A new HandlerThread is started on every call, so several delayed logins can wait and run
        // at once on separate threads.
        HandlerThread mHandlerThread;

        Handler mHandler;

        mHandlerThread = new HandlerThread("ServiceSMSBg");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());

        /** Code to execute in background thread. */
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                try {
                    // delay is in milliseconds. Passing login_delay waits five seconds before
                    // login runs.
                    Thread.sleep(delay);

                    login(aActivity, aListener, isShowEvent, isAutologin);

                } catch (Exception e) {

                }
                // quitSafely lets this runnable finish and then stops the looper, so the thread
                // ends after one login attempt.
                mHandlerThread.quitSafely();
            }
        };
        /** Post to the background thread. */
        mHandler.post(runnableCode);

    }

    /**
     * Both banner keys are cleared on every call, and CfgIsdk.strk_bannerLoginBR is set again only when
     * isShowEvent is true. With isAutologin false, or no stored last login, the login form is
     * shown. Otherwise the stored JSON decides the provider, in the fixed order Garvitia, then
     * Facebook, then Google. If none of the bound flags is "1", or the JSON does not parse,
     * login_method stays empty. In that case no request is sent, no form is shown and aListener is
     * not called.
     */
    public void login(final Activity aActivity, final AuthenticationListener aListener, boolean isShowEvent, boolean isAutologin) {
        CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLoginBR);
        CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLogin);
        if (isShowEvent) {
            CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLoginBR);
        }


        // The stored last-login JSON. Below, the bound flags choose the provider, and Id and Token
        // go into the Garvitia request.
        String lastLogin = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_loginLastCheck);
        // the stored login holds the session token, so only its presence is logged
        CfgIsdk.LogCfgIsdk("login_auto getLastLogin " + !TextUtils.isEmpty(lastLogin));

        // Turning off auto-login discards the stored value for this call only. The preference
        // itself is kept.
        if (!isAutologin) {
            lastLogin = "";
        }

        if (lastLogin.equals("")) {
            login_form(aActivity);
        } else {
            String playNowUserId = "";
            String playNowToken = "";
            String login_method = "";
            try {
                // Example: {"IsBoundToGarvitia":"0","IsBoundToFacebook":"1"} selects the Facebook
                // path. optString also turns a numeric 1 into "1", so {"IsBoundToGoogle":1} still
                // matches Google.
                JSONObject lastLoginJson = new JSONObject(lastLogin);
                {
                    String IsBoundToGarvitia = lastLoginJson.optString("IsBoundToGarvitia", "0");
                    if (IsBoundToGarvitia.equals("1")) {
                        login_method = "IsBoundToGarvitia";
                    } else {
                        String IsBoundToFacebook = lastLoginJson.optString("IsBoundToFacebook", "0");
                        if (IsBoundToFacebook.equals("1")) {
                            login_method = "IsBoundToFacebook";
                        } else {
                            String IsBoundToGoogle = lastLoginJson.optString("IsBoundToGoogle", "0");
                            if (IsBoundToGoogle.equals("1")) {
                                login_method = "IsBoundToGoogle";
                            }
                        }
                    }
                    // Id and Token are read whichever provider was chosen, but only the Garvitia
                    // path sends them.
                    playNowUserId = lastLoginJson.optString("Id", "");
                    playNowToken = lastLoginJson.optString("Token", "");
                }
            } catch (Exception E) {

            }
            CfgIsdk.LogCfgIsdk("login_auto getLastLogin " + !TextUtils.isEmpty(lastLogin));

            if (login_method.equals("IsBoundToGarvitia")) {
                // strk_bannerLogin is set only after a provider has been chosen.
                // strk_bannerLoginBR was already set above for any call with isShowEvent.
                if (isShowEvent) {
                    CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLogin);
                }
                CfgIsdk.LogCfgIsdk("IsBoundToGarvitia ready");
                // CfgIsdk.strk_from_update_device is set to "1" only on the Garvitia path. getInstance
                // clears it again on every later call.
                CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, CfgIsdk.strk_from_update_device);
                // The reply arrives in OnOkComplete. CfgIsdk.bannerLogin runs before the reply is
                // handed to login_auto_response.
                RequestFactory.getInstance(aActivity).postReadUserDataRequest(playNowUserId, playNowToken, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        CfgIsdk.bannerLogin(aActivity);
                        login_auto_response(aStatusCode, aResponse, aActivity, aListener);
                    }
                });
            } else if (login_method.equals("IsBoundToFacebook")) {
                if (isShowEvent) {
                    CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLogin);
                }
                // The Facebook and Google paths send the social id, token, name and email saved
                // under the strk_socmed_* keys, not the Id and Token from the last-login JSON.
                String str_socmed_token = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_token);
                String str_socmed_id = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_id);
                String str_socmed_email = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_email);
                String str_socmed_name = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_name);
                RequestFactory.getInstance(aActivity).postFacebookLoginRequest(str_socmed_id, str_socmed_token, str_socmed_name, str_socmed_email, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        CfgIsdk.bannerLogin(aActivity);
                        login_auto_response(aStatusCode, aResponse, aActivity, aListener);
                    }
                });
            } else if (login_method.equals("IsBoundToGoogle")) {
                if (isShowEvent) {
                    CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, CfgIsdk.strk_bannerLogin);
                }
                String str_socmed_token = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_token);
                String str_socmed_id = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_id);
                String str_socmed_email = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_email);
                String str_socmed_name = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_socmed_name);
                // Sends the same stored social fields as the Facebook path, through
                // postGoogleLoginRequest.
                RequestFactory.getInstance(aActivity).postGoogleLoginRequest(str_socmed_id, str_socmed_token, str_socmed_name, str_socmed_email, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        CfgIsdk.bannerLogin(aActivity);
                        login_auto_response(aStatusCode, aResponse, aActivity, aListener);
                    }
                });
            }

        }
    }


    /**
     * Builds a body with "i" and "tk" from the stored last login and posts it. If the stored value
     * is empty or not JSON, the constructor throws, the body stays {} and the request is still
     * sent.
     */
    public void logout(final Activity aActivity, final AuthenticationListener aListener) {
        String lastLogin = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_loginLastCheck);
        // the stored login holds the session token, so only its presence is logged
        CfgIsdk.LogCfgIsdk("logout getLastLogin " + !TextUtils.isEmpty(lastLogin));
        JSONObject logoutBody = new JSONObject();
        try {
            JSONObject lastLoginJson = new JSONObject(lastLogin);
            {
                String Id = lastLoginJson.optString("Id", "");
                String Token = lastLoginJson.optString("Token", "");
                logoutBody.put("i", Id);
                logoutBody.put("tk", Token);
            }
        } catch (Exception E) {

        }
        // The password given to AccountManager is always the empty string.
        final String password = "";
        RequestFactory.getInstance(aActivity).postLogoutRequestV2(logoutBody.toString(), new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // new String decodes the reply with the platform default charset.
                String str = new String(aResponse);
                CfgIsdk.LogCfgIsdk("logout " + str);
                // The logout reply goes through the same AccountManager handler used for login
                // replies.
                AccountManager.getInstance().handleLoginRequest(aStatusCode, aResponse, password, aActivity, null, CfgIsdk.str_SetPref, aListener);
                try {
                    // wipe_user_data runs whenever the reply parses as JSON, whatever "s" holds. A
                    // reply that is not JSON leaves the user data in place.
                    JSONObject responseJson = new JSONObject(str);
                    {
                        String strp = responseJson.optString("s", "");
                        CfgIsdk.LogCfgIsdk("logout JSONObjectG2 strp " + strp);
                        CfgIsdk.wipe_user_data(aActivity);
                    }
                } catch (Exception E) {

                }
            }
        });
    }

    private void detect_campaign(Activity aActivity) {

    }

    /**
     * With write-storage granted, LoginActivity opens at once. Otherwise checkpermissionStorage
     * may set strk_resume_login and request storage, and onResume opens LoginActivity later if the
     * grant has arrived.
     */
    private void login_p(final Activity aActivity, final AuthenticationListener aListener) {
        CfgIsdk.LogCfgIsdk("L2");
        if (Util.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent i = new Intent(aActivity.getBaseContext(), LoginActivity.class);
            i.setFlags(Intent.FLAG_FROM_BACKGROUND);
            aActivity.startActivity(i);

        } else {
            checkpermissionStorage(aActivity);
        }
    }

    /**
     * Shows nothing unless SharedPreferencesManager reports a logged-in user.
     */
    private void bindAccount_v2(Activity aActivity) {
        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ChooseBindAccountViewController viewController = new ChooseBindAccountViewController(aActivity);
            viewController.init();
            nav.pushViewController(viewController);
        }
    }

    /**
     * The page URL is CUSTOMER_SERVICE_URL with the game id appended, shown in a
     * WebViewViewController pushed onto a new navigation controller.
     */
    private void openCS_old(Activity aActivity) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        WebViewViewController viewController = new WebViewViewController(aActivity);
        String url = RequestFactory.CUSTOMER_SERVICE_URL + StringResourceReader.getGameId(aActivity);
        viewController.setUrl(url);
        viewController.init();
        nav.pushViewController(viewController);
    }

    /**
     * Each popup adds a navigation controller to the list. Only removeNavigationController takes
     * it out again.
     */
    private void showStatusPopup(Activity aActivity, String aMessage, PopupViewListener aCallback) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        nav.showStatusPopup(aMessage, aCallback);
    }

    /**
     * Same as openCS_old, but built from EVENT_URL.
     */
    private void openEvent_old(Activity aActivity) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        WebViewViewController viewController = new WebViewViewController(aActivity);
        String url = RequestFactory.EVENT_URL + StringResourceReader.getGameId(aActivity);
        viewController.setUrl(url);
        viewController.init();
        nav.pushViewController(viewController);
    }

    /**
     * Public and built from EULA_URL in a pushed web view. openEULAv2 instead opens a caller-given
     * URL in OpenCSActivity.
     */
    public void openEula(Activity aActivity) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        WebViewViewController viewController = new WebViewViewController(aActivity);
        String url = RequestFactory.EULA_URL + StringResourceReader.getGameId(aActivity);
        viewController.setUrl(url);
        viewController.init();
        nav.pushViewController(viewController);
    }

    /**
     * Like bindAccount_v2, it shows nothing when no user is logged in.
     */
    private void openProfile_old(Activity aActivity) {
        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController nav = new NavigationController(aActivity);
            mNavigatorList.add(nav);
            ProfileViewController viewController = new ProfileViewController(aActivity);
            viewController.init();
            nav.pushViewController(viewController);
        }
    }

    /**
     * Sets the fixed product id string, then opens TopupActivity with the three values as plain
     * extras.
     */
    private void topup_ori(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName) {
        String str_GameProductId_header = "852500001";
        SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);
        topup_p(aActivity, aServerId, aCharacterId, aCharacterName, null);
    }

    /**
     * Unlike topup_v3_p, an exception from startActivity is not caught here. aListener is not
     * forwarded.
     */
    private void topup_p(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, TopupListener aListener) {
        CfgIsdk.LogCfgIsdk("Alpha 5");

        Intent i = new Intent(aActivity.getBaseContext(), TopupActivity.class);
        i.putExtra("aServerId", aServerId);
        i.putExtra("aCharacterId", aCharacterId);
        i.putExtra("aCharacterName", aCharacterName);

        i.setFlags(Intent.FLAG_FROM_BACKGROUND);

        aActivity.startActivity(i);
    }

    private void tutorial_check_google_play_service(Context context) {
        Context Context_ = null;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Context_) == ConnectionResult.SUCCESS) {
        }
    }

    /**
     * The order details are packed into JSON and passed through the aCharacterName extra. If
     * building the JSON fails, the plain character name goes through unchanged. The same string is
     * also stored under CfgIsdk.strk_json_xc.
     */
    private void topup(Activity aActivity, String aOrderId, String aServerId, String aServerName, String aCharacterLevel, String aCharacterId, String aCharacterName, String aGoodsId, String aGoodsName, String aCustomParameters) {
        // The top-up-list flag is written first, so it is set even when the JSON step fails.
        CfgIsdk.setget_preference_str(String.valueOf(true), aActivity, CfgIsdk.set_id, CfgIsdk.strk_is_topup_list);
        try {
            {
                JSONObject orderJson = new JSONObject();
                orderJson.put("aCharacterId", aCharacterId);
                orderJson.put("aServerId", aServerId);
                orderJson.put("CharacterName", aCharacterName);
                orderJson.put("GameProductId", aGoodsId);
                orderJson.put("GoodsName", aGoodsName);
                orderJson.put("aCharacterLevel", aCharacterLevel);
                orderJson.put("ServerName", aServerName);
                orderJson.put("CustomParameter", aCustomParameters);
                orderJson.put("OrderId", aOrderId);
                // The JSON replaces the character name, so TopupActivity receives it in the
                // aCharacterName extra. For example, "Hero" becomes a JSON text whose
                // CharacterName is "Hero". JSONObject.put with a null value leaves that key out.
                aCharacterName = orderJson.toString();
            }
        } catch (Exception E) {

        }

        CfgIsdk.setget_preference_str(aCharacterName, aActivity, CfgIsdk.set_id, CfgIsdk.strk_json_xc);

        // Unlike topup_form, the product id is this fixed string, not aGoodsId.
        String str_GameProductId_header = "852500001";
        SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);
        topup_p(aActivity, aServerId, aCharacterId, aCharacterName, null);
    }

    /**
     * The game product id is set to aGoodsId. The server and character ids travel as separate
     * extras and are not part of the JSON. The order id is stored under CfgIsdk.strk_orderIdTopUp while
     * the JSON is built.
     */
    public void topup_form(Activity aActivity, String aOrderId, String aServerId, String aServerName, String aCharacterLevel, String aCharacterId, String aCharacterName, String aGoodsId, String aGoodsName, String aCustomParameters) {
        SharedPreferencesManager.getInstance(aActivity).setGameProductId(aGoodsId);

        // The level is saved under its own key as well as inside the JSON below.
        CfgIsdk.setget_preference_str(aCharacterLevel, aActivity, CfgIsdk.set_id, CfgIsdk.strk_aCharacterLevel);


        CfgIsdk.LogCfgIsdk("BR -s strk_aCharacterLevel " + aCharacterLevel);

        try {
            {
                JSONObject orderJson = new JSONObject();
                orderJson.put("CharacterName", aCharacterName);
                // Mode "APIVersion2" is written here and in both topup_v3 helpers.
                orderJson.put("Mode", "APIVersion2");
                orderJson.put("GameProductId", aGoodsId);
                orderJson.put("GoodsName", aGoodsName);
                orderJson.put("aCharacterLevel", aCharacterLevel);
                orderJson.put("ServerName", aServerName);
                orderJson.put("CustomParameter", aCustomParameters);
                orderJson.put("OrderId", aOrderId);
                CfgIsdk.setget_preference_str(aOrderId, aActivity, CfgIsdk.set_id, CfgIsdk.strk_orderIdTopUp);
                aCharacterName = orderJson.toString();
            }
        } catch (Exception E) {

        }
        // Passes a null listener, so no caller is notified through TopupListener on this path.
        topup_v3_p(aActivity, aServerId, aCharacterId, aCharacterName, null);
    }


    /**
     * Like topup_form, but CustomParameter is nested as a JSON object, and GoogleOrderId,
     * InGameName, vi and cc are added. The product id comes from str_GameProductId.
     */
    private void topup_v3_old(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, final String str_GameProductId, String str_GoodsName, String str_ServerName, String str_GoogleOrderId, JSONObject str_CustomParameter, String str_OrderId, String str_InGameName, String str_vi, String str_cc) {
        SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId);

        try {
            {
                JSONObject orderJson = new JSONObject();
                orderJson.put("CharacterName", aCharacterName);
                orderJson.put("Mode", "APIVersion2");
                orderJson.put("GameProductId", str_GameProductId);
                orderJson.put("GoodsName", str_GoodsName);
                orderJson.put("ServerName", str_ServerName);
                orderJson.put("GoogleOrderId", str_GoogleOrderId);
                orderJson.put("CustomParameter", str_CustomParameter);
                orderJson.put("OrderId", str_OrderId);
                orderJson.put("InGameName", str_InGameName);
                orderJson.put("vi", str_vi);
                orderJson.put("cc", str_cc);
                aCharacterName = orderJson.toString();
            }
        } catch (Exception E) {

        }
        topup_v3_p(aActivity, aServerId, aCharacterId, aCharacterName, null);
    }

    /**
     * Wraps only the name and the mode. For example, "Hero" becomes
     * {"CharacterName":"Hero","Mode":"APIVersion2"}. The product id comes from the caller.
     */
    private void topup_v3(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, final String str_GameProductId_header) {
        SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);

        try {
            {
                JSONObject orderJson = new JSONObject();
                orderJson.put("CharacterName", aCharacterName);
                orderJson.put("Mode", "APIVersion2");
                aCharacterName = orderJson.toString();
            }
        } catch (Exception E) {

        }
        topup_v3_p(aActivity, aServerId, aCharacterId, aCharacterName, null);
    }

    /**
     * Any exception from building or starting the TopupActivity intent is caught and dropped.
     * aListener is not forwarded.
     */
    private void topup_v3_p(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, TopupListener aListener) {
        CfgIsdk.LogCfgIsdk("Alpha 5");
        try {
            Intent i = new Intent(aActivity.getBaseContext(), TopupActivity.class);
            i.putExtra("aServerId", aServerId);
            i.putExtra("aCharacterId", aCharacterId);
            i.putExtra("aCharacterName", aCharacterName);

            i.setFlags(Intent.FLAG_FROM_BACKGROUND);

            aActivity.startActivity(i);
        } catch (Exception E) {

        }
    }


    /**
     * Pushes a vendor chooser, set up with the listener and ids, onto a new navigation controller
     * instead of starting TopupActivity.
     */
    private void topup_old(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, TopupListener aListener) {
        NavigationController nav = new NavigationController(aActivity);
        mNavigatorList.add(nav);
        ChooseVendorViewController viewController = new ChooseVendorViewController(aActivity);
        viewController.setTopupListener(aListener);
        viewController.setServerId(aServerId);
        viewController.setCharacterId(aCharacterId);
        viewController.setCharacterName(aCharacterName);
        viewController.init();
        nav.pushViewController(viewController);
    }

    private void readSms(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName, TopupListener aListener) {

    }

    /**
     * Passes every value straight to LogManager.doLogTransaction.
     */
    private void logTransaction(Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency, String aServerId, String aInGameName, String aOrderId, String aTotalAmount, AuthenticationListener aListener) {
        LogManager.getInstance().doLogTransaction(aActivity, aDatetime, aPaymentGateway, aCurrency, aServerId, aInGameName, aOrderId, aTotalAmount, aListener);
    }

    /**
     * Collects "im", "ia" and "url" from aBundle and then from the launch intent's extras. Missing
     * ids fall back to the last push values saved by SharedPreferencesManager. It logs the open
     * when either id is present, then opens the URL, if any, in a viewer.
     */
    private void logPushNotificationOpen(Activity aActivity, Bundle aBundle) {
        ILog.d(TAG, "logPushNotificationOpen. bundle: " + aBundle + ", intent: " + aActivity.getIntent());
        String adsId = null;
        String imageUrl = null;
        String url = null;
        Intent intent = aActivity.getIntent();
        if (aBundle != null) {
            for (String key : aBundle.keySet()) {
                ILog.d(TAG, "key=" + key + ", value=" + aBundle.get(key));
            }
            adsId = aBundle.getString("im");
            imageUrl = aBundle.getString("ia");
            url = aBundle.getString("url");
        }

        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    ILog.d(TAG, "extras: key=" + key + ", value=" + extras.get(key));
                }
                // When the intent has extras, these reads overwrite the bundle values. A key
                // absent from the extras becomes null even if aBundle held it.
                adsId = extras.getString("im");
                imageUrl = extras.getString("ia");
                url = extras.getString("url");
            }
        }

        if (adsId == null || adsId.isEmpty()) {
            // The saved fallback is used for null and empty alike, so an empty "im" still logs
            // with the last push id.
            adsId = SharedPreferencesManager.getLastPushAdsId(aActivity.getApplicationContext());
        }
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageUrl = SharedPreferencesManager.getLastPushImageUrl(aActivity.getApplicationContext());
        }

        if ((adsId != null && !adsId.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
            LogManager.getInstance().doLogPushNotificationOpen(aActivity, adsId, imageUrl);
        }

        if (url != null && !url.isEmpty()) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            aActivity.startActivity(browserIntent);
        }
    }

    /**
     * Only the top, most recently added, navigation controller sees the press. With none open the
     * ActionManager decides, and false is returned when that is null too.
     */
    public boolean onBackPressed() {
        ILog.d(TAG, "onBackPressed");
        boolean onBackPressed;

        if (mNavigatorList.size() > 0) {
            NavigationController top = mNavigatorList.get(mNavigatorList.size() - 1);
            onBackPressed = top.onBackPressed();
        } else {
            if (mActionManager != null) {
                onBackPressed = mActionManager.onBackPressed();
            } else {
                onBackPressed = false;
            }
        }
        return onBackPressed;
    }

    /**
     * Forwards the change to every controller and the ActionManager, then runs
     * resumeFloatingAction, which restarts the floating service if the start flag is true and
     * stores the new orientation.
     */
    public void onConfigurationChanged(Configuration aNewConfig, Activity Activity_) {
        for (NavigationController nav : mNavigatorList) {
            nav.onConfigurationChanged(aNewConfig);
        }
        mActionManager.onConfigurationChanged(aNewConfig);
        resumeFloatingAction(Activity_);
    }

    /**
     * Same forwarding, without touching the floating service or the stored orientation.
     */
    public void onConfigurationChanged_local(Configuration aNewConfig) {
        for (NavigationController nav : mNavigatorList) {
            nav.onConfigurationChanged(aNewConfig);
        }
        mActionManager.onConfigurationChanged(aNewConfig);
    }

    /**
     * onCreate_local already resets the floating service, and the reset then runs a second time
     * here.
     */
    public void onCreate(Activity aActivity, Bundle savedInstanceState) {
        onCreate_local(aActivity, savedInstanceState);

        resetService_floating(aActivity);
    }

    /**
     * The push-open check uses savedInstanceState together with the launch intent, before the
     * floating service reset.
     */
    private void onCreate_local(Activity aActivity, Bundle savedInstanceState) {
        ILog.d(TAG, "onCreate");
        logPushNotificationOpen(aActivity, savedInstanceState);

        resetService_floating(aActivity);


    }

    /**
     * AccountManager is notified first. window_floating then only logs display details.
     */
    public void onStart(Activity aActivity) {
        ILog.d(TAG, "onStart");
        AccountManager.getInstance().onStart(aActivity);

        window_floating(aActivity);
    }

    public void onStop(Activity aActivity) {
        ILog.d(TAG, "onStop");
        AccountManager.getInstance().onStop(aActivity);
    }

    /**
     * Routes only to set_window_focus. The immersive flags in onWindowFocusChanged_local apply
     * only when the host calls that method itself.
     */
    public void onWindowFocusChanged(boolean hasFocus, Activity aActivity) {
        set_window_focus(hasFocus, aActivity);
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode each time focus is gained.
     * Losing focus leaves the flags unchanged.
     */
    public void onWindowFocusChanged_local(boolean hasFocus, Activity aActivity) {
        if (hasFocus) {
            aActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * An empty stored value is replaced by "false", and gaining focus then writes "true". Losing
     * focus writes nothing once a value exists, so a stored "true" stays "true" after focus is
     * lost.
     */
    public void set_window_focus(boolean hasFocus, Activity aActivity) {
        CfgIsdk.LogCfgIsdk("set_window_focus hasFocus " + hasFocus);
        String storedFocus = CfgIsdk.setget_preference_str(String.valueOf(hasFocus), aActivity, CfgIsdk.get_id, CfgIsdk.strk_hasWindowFocus);
        if (TextUtils.isEmpty(storedFocus)) {
            CfgIsdk.setget_preference_str(String.valueOf(false), aActivity, CfgIsdk.set_id, CfgIsdk.strk_hasWindowFocus);
        }
        if (hasFocus) {
            CfgIsdk.setget_preference_str(String.valueOf(true), aActivity, CfgIsdk.set_id, CfgIsdk.strk_hasWindowFocus);
        }
    }

    /**
     * The service is stopped on pause and restarted by resumeFloatingAction in onResume when
     * CfgIsdk.strk_activity_start is true.
     */
    public void onPause(Activity aActivity) {
        stopService_floating(aActivity);
    }

    /**
     * Two one-shot flags are consumed here. Each is cleared as soon as it is read, so a flag
     * triggers at most one delayed action. CfgIsdk.strk_show_floating_button is set in
     * onActivityResult after the overlay-settings screen returns. CfgIsdk.strk_resume_login is set
     * by checkpermissionStorage before it asks for storage. Both delayed actions check the permission after 900 ms on a new plain thread,
     * so startService and startActivity are called from that thread.
     */
    public void onResume(Activity aActivity) {
        resumeFloatingAction(aActivity);
        {
            boolean allow_floating = false;

            String s = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_show_floating_button);
            if (!TextUtils.isEmpty(s)) {
                allow_floating = Boolean.parseBoolean(s);
                CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_show_floating_button);
            }

            CfgIsdk.LogCfgIsdk("allow_floating CKBRK " + allow_floating);

            if (allow_floating) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The sleep runs on the new thread, so onResume returns at once. An
                    // interrupted sleep is printed, and the overlay check still runs.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(900);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Repeats the outer API check, which always passes at this point.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean b = Settings.canDrawOverlays(aActivity);
                                CfgIsdk.LogCfgIsdk("allow_floating AI " + b);
                                if (b) {
                                    showFloatingAction_service(aActivity);
                                }
                            }
                        }
                    }).start();
                }
            }
        }

        {
            boolean allow_login = false;
            String s = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, CfgIsdk.strk_resume_login);
            if (!TextUtils.isEmpty(s)) {
                allow_login = Boolean.parseBoolean(s);
                // Cleared before the delayed check, so if storage is still denied after the pause,
                // the next resume does not retry the login.
                CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, CfgIsdk.strk_resume_login);
            }

            CfgIsdk.LogCfgIsdk("allow_login CKBRK " + allow_login);

            if (allow_login) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(900);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                boolean b = Util.isPermissionGranted(aActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                CfgIsdk.LogCfgIsdk("allow_login AI " + b);
                                if (b) {
                                    // LoginActivity is started from the background thread with
                                    // FLAG_FROM_BACKGROUND, the same launch login_p uses.
                                    Intent i = new Intent(aActivity.getBaseContext(), LoginActivity.class);
                                    i.setFlags(Intent.FLAG_FROM_BACKGROUND);
                                    aActivity.startActivity(i);
                                }
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Does the same as onDestroy. The service_destroy parameter shadows the field and is not read.
     */
    public void onDestroy_lib(Activity aActivity, boolean service_destroy) {
        ILog.d(TAG, "onDestroy");
        mSingletonInstance = null;
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }
        mActionManager = null;
    }

    /**
     * Clears the singleton and destroys the ActionManager. The floating service is not stopped
     * here, and this object's controller list is left as it is.
     */
    public void onDestroy(Activity aActivity) {
        ILog.d(TAG, "onDestroy");
        mSingletonInstance = null;
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }
        mActionManager = null;
    }

    /**
     * Every result goes to AccountManager and every navigation controller before the request codes
     * are checked. 1101 reopens the login flow, and CfgIsdk.int_showFloatingActionMode sets the
     * flag consumed in onResume.
     */
    public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
        AccountManager.getInstance().onActivityResult(aActivity, requestCode, resultCode, data);
        for (NavigationController nav : mNavigatorList) {
            nav.onActivityResult(requestCode, resultCode, data);
        }
        // From here on only the request code matters. resultCode is not checked, so a cancelled
        // screen still triggers the same action.
        CfgIsdk.LogCfgIsdk("onActivityResult TM2 " + requestCode);

        if (requestCode == 1101) {
            login_form(aActivity);
        } else {
            if (requestCode == CfgIsdk.int_showFloatingActionMode) {
                CfgIsdk.LogCfgIsdk("allow_floating CKBRK int_showFloatingActionMode");
                CfgIsdk.setget_preference_str(String.valueOf(true), aActivity, CfgIsdk.set_id, CfgIsdk.strk_show_floating_button);
            }
        }
    }

    /**
     * Only 1101 is handled here. Results for code CfgIsdk.p_Global are not acted on in this method.
     */
    public void onRequestPermissionsResult(Activity aActivity, int requestCode, String[] permissions, int[] grantResults) {
        ILog.d(TAG, "onRequestPermissionsResult::requestCode: " + requestCode);
        if (requestCode == 1101) {
            login_form(aActivity);
        }
    }


    /**
     * CfgIsdk.strk_resume_login is set before the request so that onResume opens LoginActivity
     * once storage is granted. A stored CfgIsdk.strk_activate_reading_permission that is not
     * "true" suppresses both the flag and the request.
     */
    private boolean checkpermissionStorage(Activity Activity_) {
        boolean allow_p = true;
        boolean r = true;
        if (allow_p && Build.VERSION.SDK_INT > 21) {
            // Below API 22 r stays true, so login_p opens LoginActivity only through its own
            // write-storage check.
            r = CfgIsdk.CheckPermission_storage_check(Activity_);
            if (!r) {
                boolean b = true;
                String s = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, CfgIsdk.strk_activate_reading_permission);
                if (!TextUtils.isEmpty(s)) {
                    b = Boolean.valueOf(s);
                }
                if (b) {
                    CfgIsdk.setget_preference_str(String.valueOf(true), Activity_, CfgIsdk.set_id, CfgIsdk.strk_resume_login);
                    String[] array_permission = new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    };
                    CfgIsdk.CheckPermission_storage_request(Activity_, array_permission, CfgIsdk.p_Global);
                }
            }
        }
        return r;
    }

    /**
     * From API 22 on, returns CfgIsdk.CheckPermission_v2's answer, and true below that. When the
     * answer is false, it requests READ_PHONE_STATE and SEND_SMS together under CfgIsdk.p_Global,
     * unless strk_activate_read_phone is stored as something other than true.
     */
    private boolean checkpermissionSms(Activity Activity_) {
        boolean allow_p = true;
        boolean r = true;
        if (allow_p && Build.VERSION.SDK_INT > 21) {
            r = CfgIsdk.CheckPermission_v2(Activity_);
            if (!r) {
                boolean b = true;
                String s = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, CfgIsdk.strk_activate_read_phone);
                if (!TextUtils.isEmpty(s)) {
                    b = Boolean.valueOf(s);
                }
                if (b) {
                    String[] array_permission = new String[]{
                            Manifest.permission.READ_PHONE_STATE
                            ,
                            Manifest.permission.SEND_SMS
                    };
                    CfgIsdk.CheckPermission_s2(Activity_, array_permission, CfgIsdk.p_Global);
                }
            }
        }
        return r;
    }

    /**
     * Sends only when the permission is already held. A request started by checkpermissionSms does
     * not lead back here, so the caller must call again after a grant.
     */
    private void sendSms(Activity Activity_, String shortcode_buy_local, String keyword_buy_local) {
        boolean checkpermission = checkpermissionSms(Activity_);
        if (checkpermission) {
            sendSmsP(Activity_, shortcode_buy_local, keyword_buy_local);
        }
    }

    /**
     * Does nothing while CfgIsdk.f_sms_button_disable is set. Otherwise it registers a receiver
     * for the SMS_SENT broadcast, sends keyword_buy_local as the text to shortcode_buy_local with
     * a sent PendingIntent, and shows a toast at once.
     */
    private void sendSmsP(Activity Activity_, String shortcode_buy_local, String keyword_buy_local) {

        if (!CfgIsdk.f_sms_button_disable) {

            String SENT = "SMS_SENT";

            Context context = Activity_;

            // With request code 0 and no flags, later calls get the same PendingIntent for the
            // SMS_SENT action.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                    new Intent(SENT), 0);

            SmsManager sms = SmsManager.getDefault();
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String toast_text = "";
                    // Only the five listed codes show a toast. Any other result code, such as
                    // RESULT_CANCELED, shows nothing.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            toast_text = "SMS Sent";
                            Toast.makeText(context, toast_text,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            toast_text = "ERROR_GENERIC_FAILURE";
                            Toast.makeText(context, toast_text,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            toast_text = "ERROR_NO_SERVICE";
                            Toast.makeText(context, toast_text,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            toast_text = "ERROR_NULL_PDU";
                            Toast.makeText(context, toast_text,
                                    Toast.LENGTH_LONG).show();
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            toast_text = "ERROR_RADIO_OFF";
                            Toast.makeText(context, toast_text,
                                    Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            }, new IntentFilter(SENT));
            boolean allowProcess_send_sms = true;
            // The delivery report is not requested, since the last argument is null. Only the sent
            // broadcast above reports back.
            sms.sendTextMessage(shortcode_buy_local, null, keyword_buy_local, sentPI, null);
            if (allowProcess_send_sms) {
                // This toast appears right after the send is requested, before the sent broadcast
                // reports the outcome.
                String toast_text = "Send SMS to";
                Toast.makeText(context, toast_text + " " + shortcode_buy_local,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
