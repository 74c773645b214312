/*
 * Starts AxonBaseActivity through the support Engine and Host helpers and checks how the activity
 * works with the engine. It covers the native calls recorded in order, the views built, the
 * start-up checks that can stop the start, and the calls the engine makes back into the activity.
 * Each test begins from Host.reset and Engine.reset, so Engine.calls() holds only the calls made
 * during that test, and each index asserted is a call's position since the game started.
 */
package com.garneto.axonlib.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;

import com.garneto.axonlib.R;
import com.garneto.axonlib.phone.PhoneInfoManager;
import com.garvitia.android.Garvitia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class AxonBaseActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Engine.reset();
    }

    @Test
    public void startsTheGameAndGivesTheBackKeyToTheEngine() throws Exception {
        // The version file is written before the start; with 12 the start goes through, while 11
        // in the next test fails the version check.
        Engine.writeFile("gameversion.txt", "12");
        AxonBaseActivity game = Engine.startGame();

        // The first two recorded engine calls are the ES3 support flag and the asset manager
        // hand-off; the asset manager is matched by prefix because its printed identity differs
        // between runs.
        assertEquals("[engine] nativeSupportES3(false)", Engine.calls().get(0));
        assertTrue(Engine.calls().get(1).startsWith("[engine] nativeInitAssetManager(android.content.res.AssetManager@"));
        assertSame(game.mAxonSurfaceView, ((FrameLayout) game.findViewById(R.id.axonGLViewContainer)).getChildAt(0));
        assertSame(game.mRootContainer, game.findViewById(R.id.frontContainer).getParent());
        // Exactly one sensor listener is registered on start.
        assertEquals(1, shadowOf(game.getSystemService(SensorManager.class)).getListeners().size());
        assertNotNull(Garvitia.InterfaceCallbackSdkClass);

        // With no edit text showing, back goes to the engine as the third recorded call.
        game.onBackPressed();
        assertEquals("[engine] nativeOnBackPress()", Engine.calls().get(2));
    }

    @Test
    public void aFailingCheckShowsItsDialogAndStopsTheStart() throws Exception {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The active network is replaced with a disconnected Wi-Fi entry so the network check
        // fails at start.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        AxonBaseActivity game = Engine.startGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.engine_no_network), shadowOf(dialog).getMessage());
        assertNull(game.mAxonSurfaceView);
        // A failed check leaves no surface view and makes no engine call.
        assertTrue(Engine.calls().isEmpty());
        // The dialog's positive button ends the process.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The original network is restored so that only the version check fails in the second
        // start.
        shadowOf(network).setActiveNetworkInfo(connected);
        Engine.writeFile("gameversion.txt", "11");
        game = Engine.startGame();
        // The latest dialog is now the one raised by the second start.
        assertEquals(game.getString(R.string.engine_version_mismatch), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(game.mAxonSurfaceView);
        assertTrue(Engine.calls().isEmpty());
    }

    @Test
    public void aGrantedPhonePermissionCompletesThePhoneInfo() {
        AxonBaseActivity game = Engine.startGame();
        // The device id and the granted permission are both in place before the result is
        // delivered.
        shadowOf(game.getSystemService(TelephonyManager.class)).setDeviceId("device-7");
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // Request code 1 with READ_PHONE_STATE granted fills the phone info singleton with the
        // device id.
        game.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("device-7", PhoneInfoManager.getInstance().mDeviceId);
    }

    @Test
    public void theEngineDrivesItsViewsAndTheProcess() {
        AxonBaseActivity game = Engine.startGame();
        // The surface first asks for a translucent format; hiding the bottom view switches it to
        // RGB_565.
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(game.mAxonSurfaceView).getFakeSurfaceHolder().getRequestedFormat());
        game.showBottomView(false);
        assertEquals(PixelFormat.RGB_565, shadowOf(game.mAxonSurfaceView).getFakeSurfaceHolder().getRequestedFormat());

        game.addEditText();
        assertSame(game.mRootContainer, game.mAxonEditText.getParent());
        game.mAxonEditText.setVisibility(View.VISIBLE);
        game.mAxonEditText.setText("hello");
        // While the edit text is visible, back hides it and empties it instead of reaching the
        // engine.
        game.onBackPressed();
        assertEquals(View.GONE, game.mAxonEditText.getVisibility());
        assertEquals("", game.mAxonEditText.getText().toString());
        assertFalse(Engine.calls().contains("[engine] nativeOnBackPress()"));

        game.onWindowFocusChanged(true);
        game.mAxonSurfaceView.setVisibility(View.INVISIBLE);
        // reloadOpenGL makes the surface visible again after it was set invisible.
        game.reloadOpenGL();
        assertEquals(View.VISIBLE, game.mAxonSurfaceView.getVisibility());

        game.killApp(true);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clearing the kill record makes the next check prove that restartApp kills the process on
        // its own.
        ShadowProcess.clearKilledProcesses();
        game.restartApp();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // restartApp also schedules an alarm whose pending intent reopens AxonBaseActivity.
        AlarmManager alarms = game.getSystemService(AlarmManager.class);
        assertEquals(AxonBaseActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }
}
