package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The Android host's part in the tests and the start: the server stand-in, the main looper, the
 * activities the code starts, and the SDK singletons that outlive one test.
 */
public final class Host {
    private static final String[] SINGLETONS = {
            "com.garvitia.android.Garvitia",
            "com.garvitia.android.manager.AccountManager",
            "com.garvitia.android.manager.net.RequestFactory",
            "com.garvitia.android.manager.SharedPreferencesManager",
            "com.garvitia.android.manager.LogManager",
            "com.garneto.axonlib.sdk.AxonSdkHelper",
            "com.garneto.axonlib.phone.PhoneInfoManager",
            "com.garneto.axonlib.voice.AxonAudioManager",
            "com.garvitia.android.manager.util.GGUtils",
    };

    private Host() {
    }

    /** Starts the game's server stand-in (once per JVM) and forgets the SDK state of earlier tests. */
    public static void reset() throws Exception {
        gameserver.GameServer.start();
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("mSingletonInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.garvitia.android.Garvitia.InterfaceCallbackSdkClass = null;
        com.CfgIsdk.InterfaceExit_Topup = null;
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Creates and resumes the next activity of this type that the code started, as Android would;
     * activities started before it of other types are passed over.
     */
    public static <T extends Activity> T launch(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        fail("no " + type.getSimpleName() + " was started");
        return null;
    }
}
