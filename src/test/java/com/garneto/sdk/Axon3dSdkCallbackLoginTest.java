/*
 * Follows a login request from the engine through the login screen. Message code 3 opens
 * LoginActivity, and the play-now button raises a warning dialog. Only after that dialog is
 * dismissed does the engine get nativeLoginSuccess with the token and user id that the login
 * stored.
 */
package com.garneto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garvitia.android.R;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.manager.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class Axon3dSdkCallbackLoginTest {
    @Test
    public void loginMessageOpensTheLoginScreenAndOnlyALoginReachesTheEngine() throws Exception {
        Host.reset();
        Engine.reset();
        // Storage write permission is granted before the game starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AxonBaseActivity game = Engine.startGame();
        AxonSdkHelper.getInstance().sendSdkEmptyMessage(3);
        LoginActivity screen = Host.launch(LoginActivity.class);

        screen.findViewById(R.id.playnow_login_button).performClick();
        Host.await("the insecure-account warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // While the warning is showing, no login call has reached the engine.
        assertTrue(Engine.calls().stream().noneMatch(call -> call.contains("nativeLogin")));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        SharedPreferencesManager stored = SharedPreferencesManager.getInstance(game);
        // The expected call is built from the stored token and user id, with an empty username and
        // game id 16.
        assertEquals("[engine] nativeLoginSuccess(" + stored.getLastToken() + ", {\"Id\":\"" + stored.getLastUserId()
                + "\",\"Username\":\"\",\"GameId\":\"16\"})", Engine.await("nativeLoginSuccess"));
    }
}
