/*
 * Checks AxonSdkHelper's message dispatch and its parameter parsing. Engine.overhear hooks a
 * listener that records each callback method reached, so the first test reads how each message
 * code and lifecycle call is routed. The second test checks how strings and files are split into
 * fields.
 */
package com.garneto.axonlib.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class AxonSdkHelperTest {

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Engine.reset();
    }

    @Test
    public void eachCodeAndLifecycleCallReachesItsCallbackMethod() {
        // Records each call as the method name, followed by the message's arg1 where there is one.
        List<String> heard = Engine.overhear(Robolectric.buildActivity(android.app.Activity.class).get(), null);
        AxonSdkHelper helper = AxonSdkHelper.getInstance();
        // Codes 1 to 20 each carry their own code in arg1; odd codes reach a do method and even
        // codes an on method, with getSdkInfo appearing between the two init codes and
        // getSdkUserInfo between the two login codes.
        for (int code = 1; code <= 20; code++) {
            Message message = new Message();
            message.arg1 = code;
            helper.sendSdkMessage(code, message);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("doInit 1", "getSdkInfo", "onInit 2", "doLogin 3", "getSdkUserInfo", "onLogin 4",
                "doLogout 5", "onLogout 6", "doExit 7", "onExit 8", "doPay 9", "onPay 10", "doCharge 11", "onCharge 12",
                "doUserCenter 13", "onUserCenter 14", "doSubmitExtendData 15", "onSubmitExtendData 16",
                "doSetRoleData 17", "onSetRoleData 18", "doSwitchUser 19", "onSwitchUser 20"), heard);

        heard.clear();
        // The empty message is queued, while the lifecycle calls reach the callback at once, so
        // after idling "doExit 0" comes last, with arg1 0.
        helper.sendSdkEmptyMessage(7);
        helper.onStart();
        helper.onRestart();
        helper.onResume();
        helper.onPause();
        helper.onStop();
        helper.onDestroy();
        helper.onActivityResult(1, 2, null);
        helper.onNewIntent(new Intent());
        helper.onConfigurationChanged(new Configuration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onActivityResult", "onNewIntent", "onConfigurationChanged", "doExit 0"), heard);
    }

    @Test
    public void paramsSplitAtEachSeparatorAndAMissingFileHasNone() throws Exception {
        // Empty fields are kept, including a trailing one, and a dot separator splits literally
        // rather than as a pattern.
        assertArrayEquals(new String[]{"a", "", "b.c", ""}, AxonSdkHelper.splitParamsFromString("a\t\tb.c\t", "\t"));
        assertArrayEquals(new String[]{"1", "2"}, AxonSdkHelper.splitParamsFromString("1.2", "."));
        // An empty input yields no fields at all, not one empty field.
        assertEquals(0, AxonSdkHelper.splitParamsFromString("", ",").length);

        Engine.startGame();
        // Non-ASCII text read from the file comes back intact; a file that does not exist yields
        // an empty array.
        Engine.writeFile("roles.txt", "7\tHéros");
        assertArrayEquals(new String[]{"7", "Héros"}, AxonSdkHelper.getParamsFromFile("roles.txt", "\t"));
        assertEquals(0, AxonSdkHelper.getParamsFromFile("missing.txt", "\t").length);
    }
}
