/*
 * Tests the Garvitia SDK entry points on a plain Robolectric activity. It covers stored-session
 * login and logout, push-open handling from a launch intent, permission switches, error and result
 * strings, display metrics, and back navigation. setUp routes every string the SDK sends to the
 * game into mResults. StoredLogin supplies a registered account and the last request sent for a
 * path, which is how the tests read the fields each network call carried.
 */
package com.garvitia.android;

import static com.garvitia.android.StoredLogin.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.CfgIsdk;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ViewController;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class GarvitiaTest {
    private Activity mActivity;
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each string given to the game callback is appended, so tests read the newest result at
        // the end.
        Garvitia.InterfaceCallbackSdkClass = mResults::add;
    }

    @Test
    public void autoLoginLogsTheStoredGarvitiaUserBackInNowAndDelayed() throws Exception {
        Account stored = StoredLogin.register(mActivity, "auto");
        Garvitia garvitia = Garvitia.getInstance(mActivity);
        Account[] heard = {null, null};
        // With a stored account, login hands back that same account and reads the user with the
        // stored token sent as tk.
        garvitia.login(mActivity, (code, account, status) -> heard[0] = account, false, true);
        Host.await("auto-login", () -> heard[0] != null);
        assertEquals(stored.getId(), heard[0].getId());
        assertEquals(stored.getToken(), lastRequest("/v2.0/user/read").fields.get("tk"));
        // The last result sent to the game is JSON with typeListener onAuthenticated and ErrorCode
        // "1" as a string.
        JSONObject result = new JSONObject(mResults.get(mResults.size() - 1));
        assertEquals("onAuthenticated", result.getString("typeListener"));
        assertEquals("1", result.getString("ErrorCode"));

        // The delayed variant, given 50, reaches the same stored account.
        garvitia.login_delayed(mActivity, (code, account, status) -> heard[1] = account, false, true, 50);
        Host.await("delayed auto-login", () -> heard[1] != null);
        assertEquals(stored.getId(), heard[1].getId());

        // a refused auto-login hands on no account, not the one logged in before
        String last = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, CfgIsdk.strk_loginLastCheck);
        // Replacing the token in the stored last-check record with "ended" makes the next
        // auto-login be refused.
        CfgIsdk.setget_preference_str(new JSONObject(last).put("Token", "ended").toString(), mActivity, CfgIsdk.set_id,
                CfgIsdk.strk_loginLastCheck);
        int[] refused = {0};
        // heard[0] still holds the account from the first login, so the null check proves the
        // refusal overwrites it with no account.
        garvitia.login(mActivity, (code, account, status) -> {
            refused[0] = code;
            heard[0] = account;
        }, false, true);
        Host.await("refused auto-login", () -> refused[0] != 0);
        assertNull(heard[0]);
    }

    @Test
    public void logoutPostsTheStoredSessionAndWipesTheUser() {
        Account stored = StoredLogin.register(mActivity, "out");
        int[] code = {0};
        Garvitia.getInstance(mActivity).logout(mActivity, (c, account, status) -> code[0] = c);
        Host.await("logout", () -> code[0] != 0);
        // The logout request carries a, the stored id as i, the stored token as tk, s, and game id
        // 16 as g; afterwards no user is logged in.
        assertEquals(Map.of("a", "1", "i", stored.getId(), "tk", stored.getToken(), "s", "garvitia-sdk-key-16", "g", "16"),
                lastRequest("/v2.0/auth/logout").fields);
        assertFalse(SharedPreferencesManager.getInstance(mActivity).isUserLoggedIn());
    }

    @Test
    public void pushOpenFromTheLaunchIntentIsLoggedAndItsUrlOpened() {
        // nanoTime keeps the ads id unique, so the tracking request found below belongs to this
        // run.
        String adsId = "ads-" + System.nanoTime();
        Intent launch = new Intent().putExtra("im", adsId).putExtra("ia", "https://img.test/7.png")
                .putExtra("url", "promo.test/7");
        Activity game = Robolectric.buildActivity(Activity.class, launch).setup().get();
        Garvitia.getInstance(game).onCreate(game, null);
        Intent opened;
        do {
            opened = shadowOf(game).getNextStartedActivity();
        } while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals("http://promo.test/7", opened.getDataString());
        // The tracking request is awaited and must carry both the ads id and the image URL among
        // its field values.
        Host.await("ads log", () -> lastRequest("/v2.0/ads/tracking") != null && lastRequest("/v2.0/ads/tracking")
                .fields.values().containsAll(List.of(adsId, "https://img.test/7.png")));
    }

    @Test
    public void permissionRequestsFollowTheirSwitches() {
        ShadowActivity shadow = shadowOf(mActivity);
        // With the read-phone switch off, the check reports false and nothing is requested; with
        // the reading switch also off, login asks for no permission either.
        Garvitia.activate_read_phone_permission(mActivity, false);
        assertFalse(Garvitia.checkpermissionReadPhoneState(mActivity));
        Garvitia.activate_reading_permission(mActivity, false);
        Garvitia.getInstance(mActivity).login(mActivity, null, false, false);
        assertNull(shadow.getLastRequestedPermission());

        Garvitia.activate_read_phone_permission(mActivity, true);
        // With the switch on, the check still reports false because the permission is not granted,
        // but READ_PHONE_STATE is now requested.
        assertFalse(Garvitia.checkpermissionReadPhoneState(mActivity));
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        Garvitia.activate_reading_permission(mActivity, true);
        // With the reading switch on, login asks for storage write permission.
        Garvitia.getInstance(mActivity).login(mActivity, null, false, false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Granting the permission in the shadow application makes the check report true.
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(Garvitia.checkpermissionReadPhoneState(mActivity));
    }

    @Test
    public void errorTextsAndResultsReachTheGame() {
        // An s of "0" yields the message under d.m; an s of "1" or text that is not JSON yields an
        // empty string.
        assertEquals("Wrong", Garvitia.getStringErrorLogin("{\"s\":\"0\",\"d\":{\"m\":\"Wrong\"}}"));
        assertEquals("", Garvitia.getStringErrorLogin("{\"s\":\"1\",\"d\":{\"m\":\"Fine\"}}"));
        assertEquals("", Garvitia.getStringErrorLogin("<html>"));
        // An empty result is not forwarded to the game, while a JSON one is.
        Garvitia.setCallbackResult("");
        Garvitia.setCallbackResult("{\"typeListener\":\"x\"}");
        assertEquals(List.of("{\"typeListener\":\"x\"}"), mResults);
        CfgIsdk.setget_preference_str("{\"r\":1}", mActivity, CfgIsdk.set_id, CfgIsdk.strk_result);
        // get_result reads the stored result back without forwarding it, so mResults still has one
        // entry.
        assertEquals("{\"r\":1}", Garvitia.get_result(mActivity));
        assertEquals(1, mResults.size());
    }

    @Test
    public void orientationAndRawMetricsFollowTheDisplay() {
        // The default configuration reads as portrait, and the raw metrics equal the display's
        // real metrics with height above width.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Garvitia.getScreenOrientation(mActivity));
        DisplayMetrics real = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics raw = Garvitia.getDisplayMetricsRaw(mActivity);
        assertTrue(raw.heightPixels > raw.widthPixels);
        assertEquals(real.widthPixels, raw.widthPixels);
        assertEquals(real.heightPixels, raw.heightPixels);
        // Adding the land qualifier flips the reported orientation to landscape.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Garvitia.getScreenOrientation(mActivity));
    }

    @Test
    public void backPressPopsTheNewestNavigationFirstThenAsksTheActionManager() {
        Garvitia garvitia = Garvitia.getInstance(mActivity);
        List<String> popped = new ArrayList<>();
        garvitia.addNavigationController(screen("older", popped));
        garvitia.addNavigationController(screen("newer", popped));
        // Each back press pops the newest remaining navigation controller and returns true; with
        // none left it returns false.
        assertTrue(garvitia.onBackPressed());
        assertEquals(List.of("newer"), popped);
        assertTrue(garvitia.onBackPressed());
        assertEquals(List.of("newer", "older"), popped);
        assertFalse(garvitia.onBackPressed());
    }

    /**
     * Builds a one-controller navigation whose view is a bare FrameLayout, set in an instance
     * initializer because init does nothing, and whose onPop records aName in aPopped.
     */
    private NavigationController screen(String aName, List<String> aPopped) {
        NavigationController nav = new NavigationController(mActivity);
        nav.pushViewController(new ViewController(mActivity) {
            {
                mView = new FrameLayout(mActivity);
            }

            @Override
            public void init() {
            }

            @Override
            public void onPop() {
                aPopped.add(aName);
            }
        });
        return nav;
    }
}
