package support;

import android.app.Activity;
import android.os.Message;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's native core stand-in (libxgame) as the tests see it: the calls it reported. */
public final class Engine {
    private static final String PREFIX = "[engine] ";

    private Engine() {
    }

    /** Points the stand-in's report ("engine.log") at a fresh file. */
    public static void reset() throws IOException {
        File log = File.createTempFile("engine", ".log");
        log.deleteOnExit();
        System.setProperty("engine.log", log.getAbsolutePath());
    }

    /** The lines the engine reported since the last reset. */
    public static List<String> calls() {
        try {
            return Files.readAllLines(new File(System.getProperty("engine.log")).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<String>();
        }
    }

    /** Runs the main looper until the engine reports a call starting with the prefix; returns its line. */
    public static String await(String prefix) {
        String[] line = new String[1];
        Host.await("[engine] " + prefix, () -> {
            for (String call : calls()) {
                if (call.startsWith(PREFIX + prefix)) {
                    line[0] = call;
                    return true;
                }
            }
            return false;
        });
        return line[0];
    }

    /** Starts the game as Android does: creates, starts and resumes the launcher activity. */
    public static AxonBaseActivity startGame() {
        return Robolectric.buildActivity(AxonBaseActivity.class).setup().get();
    }

    /** Writes a file as the engine does, in its writable path (the app's files folder). */
    public static void writeFile(String name, String text) throws IOException {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(),
                text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Puts a recorder between the SDK bridge and the target callback (none: calls end there): each
     * call is noted as its method name, followed by " " + arg1 when it carries a message.
     */
    public static List<String> overhear(Activity aActivity, AxonSdkHelper.SDKCallback aTarget) {
        List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        AxonSdkHelper.getInstance().init(aActivity, (AxonSdkHelper.SDKCallback) Proxy.newProxyInstance(
                Engine.class.getClassLoader(), new Class<?>[]{AxonSdkHelper.SDKCallback.class}, (proxy, method, args) -> {
                    boolean message = args != null && args.length > 1 && args[1] instanceof Message;
                    heard.add(method.getName() + (message ? " " + ((Message) args[1]).arg1 : ""));
                    try {
                        return aTarget == null ? null : method.invoke(aTarget, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        return heard;
    }
}
