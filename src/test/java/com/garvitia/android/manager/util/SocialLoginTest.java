/*
 * Exercises Facebook and Google sign-in with the provider accounts added as Android device
 * accounts. Every JSON the SDK hands to the game's callback is parsed into results, and the tests
 * inspect the count, ids and bound flags of those results. The tests cover a login from the login
 * screen followed by auto-login, the error popup when the device holds no account, and the Play
 * Services install offer. They also cover binding both providers to a guest account from the bind
 * screen, and a refused Facebook bind.
 */
package com.garvitia.android.manager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.activity.BindAccountActivity;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.model.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.Host;

/** Facebook and Google sign-in: the login screen, auto-login and binding. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /**
     * Android account types under which the provider accounts are added to the device.
     */
    private static final String FACEBOOK = "com.facebook.auth.login";
    private static final String GOOGLE = "com.google";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every JSON string the SDK sends to the game's callback, parsed in arrival order; tests count
     * its entries to know how many results arrived.
     */
    private final List<JSONObject> results = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A string that cannot be parsed fails the test at once through AssertionError instead of
        // being skipped.
        Garvitia.InterfaceCallbackSdkClass = json -> {
            try {
                results.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        // Storage write permission is granted up front for each test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The provider's account on the device: named by its e-mail, with the id and name. */
    private void deviceAccount(String aType, String aEmail, String aId, String aName) {
        // The account is added with no password; the provider id and display name are stored as
        // user data under "id" and "name".
        Bundle data = new Bundle();
        data.putString("id", aId);
        data.putString("name", aName);
        android.accounts.AccountManager.get(app).addAccountExplicitly(new android.accounts.Account(aEmail, aType), null, data);
    }

    private void installPlayServices() {
        // Without this package the Play Services check returns false, as the install-offer test
        // asserts.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /** Opens the login screen as the game does and taps one of its buttons. */
    private LoginActivity tap(int aButton) {
        // A login with a null callback and both flags false brings up the login screen, which
        // Host.launch then starts so its buttons can be clicked.
        Garvitia.getInstance(game).login(game, null, false, false);
        LoginActivity screen = Host.launch(LoginActivity.class);
        screen.findViewById(aButton).performClick();
        return screen;
    }

    private static AlertDialog awaitPopup(String aMessage) {
        // The wait matches only a dialog that is still showing and has exactly this message, so an
        // earlier popup with different text does not end it. String.valueOf is used because
        // getMessage gives a CharSequence.
        Host.await("popup " + aMessage, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && aMessage.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A login from the screen reaches the game; then the game's auto-login logs back in without it. */
    private JSONObject loginThenAutoLogin(int aButton) throws Exception {
        // The screen login produces the first result. The second login, with the last flag true,
        // must hand the callback an account and add a second result without any tap.
        tap(aButton);
        Host.await("login", () -> results.size() == 1);
        Account[] auto = {null};
        Garvitia.getInstance(game).login(game, (code, account, status) -> auto[0] = account, false, true);
        Host.await("auto-login", () -> auto[0] != null && results.size() == 2);
        // All three ids must agree: the screen login's result, the account given to the auto-login
        // callback and the auto-login's own result.
        assertEquals(results.get(0).getString("Id"), auto[0].getId());
        assertEquals(auto[0].getId(), results.get(1).getString("Id"));
        assertEquals("onAuthenticated", results.get(0).getString("typeListener"));
        return results.get(0);
    }

    @Test
    public void facebookLoginReachesTheGameAndLogsBackIn() throws Exception {
        deviceAccount(FACEBOOK, "ana@example.com", "fb-social-1", "Ana");
        JSONObject login = loginThenAutoLogin(R.id.facebook_login_button);
        // ErrorCode arrives as the string "1", while the bound flags are read as integers.
        assertEquals("1", login.getString("ErrorCode"));
        assertEquals("ana@example.com", login.getString("Email"));
        assertEquals(1, login.getInt("IsBoundToFacebook"));
    }

    @Test
    public void googleLoginReachesTheGameAndLogsBackIn() throws Exception {
        installPlayServices();
        deviceAccount(GOOGLE, "budi@example.com", "gg-social-1", "Budi");
        JSONObject login = loginThenAutoLogin(R.id.google_login_button);
        assertEquals("Budi", login.getString("Name"));
        assertEquals(1, login.getInt("IsBoundToGoogle"));
    }

    @Test
    public void withoutAnAccountOnTheDeviceEachButtonEndsInThePopup() {
        installPlayServices();
        LoginActivity screen = tap(R.id.facebook_login_button);
        // Both popups carry the same text, so the first must be dismissed or the second wait would
        // pass on it straight away.
        awaitPopup("Please try again later").dismiss();
        screen.findViewById(R.id.google_login_button).performClick();
        awaitPopup("Please try again later");
        // Neither failure sends anything to the game's callback.
        assertTrue(results.isEmpty());
    }

    @Test
    public void googleWithoutPlayServicesOffersTheirInstallInstead() {
        deviceAccount(GOOGLE, "budi@example.com", "gg-social-2", "Budi");
        // No Play Services package is installed in this test, so the check reports false even
        // though a Google account exists.
        assertEquals(false, Garvitia.isGooglePlayServicesAvailable(game, null));
        tap(R.id.google_login_button);
        AlertDialog offer = awaitPopup("Google Play Services is not avalaible. Install now ? ");
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.google.android.gms",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPlayNowUserBindsFacebookAndGoogleOnTheBindScreen() {
        deviceAccount(FACEBOOK, "citra@example.com", "fb-bind-1", "Citra");
        deviceAccount(GOOGLE, "citra@example.com", "gg-bind-1", "Citra");
        Account[] guest = {null};
        // Play Now gives a guest account, and Garvitia.bindAccount then opens the bind screen for
        // it.
        AccountManager.getInstance().doPlayNowLogin(game, (code, message, account, response) -> guest[0] = account);
        Host.await("play now", () -> guest[0] != null);
        Garvitia.bindAccount(game);
        BindAccountActivity screen = Host.launch(BindAccountActivity.class);
        screen.findViewById(R.id.bind_facebook_button).performClick();
        awaitPopup("Account successfully bound to Facebook").dismiss();
        screen.findViewById(R.id.bind_google_button).performClick();
        awaitPopup("Account successfully bound to Google");
        Account[] facebook = {null};
        // A later Facebook login must land on the same guest id and report the Google bind as 1,
        // which shows that both binds reached that account.
        AccountManager.getInstance().doFacebookLogin(game, (code, message, account, response) -> facebook[0] = account);
        Host.await("facebook login", () -> facebook[0] != null);
        assertEquals(guest[0].getId(), facebook[0].getId());
        assertEquals(1, facebook[0].getIsBoundToGoogle());
    }

    @Test
    public void aFacebookAccountTheDeviceLacksIsNotBound() {
        int[] registered = {0};
        // A fresh Garvitia account is registered while the device holds no Facebook account, so
        // the bind has nothing to attach.
        AccountManager.getInstance().doRegisterGarvitia(game, "dewi-social", "secret", "dewi@example.com",
                (code, message, account, response) -> registered[0] = code);
        Host.await("register", () -> registered[0] == 1);
        int[] bound = {0};
        AccountManager.getInstance().doBindWithFacebook(game, (code, message) -> bound[0] = code);
        // The holder starts at 0, so any code the callback reports ends the wait; the expected
        // code is -1.
        Host.await("facebook bind", () -> bound[0] != 0);
        assertEquals(-1, bound[0]);
    }
}
