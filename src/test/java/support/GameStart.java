/*
 * Runs the whole startup as one Robolectric test. It resets Host and Engine, starts the game
 * through Engine, and sends two SDK messages through AxonSdkHelper, waiting after each for what it
 * should cause: nativeInitSuccess, then a started LoginActivity (Host.launch fails if there is
 * none). It then taps play-now and waits for a popup or nativeLoginSuccess, closing a showing
 * popup before awaiting the login call.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garvitia.android.R;
import com.garvitia.android.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start: the game under Robolectric as the Android host, with the stand-ins. It
 * launches what the code starts, plays the engine's part for SDK init and login, prints what the
 * screen shows (the engine stand-in prints what it receives), and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        // Must come before Engine.startGame, so the game builds its SDK singletons afresh instead
        // of reusing ones from an earlier test.
        Host.reset();
        Engine.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        AxonBaseActivity game = Engine.startGame();
        show("game started", game);

        AxonSdkHelper.getInstance().sendSdkEmptyMessage(1);
        Engine.await("nativeInitSuccess");

        AxonSdkHelper.getInstance().sendSdkEmptyMessage(3);
        LoginActivity login = Host.launch(LoginActivity.class);
        show("login screen", login);

        System.out.println("[host] tap: Play now");
        login.findViewById(R.id.playnow_login_button).performClick();
        // Either outcome ends the wait: the answer may come as a popup to dismiss or straight as
        // the engine call; Host.await fails after 15 seconds.
        Host.await("the login answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                || Engine.calls().stream().anyMatch(c -> c.contains("nativeLoginSuccess")));
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be closed, so only a showing one is tapped.
        if (popup != null && popup.isShowing()) {
            System.out.println("[screen] popup: " + shadowOf(popup).getMessage());
            System.out.println("[host] tap: OK");
            popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Engine.await("nativeLoginSuccess");
        System.out.println("[host] the game is logged in; stopping");
    }

    private static void show(String title, Activity activity) {
        System.out.println("[screen] " + title + ": " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so nothing beneath it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        // Only views with an id, text views and surface views print a line; other containers print
        // nothing but still recurse, each level indenting two more spaces, so the play button
        // prints as its class, #playnow_login_button and its quoted text.
        if (id != null || view instanceof TextView || view instanceof SurfaceView) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println("[screen] " + indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
