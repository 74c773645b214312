/*
 * Exercises Axon3dSdkCallback on a started game. Each test sends message codes through
 * AxonSdkHelper and reads three records: the engine's native calls, the callback methods overheard
 * in mHeard, and the tracker's RECORD list. setUp initialises the callback's third-party SDK part
 * before hooking the listener and clears RECORD, so each test sees only its own entries.
 */
package com.garneto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;

import androidx.test.platform.app.InstrumentationRegistry;

import com.CfgIsdk;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.List;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class Axon3dSdkCallbackTest {
    private AxonBaseActivity mGame;
    private List<String> mHeard;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Engine.reset();
        mGame = Engine.startGame();
        Axon3dSdkCallback callback = new Axon3dSdkCallback();
        callback.initThirdSdkCallback(mGame);
        mHeard = Engine.overhear(mGame, callback);
        TyrantdbGameTracker.RECORD.clear();
    }

    /**
     * Posts the code as an empty message and runs the main looper until idle, so the message has
     * been handled when send returns.
     */
    private static void send(int aCode) {
        AxonSdkHelper.getInstance().sendSdkEmptyMessage(aCode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's role data: id, name, level, profession id and name, guild, -, VIP, server, -, type, extra. */
    private static void submitRole(String aLevel, String aVip, String aType) throws Exception {
        // Writes twelve tab-separated fields in the order listed above, then sends code 15.
        Engine.writeFile("extendData.txt", "r1\tHero\t" + aLevel + "\tp1\tMage\tGuild\t-\t" + aVip + "\ts7\t-\t" + aType + "\tx");
        send(15);
    }

    @Test
    public void initReachesTheEngineOnTheGLThread() {
        send(1);
        // The init result is awaited rather than read at once, because it reaches the engine on
        // the GL thread.
        assertEquals("[engine] nativeInitSuccess(16;201;garvitia)", Engine.await("nativeInitSuccess"));
    }

    @Test
    public void roleDataReachesTheTrackerByType() throws Exception {
        Axon3dSdkCallback.tempUserFlag = 1;
        submitRole("12", "3", "2");
        submitRole("13", "3", "3");
        submitRole("13", "4", "6");
        submitRole("13", "4", "1");
        // Only the first submission, at level 12 with type 2, can give setLevel(12), so it records
        // the user, the server and the level; the other three submissions add two setLevel(13)
        // entries between them.
        assertEquals(Arrays.asList("setUserDeprecated(r1, 0, 2, 0, Hero)", "setServer(s7)", "setLevel(12)",
                "setLevel(13)", "setLevel(13)"), TyrantdbGameTracker.RECORD);
    }

    @Test
    public void tooFewFieldsOrAShortSignInfoFailPayAndRoleData() throws Exception {
        // Eleven fields, one fewer than submitRole writes, fail the role data with -1 and record
        // nothing in the tracker.
        Engine.writeFile("extendData.txt", "r1\tHero\t12\tp1\tMage\tGuild\t-\t3\ts7\t-\t2");
        send(15);
        // Twelve pay fields, one fewer than the thirteen in the pay test, fail the pay as well.
        Engine.writeFile("payinfo.txt", "r1\tHero\t12\t3\tp1\tMage\tGuild\ts7\tServer 7\t100 Gems\t15000\to-1");
        send(9);
        assertEquals("[engine] nativePayFail()", Engine.await("nativePay"));
        assertEquals(Arrays.asList("doSubmitExtendData 0", "onSubmitExtendData -1", "doPay 0", "onPay -1"), mHeard);
        assertTrue(TyrantdbGameTracker.RECORD.isEmpty());
        // a signInfo without "#key=itemId" fails the pay too
        Engine.writeFile("payinfo.txt", "r1\tHero\t12\t3\tp1\tMage\tGuild\ts7\tServer 7\t100 Gems\t15000\to-1\tx");
        send(9);
        // The second failure is awaited by counting nativePayFail calls until there are two.
        Host.await("a second pay failure", () -> Engine.calls().stream().filter(c -> c.endsWith("nativePayFail()")).count() == 2);
    }

    @Test
    public void exitAsksFirstAndOnlyYesEndsTheProcess() {
        // Code 7 asks first with a dialog; No closes it and leaves the process running.
        send(7);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Want to exit?", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        send(7);
        // Yes on a second request ends the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheSdkAndResumeDispatchesAPendingLogin() {
        // A stored authenticated result acts as a login finished outside the game; the resume
        // after the pause hands it on to the engine.
        CfgIsdk.setget_preference_str("{\"typeListener\":\"onAuthenticated\",\"ErrorCode\":200,\"Token\":\"tk-1\","
                + "\"Id\":\"7\",\"Username\":\"hero\",\"IsPlayNow\":1}", mGame, CfgIsdk.set_id, CfgIsdk.strk_result);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(mGame);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(mGame);
        mGame.onConfigurationChanged(new Configuration(mGame.getResources().getConfiguration()));

        assertEquals("[engine] nativeLoginSuccess(tk-1, {\"Id\":\"7\",\"Username\":\"hero\",\"GameId\":\"16\"})",
                Engine.await("nativeLoginSuccess"));
        // The overheard order shows the lifecycle calls first, then the user info read, then
        // onLogin with code 1.
        assertEquals(Arrays.asList("onPause", "onResume", "onConfigurationChanged", "getSdkUserInfo", "onLogin 1"), mHeard);
        // The tracker hears only the resume, tagged with the activity's class name.
        assertEquals(Arrays.asList("onResume(AxonBaseActivity)"), TyrantdbGameTracker.RECORD);
    }
}
