/*
 * Exercises the SDK login screen end to end under Robolectric against the test game server: play
 * now, username and password, account creation, forgot password, closing, the storage-permission
 * gate, and ChooseLoginChannelViewController.onLoginComplete called directly. setUp grants storage
 * permission and points the game callback at mResults, which is how every test sees what the game
 * heard. open() starts the screen as the game does, popup() waits for each new dialog, and
 * awaitLogin() insists on exactly one authenticated result followed by the device-update request.
 * Request counts are taken from an index recorded before the screen opens, so only requests from
 * that test are counted.
 */
package com.garvitia.android.controller;

import static com.garvitia.android.StoredLogin.lastRequest;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.StoredLogin;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.model.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ChooseLoginChannelViewControllerTest {
    /**
     * Collects every string sent to the game callback, plus "listener" from open()'s listener.
     * Tests assert it is empty wherever the game must hear nothing.
     */
    private final List<String> mResults = new ArrayList<>();
    private final ShadowApplication mApp = shadowOf(RuntimeEnvironment.getApplication());
    private Activity mGame;
    /**
     * The dialog popup() last returned. It starts null, so the first call waits for any dialog.
     */
    private AlertDialog mSeen;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // Granted up front because, without it, login asks for the permission instead of showing
        // the screen (see the permission test).
        mApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        Garvitia.InterfaceCallbackSdkClass = mResults::add;
    }

    /** The login screen, opened as the game opens it; its listener would tell the game too. */
    private LoginActivity open() {
        Garvitia.getInstance(mGame).login(mGame, (code, account, status) -> mResults.add("listener"), false, false);
        return Host.launch(LoginActivity.class);
    }

    private static void tap(Activity aScreen, int aId) {
        aScreen.findViewById(aId).performClick();
    }

    private static EditText field(Activity aScreen, int aId) {
        return (EditText) aScreen.findViewById(aId);
    }

    /** The message of the next popup shown. */
    private String popup() {
        // Waits until the latest dialog is a different object from the one already read, so
        // consecutive popups with the same text are still told apart.
        Host.await("a popup", () -> ShadowAlertDialog.getLatestAlertDialog() != mSeen);
        mSeen = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(mSeen).getMessage().toString();
    }

    private static int sent(int aFrom, String aPath) {
        List<GameServer.Received> requests = GameServer.requests();
        // Counts requests with exactly this path from index aFrom on; for example, with aFrom 5
        // and 7 recorded requests, only the last two are checked.
        return (int) requests.subList(aFrom, requests.size()).stream().filter(r -> r.path.equals(aPath)).count();
    }

    /** The game's result of a login: the screen closes and the server hears of the device. */
    private JSONObject awaitLogin(LoginActivity aScreen) throws Exception {
        Host.await("the login result", () -> !mResults.isEmpty());
        JSONObject result = new JSONObject(mResults.get(0));
        // Exactly one result must have arrived, so a login that told the game twice fails here.
        assertEquals(1, mResults.size());
        assertEquals("onAuthenticated", result.getString("typeListener"));
        assertEquals("1", result.getString("ErrorCode"));
        assertTrue(aScreen.isFinishing());
        // The login is only complete once a device update has been sent whose "i" field equals the
        // Id given to the game.
        Host.await("device update", () -> lastRequest("/v2.0/user/update/device") != null
                && result.optString("Id").equals(lastRequest("/v2.0/user/update/device").fields.get("i")));
        // Cleared so the next awaitLogin in the same test starts from an empty list.
        mResults.clear();
        return result;
    }

    private void assertBannerOpened() {
        Intent started;
        // Skips other started activities, such as the login screen itself, until the banners page
        // is found.
        do {
            started = mApp.getNextStartedActivity();
        } while (!OpenCSActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(CfgIsdk.str_BANNER_Url_default, started.getStringExtra("myurl"));
    }

    @Test
    public void playNowRegistersAGuestAfterTheInsecureWarningAndLogsItBackIn() throws Exception {
        LoginActivity screen = open();
        tap(screen, R.id.playnow_login_button);
        assertEquals(screen.getString(R.string.account_insecure), popup());
        // Running the main looper while the warning is up shows that nothing reaches the game
        // until the popup is dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mResults.isEmpty());
        mSeen.dismiss();
        JSONObject guest = awaitLogin(screen);
        assertEquals(1, guest.getInt("IsPlayNow"));
        assertBannerOpened();

        screen = open();
        tap(screen, R.id.playnow_login_button);
        popup();
        mSeen.dismiss();
        // The second play-now login returns the same Id and reads that user back, so the stored
        // guest is reused.
        assertEquals(guest.getString("Id"), awaitLogin(screen).getString("Id"));
        assertEquals(guest.getString("Id"), lastRequest("/v2.0/user/read").fields.get("i"));
        assertBannerOpened();
    }

    @Test
    public void usernameAndPasswordAreCheckedLoggedInAndRemembered() throws Exception {
        Account account = StoredLogin.register(mGame, "pw");
        // Drops anything the registration's AuthLogin delivered, and from marks the request count,
        // so only this screen's traffic is checked.
        mResults.clear();
        int from = GameServer.requests().size();
        LoginActivity screen = open();
        tap(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.username_must_be_filled), popup());
        field(screen, R.id.username_textfield).setText(account.getUsername());
        tap(screen, R.id.btn_login);
        assertEquals(screen.getString(R.string.password_must_be_filled), popup());
        field(screen, R.id.password_textfield).setText("wrong");
        tap(screen, R.id.btn_login);
        assertEquals("Wrong username or password", popup());
        // Only the wrong-password attempt reached the server; the two empty-field refusals were
        // local.
        assertEquals(1, sent(from, "/v2.0/auth/login"));
        // After the refused login, the stored password preference is still empty, so a wrong
        // password is not remembered.
        assertEquals("", CfgIsdk.setget_preference_str("", mGame, CfgIsdk.get_id, CfgIsdk.strk_password));

        field(screen, R.id.password_textfield).setText("secret1");
        // Logging is switched on for the successful login only, so the check below covers
        // everything logged during it.
        CfgIsdk.f_show_logx = true;
        tap(screen, R.id.btn_login);
        JSONObject login = awaitLogin(screen);
        CfgIsdk.f_show_logx = false;
        assertEquals(account.getId(), login.getString("Id"));
        String token = login.getString("Token");
        // No log line may contain the session token the game received.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        assertBannerOpened();

        // Reopening the screen fills in the username and password from the successful login.
        screen = open();
        assertEquals(account.getUsername(), field(screen, R.id.username_textfield).getText().toString());
        assertEquals("secret1", field(screen, R.id.password_textfield).getText().toString());
    }

    @Test
    public void createAccountChecksItsFieldsRegistersAndRefusesATakenUsername() throws Exception {
        String username = "new" + System.nanoTime();
        // The same username is used twice. The first pass (null refusal) must register and log in,
        // and the second must show the server's "taken" refusal while the game hears nothing.
        for (String refusal : new String[] {null, "Username is already taken"}) {
            LoginActivity screen = open();
            tap(screen, R.id.garvitia_login_button);
            tap(screen, R.id.create_account_button);
            assertEquals(screen.getString(R.string.username_must_be_filled), popup());
            field(screen, R.id.create_username_textfield).setText(username);
            field(screen, R.id.create_password_textfield).setText("pw1");
            field(screen, R.id.create_email_textfield).setText(username + "@mail.test");
            tap(screen, R.id.create_account_button);
            if (refusal == null) {
                assertEquals(username, awaitLogin(screen).getString("Username"));
            } else {
                assertEquals(refusal, popup());
                assertTrue(mResults.isEmpty());
            }
        }
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEMailsAndGoesBack() {
        Account account = StoredLogin.register(mGame, "fp");
        mResults.clear();
        int from = GameServer.requests().size();
        LoginActivity screen = open();
        tap(screen, R.id.btn_forgot_password);
        tap(screen, R.id.forgot_send_button);
        assertEquals(screen.getString(R.string.email_must_be_filled), popup());
        field(screen, R.id.forgot_email_textfield).setText(account.getEmail());
        tap(screen, R.id.forgot_send_button);
        assertEquals("A password reset link was sent to " + account.getEmail(), popup());
        field(screen, R.id.forgot_email_textfield).setText("nobody@mail.test");
        tap(screen, R.id.forgot_send_button);
        assertEquals("No account uses this e-mail", popup());
        // Two requests were sent, for the known and the unknown e-mail; the empty-field check
        // stayed on the device.
        assertEquals(2, sent(from, "/v2.0/user/forgot-password"));

        tap(screen, R.id.back_button);
        // Back removes the forgot-password form and shows the login form again.
        assertNull(screen.findViewById(R.id.forgot_send_button));
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void closeFinishesTheScreenAndTheGameHearsNothing() {
        LoginActivity screen = open();
        tap(screen, R.id.x_button);
        // Idling runs any posted work, so a late callback to the game would already have landed in
        // mResults.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(mResults.isEmpty());
    }

    @Test
    public void withoutStoragePermissionLoginAsksAndOpensOnTheNextResume() {
        mApp.denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A null listener is passed, since without the permission no result is expected.
        Garvitia.getInstance(mGame).login(mGame, null, false, false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(mGame).getLastRequestedPermission().requestedPermissions[0]);
        // Takes one started activity and then asserts none follows it, so no login screen was
        // started.
        mApp.getNextStartedActivity();
        assertNull("only the permission was asked for", mApp.getNextStartedActivity());

        mApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once granted, the next onResume opens the login screen on its own, with the play-now
        // button shown.
        Garvitia.getInstance(mGame).onResume(mGame);
        Host.await("the login screen", () -> mApp.peekNextStartedActivity() != null);
        assertTrue(Host.launch(LoginActivity.class).findViewById(R.id.playnow_login_button).isShown());
    }

    @Test
    public void onLoginCompleteHandsOnADataAnswerAndShowsEveryRefusal() {
        Object[] heard = new Object[3];
        // The controller is built and pushed directly, with a listener that records the code,
        // account and status it is given.
        ChooseLoginChannelViewController screen = new ChooseLoginChannelViewController(mGame);
        screen.setAuthenticationListener((code, account, status) -> {
            heard[0] = code;
            heard[1] = account;
            heard[2] = status;
        });
        screen.init();
        new NavigationController(mGame).pushViewController(screen);

        String data = "{\"s\":\"1\",\"d\":{\"data\":{\"data\":{\"id_user\":\"7\",\"token\":\"t7\"}}}}";
        // Code -1 with a null account, but a response whose nested data holds an id_user and
        // token: the raw response goes to the game, and the listener gets 1, null, "Close_UI".
        screen.onLoginComplete(-1, null, null, data);
        assertEquals(List.of(data), mResults);
        assertArrayEquals(new Object[] {1, null, "Close_UI"}, heard);

        // Renaming the token key makes the same answer unusable, so a retry popup is shown
        // instead.
        screen.onLoginComplete(-1, null, null, data.replace("token", "other"));
        assertEquals("Please try again later", popup());
        // For an "s" of "0" answer, the server's "m" text is shown rather than the message
        // argument.
        screen.onLoginComplete(-1, "Refused", null, "{\"s\":\"0\",\"d\":{\"m\":\"Banned\"}}");
        assertEquals("Banned", popup());
        // With an empty response, the message argument itself is the popup text.
        screen.onLoginComplete(-1, "Refused", new Account(), "");
        assertEquals("Refused", popup());
        // Of the four calls, only the first answer reached the game.
        assertEquals(1, mResults.size());
    }
}
