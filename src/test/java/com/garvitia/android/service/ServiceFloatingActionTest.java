/*
 * Drives the floating-button service on a 320 x 470 screen with 56 px buttons, feeding touch
 * events to its main button and reading its public window layout fields. A show call on the SDK
 * queues the service's start intent, and start builds and creates the service from it. In the
 * normal mode a dragged button sits at the raw finger point minus one button width and snaps to 0
 * or 320 - 10 on release. Other tests cover the trash drop that turns the button off, the pause
 * and resume cycle, the overlay permission prompt, windows that fail to open, and the full-screen
 * limits in landscape.
 */
package com.garvitia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.activity.BindAccountActivity;
import com.garvitia.android.activity.FloatingActionForcedActivity;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.activity.OpenEventActivity;
import com.garvitia.android.activity.OpenProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

import support.Host;

/** The floating button's service, on a 320 x 470 screen with 56 px buttons. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFloatingActionTest {
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Overlay drawing is allowed by default; the permission test turns it off again.
        ShadowSettings.setCanDrawOverlays(true);
        // The game's resume stores the screen orientation the service reads.
        Garvitia.getInstance(game).onResume(game);
    }

    /**
     * Takes the next queued started service, so each call consumes one start. The intent is passed
     * on so that the service is created with the same extras the SDK sent.
     */
    private ServiceFloatingAction start() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceFloatingAction.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(ServiceFloatingAction.class, started).create().get();
    }

    private static void touch(View aButton, int aAction, int aRawX, int aRawY) {
        // The event's x and y serve as the raw coordinates here, and idling the main looper runs
        // anything the touch handling posted.
        aButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, aAction, aRawX, aRawY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag of 250 ms, too long for a tap, released at the finger's raw point. */
    private static void drag(ServiceFloatingAction aService, int aRawX, int aRawY) throws InterruptedException {
        touch(aService.ImageButton_main_action, MotionEvent.ACTION_DOWN, aRawX, aRawY);
        // The sleep gives the press 250 ms of real time between down and up; the events themselves
        // carry time 0.
        Thread.sleep(250);
        touch(aService.ImageButton_main_action, MotionEvent.ACTION_MOVE, aRawX, aRawY);
        touch(aService.ImageButton_main_action, MotionEvent.ACTION_UP, aRawX, aRawY);
    }

    private static void tap(ServiceFloatingAction aService) {
        // There is no sleep and no move, so the press is short enough to count as a tap.
        touch(aService.ImageButton_main_action, MotionEvent.ACTION_DOWN, 5, 5);
        touch(aService.ImageButton_main_action, MotionEvent.ACTION_UP, 5, 5);
    }

    private String started() {
        // Reads and consumes the next started activity's class name.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void dragSnapTapAndTheMenuOpenTheFourScreens() {
        Garvitia.showFloatingAction(game);
        ServiceFloatingAction service = start();
        // The shadow of the service's window manager lists the added windows, and all three
        // overlays must be there after create.
        ShadowWindowManagerImpl windows = Shadow.extract(service.windowManager);
        assertTrue(windows.getViews().containsAll(Arrays.asList(
                service.view_floating_main, service.view_floating_trash, service.view_floating_action)));

        touch(service.ImageButton_main_action, MotionEvent.ACTION_DOWN, 100, 100);
        touch(service.ImageButton_main_action, MotionEvent.ACTION_MOVE, 250, 200);
        // During the drag the button's corner is the raw point minus 56 on each axis, so (250,
        // 200) gives (194, 144).
        assertEquals(250 - 56, service.LayoutParams_main.x);
        assertEquals(200 - 56, service.LayoutParams_main.y);
        assertEquals(View.VISIBLE, service.view_trash.getVisibility());
        touch(service.ImageButton_main_action, MotionEvent.ACTION_UP, 250, 200);
        assertEquals(View.GONE, service.view_trash.getVisibility());
        // On release at raw x 250 the button snaps to the right edge at 320 - 10 = 310.
        assertEquals(320 - 10, service.LayoutParams_main.x);

        // Each tap toggles the action menu between visible and gone.
        tap(service);
        assertEquals(View.VISIBLE, service.view_action.getVisibility());
        tap(service);
        assertEquals(View.GONE, service.view_action.getVisibility());

        int[] actions = {R.id.action_bind, R.id.action_profile, R.id.action_event, R.id.action_cs};
        Class<?>[] screens = {BindAccountActivity.class, OpenProfileActivity.class, OpenEventActivity.class, OpenCSActivity.class};
        // The menu must be open before each button is clicked, and each action button opens its
        // matching screen.
        for (int i = 0; i < actions.length; i++) {
            tap(service);
            assertEquals(View.VISIBLE, service.view_action.getVisibility());
            service.view_floating_action.findViewById(actions[i]).performClick();
            assertEquals(screens[i].getName(), started());
        }
    }

    @Test
    public void dropOnTheTrashStopsTheServiceForGood() throws Exception {
        Garvitia.showFloatingAction(game);
        ServiceFloatingAction service = start();
        // The trash sits at (160 - 28, 470 - 120); the button's corner lands there.
        drag(service, 132 + 56, 350 + 56);
        // A drop on the trash stops the service and stores "false" under the activity-start key.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("false", CfgIsdk.setget_preference_str("", app, CfgIsdk.get_id, CfgIsdk.strk_activity_start));

        // With that value stored, a later resume queues no new start.
        Garvitia.getInstance(game).onResume(game);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pauseAndResumeBringItBackInItsMode() {
        Garvitia.showFloatingActionFullScreen(game);
        start();
        Garvitia garvitia = Garvitia.getInstance(game);
        garvitia.onPause(game);
        // Pausing the game stops the service.
        assertEquals(ServiceFloatingAction.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        garvitia.onResume(game);
        // The resumed service is created in full-screen mode again, so the mode survives the
        // pause.
        assertEquals(Garvitia.Floating_FullScreen, start().mode);
    }

    @Test
    public void withoutTheOverlayPermissionTheSettingsAreAskedFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        Garvitia.showFloatingAction(game);
        // No service starts without the permission; a dialog asks for it first.
        assertNull(shadowOf(app).peekNextStartedService());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the overlay permission settings for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivityForResult().intent.getAction());

        // Granted in the settings: the return starts the service on the next resume.
        ShadowSettings.setCanDrawOverlays(true);
        // The settings result is delivered with request code 8723 and RESULT_OK. The start follows
        // on the next resume, so the wait runs until the service start is queued.
        Garvitia.getInstance(game).onActivityResult(game, 8723, Activity.RESULT_OK, null);
        Garvitia.getInstance(game).onResume(game);
        Host.await("the service", () -> shadowOf(app).peekNextStartedService() != null);
        start();
    }

    /** A window manager that refuses overlay windows, as Android does without the permission. */
    @Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
    public static class RefusingWindowManager extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View aView, ViewGroup.LayoutParams aParams) {
            // Only TYPE_SYSTEM_ALERT windows are refused with BadTokenException; every other
            // window goes to the regular shadow.
            if (((WindowManager.LayoutParams) aParams).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                throw new WindowManager.BadTokenException("permission denied for window type 2003");
            }
            super.addView(aView, aParams);
        }
    }

    @Test
    @Config(shadows = RefusingWindowManager.class)
    public void failingWindowsOpenTheForcedMenu() {
        Garvitia.showFloatingAction(game);
        ServiceController<ServiceFloatingAction> controller = Robolectric.buildService(
                ServiceFloatingAction.class, shadowOf(app).getNextStartedService()).create();
        // When its windows cannot be added, the service stops itself during create, and destroy
        // then ends its lifecycle.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        // The forced menu activity takes the overlay's place: its profile button opens the profile
        // screen and finishes the menu.
        FloatingActionForcedActivity menu = Host.launch(FloatingActionForcedActivity.class);
        menu.findViewById(R.id.action_profile).performClick();
        assertEquals(OpenProfileActivity.class.getName(), started());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void trashHitBox() {
        Garvitia.showFloatingAction(game);
        ServiceFloatingAction service = start();
        // Box: trash x +- 56 (76..188), trash y - 112 .. trash y + 56 (238..406); raw = corner + 56.
        int[][] corners = {{76, 238, 1}, {188, 406, 1}, {75, 300, 0}, {189, 300, 0}, {100, 237, 0}, {100, 407, 0}};
        touch(service.ImageButton_main_action, MotionEvent.ACTION_DOWN, 0, 0);
        for (int[] c : corners) {
            touch(service.ImageButton_main_action, MotionEvent.ACTION_MOVE, c[0] + 56, c[1] + 56);
            // Inside the box the highlighted trash image shows and outside it the plain one does;
            // the checks require exactly one of the two to be visible.
            assertEquals(c[0] + "," + c[1], c[2] == 1, service.ImageView_trash_img_c.getVisibility() == View.VISIBLE);
            assertEquals(c[2] == 0, service.ImageView_trash_img.getVisibility() == View.VISIBLE);
        }
        // Releasing one pixel below the box must not stop the service.
        touch(service.ImageButton_main_action, MotionEvent.ACTION_UP, 100 + 56, 407 + 56);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theMenuOpensBesideTheButtonOnEitherSide() throws Exception {
        Garvitia.showFloatingAction(game);
        ServiceFloatingAction service = start();
        drag(service, 100 + 56, 80 + 56);
        // Released with its corner at x 100, the button snaps to the left edge at 0.
        assertEquals(0, service.LayoutParams_main.x);
        tap(service);
        // With the button on the left, the menu opens one button width to the right, at the
        // button's own y.
        assertEquals(56, service.LayoutParams_action.x);
        assertEquals(80, service.LayoutParams_action.y);
        tap(service);

        drag(service, 161 + 56, 90 + 56);
        // With its corner at x 161, the button snaps to the right edge at 310.
        assertEquals(310, service.LayoutParams_main.x);
        tap(service);
        // Four buttons wide, left of the button: 320 - 4 * 56 - 56.
        assertEquals(40, service.LayoutParams_action.x);
        assertEquals(90, service.LayoutParams_action.y);
    }

    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    public void fullScreenClampsAndSnapsWithinTheBars() throws Exception {
        // A 50 px bar: the raw display is 520 wide, the usable part 470.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(520);
        Garvitia.showFloatingActionFullScreen(game);
        ServiceFloatingAction service = start();
        // The full-screen button starts above the top edge, at y -25.
        assertEquals(-25, service.LayoutParams_main.y);

        drag(service, 0, 0);
        // Dragging to the top-left corner clamps x at 0 and y back at -25, so -25 is the top
        // limit.
        assertEquals(0, service.LayoutParams_main.x);
        assertEquals(-25, service.LayoutParams_main.y);
        // Bottom limit 320 - 102 - 56; right corner 520 - 10 - (50 + 20).
        drag(service, 1000, 1000);
        assertEquals(162, service.LayoutParams_main.y);
        assertEquals(440, service.LayoutParams_main.x);

        // Reverse landscape (8) keeps a button's width off the raw edge.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        // The resume starts the service again, and start picks up that new start, which reads the
        // new rotation.
        Garvitia.getInstance(game).onResume(game);
        service = start();
        touch(service.ImageButton_main_action, MotionEvent.ACTION_DOWN, 0, 0);
        touch(service.ImageButton_main_action, MotionEvent.ACTION_MOVE, 1000, 100);
        // Rotated by 180 degrees, a drag to raw x 1000 stops at 520 - 56 - 10 = 454.
        assertEquals(520 - 56 - 10, service.LayoutParams_main.x);
        // The release still snaps to the right corner.
        touch(service.ImageButton_main_action, MotionEvent.ACTION_UP, 1000, 100);
        assertEquals(440, service.LayoutParams_main.x);
    }
}
