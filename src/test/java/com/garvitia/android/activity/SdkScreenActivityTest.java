/*
 * Drives the SDK's bind-account, profile and web-page screens under Robolectric against the test
 * game server. Each test calls a Garvitia entry point on a plain host activity, then takes the
 * screen it started with Host.launch and works its fields and buttons. setUp resets Host and
 * builds a fresh game activity before every test, and the login helpers must run before any screen
 * that needs an account. Popups are matched by their exact message and dismissed, and requests the
 * server recorded are read back to check what the SDK sent.
 */
package com.garvitia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import gameserver.GameServer;
import support.Host;

/** Bind account, profile and web pages, opened from the game as the floating menu does. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreenActivityTest {
    private Activity game;
    /**
     * "u" plus the last nine digits of nanoTime, so each test registers a new name; for example,
     * 12345678901234 gives "u678901234".
     */
    private final String user = "u" + System.nanoTime() % 1000000000L;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A guest (play now), or a new Garvitia account with password "secret1". */
    private void login(boolean aGuest) {
        // A one-element array lets the listener lambda hand the account back. The await below
        // polls it until the login has delivered a non-null account.
        final Account[] got = new Account[1];
        LoginListener listener = (code, message, account, response) -> got[0] = account;
        if (aGuest) {
            AccountManager.getInstance().doPlayNowLogin(game, listener);
        } else {
            AccountManager.getInstance().doRegisterGarvitia(game, user, "secret1", user + "@mail.example", listener);
        }
        Host.await("the login", () -> got[0] != null);
    }

    private static void awaitPopup(String aMessage) {
        Host.await("the popup " + aMessage, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing and whose message equals aMessage exactly
            // counts, so an older popup with other text is passed over.
            return dialog != null && dialog.isShowing() && aMessage.equals(shadowOf(dialog).getMessage().toString());
        });
        // Dismissing leaves that dialog not showing, so a later wait for the same text needs a new
        // popup.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** The profile of a new Garvitia account, once its data is shown. */
    private OpenProfileActivity openProfile() {
        // A fresh Garvitia account is registered so the profile has a username and e-mail to show.
        login(false);
        Garvitia.openProfile(game);
        OpenProfileActivity profile = Host.launch(OpenProfileActivity.class);
        TextView username = profile.findViewById(R.id.profile_username);
        // The username field only holds the user's name once the profile data has arrived, which
        // is why tests read the other fields only after this.
        Host.await("the user's data", () -> user.equals(username.getText().toString()));
        return profile;
    }

    private static void type(Activity aActivity, int aId, String aText) {
        ((TextView) aActivity.findViewById(aId)).setText(aText);
    }

    private static void click(Activity aActivity, int aId) {
        aActivity.findViewById(aId).performClick();
    }

    /**
     * Reads the URL last loaded into this screen's WebView through the Robolectric shadow, not
     * what the page shows.
     */
    private static String page(Activity aActivity) {
        return shadowOf((WebView) aActivity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void bindsTheGuestToAGarvitiaAccount() {
        login(true);
        Garvitia.bindAccount(game);
        BindAccountActivity bind = Host.launch(BindAccountActivity.class);
        type(bind, R.id.bind_username_textfield, user);
        type(bind, R.id.bind_password_textfield, "secret1");
        type(bind, R.id.bind_email_textfield, user + "@mail.example");
        click(bind, R.id.bind_garvitia_button);
        // The guest from login(true) is the account bound, with the name, password and e-mail
        // typed above.
        awaitPopup("Account successfully bound to Garvitia");
    }

    @Test
    public void bindRefusesEmptyFieldsWithoutAskingTheServer() {
        login(true);
        Garvitia.bindAccount(game);
        BindAccountActivity bind = Host.launch(BindAccountActivity.class);
        click(bind, R.id.bind_garvitia_button);
        // Each empty field gets its own popup: first the username, then, once the username is
        // filled, the password.
        awaitPopup(bind.getString(R.string.username_must_be_filled));
        type(bind, R.id.bind_username_textfield, user);
        click(bind, R.id.bind_garvitia_button);
        awaitPopup(bind.getString(R.string.password_must_be_filled));
        // No recorded request path contains "bind", so both refusals were decided on the device.
        for (GameServer.Received request : GameServer.requests()) {
            assertTrue(request.toString(), !request.path.contains("bind"));
        }

        click(bind, R.id.bind_x_button);
        assertTrue(bind.isFinishing());
    }

    @Test
    public void profileShowsUpdatesAndChangesThePassword() {
        OpenProfileActivity profile = openProfile();
        assertEquals(user + "@mail.example", ((TextView) profile.findViewById(R.id.profile_email)).getText().toString());

        type(profile, R.id.profile_fullname, "Ann Lee");
        click(profile, R.id.profile_save_button);
        awaitPopup("Profile successfully changed");
        // The newest recorded request must be the profile update, with the full name in field "n".
        GameServer.Received update = GameServer.requests().get(GameServer.requests().size() - 1);
        assertEquals("/v2.0/user/update_profile Ann Lee", update.path + " " + update.fields.get("n"));

        type(profile, R.id.profile_current_password, "secret1");
        type(profile, R.id.profile_new_password, "secret2");
        click(profile, R.id.profile_change_password_button);
        awaitPopup("Password successfully changed");
    }

    @Test
    public void profileRefusesAnEmptyNewPasswordAndShowsTheServersRefusal() {
        OpenProfileActivity profile = openProfile();

        type(profile, R.id.profile_current_password, "wrong");
        click(profile, R.id.profile_change_password_button);
        // With only the current password filled, the missing new password is caught locally.
        awaitPopup(profile.getString(R.string.profile_new_password_must_be_filled));
        type(profile, R.id.profile_new_password, "secret2");
        click(profile, R.id.profile_change_password_button);
        // Once both fields are filled, the wrong current password reaches the server, and its
        // refusal text is shown as the popup.
        awaitPopup("The current password is wrong");
    }

    @Test
    public void webPagesOpenTheirUrls() {
        // A login opens the banners page.
        login(true);
        // The guest login itself has already started an OpenCSActivity on the banners page, before
        // any page is opened here.
        assertEquals(RequestFactory.BANNERS_URL, page(Host.launch(OpenCSActivity.class)));
        Garvitia.openCS(game);
        assertEquals(RequestFactory.getCustomerServiceUrl(game), page(Host.launch(OpenCSActivity.class)));
        // The EULA URL given by the game, here with "16" appended, is loaded unchanged.
        Garvitia.openEULAv2(game, RequestFactory.EULA_URL + "16");
        assertEquals(RequestFactory.EULA_URL + "16", page(Host.launch(OpenCSActivity.class)));
        Garvitia.openEvent(game);
        OpenEventActivity event = Host.launch(OpenEventActivity.class);
        assertEquals(RequestFactory.getEventUrl(game), page(event));

        // The event page's close button finishes its activity.
        click(event, R.id.webview_x_button);
        assertTrue(event.isFinishing());
    }
}
