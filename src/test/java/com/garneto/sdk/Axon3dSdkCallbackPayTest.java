/*
 * Runs a purchase end to end: a play-now login, then a pay-info file written to the engine's
 * writable path. Message code 9 opens the top-up screen, a vendor is chosen, and a simulated
 * finished payment page leads the engine to receive nativePaySuccess.
 */
package com.garneto.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garvitia.android.R;
import com.garvitia.android.activity.TopupActivity;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.net.RequestFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import support.Engine;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class Axon3dSdkCallbackPayTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
        Engine.reset();
    }

    @Test
    public void payInfoFromTheEngineToThePaidWebPageEndsInNativePaySuccess() throws Exception {
        AxonBaseActivity game = Engine.startGame();
        int[] login = {0};
        // The login callback's code is copied out, and the test waits for code 1 before paying.
        AccountManager.getInstance().doPlayNowLogin(game, (code, message, account, response) -> login[0] = code);
        Host.await("login", () -> login[0] == 1);

        // Thirteen tab-separated fields; the last is the sign info, which carries a "#key=itemId"
        // part.
        String payInfo = String.join("\t", "c9", "Hero", "12", "0", "1", "Knight", "Guild", "s1", "Server One",
                "100 Gems", "15000", "ord-9", "x#item=gem100");
        Files.write(new File(AxonUtils.getAxonWritablePath(), "payinfo.txt").toPath(),
                payInfo.getBytes(StandardCharsets.UTF_8));
        AxonSdkHelper.getInstance().sendSdkEmptyMessage(9);

        TopupActivity topup = Host.launch(TopupActivity.class);
        ViewGroup vendors = topup.findViewById(R.id.topup_choice_list);
        // The vendor list fills in asynchronously, so the test waits for its two entries.
        Host.await("vendors", () -> vendors.getChildCount() == 2);
        vendors.getChildAt(0).performClick();
        WebView web = topup.findViewById(R.id.webview);
        // Reports the page load the web view would otherwise report; the done path with s=1 and an
        // order id is what ends in nativePaySuccess.
        shadowOf(web).getWebViewClient().onPageFinished(web, RequestFactory.WEB_PAYMENT_URL + "/done?s=1&oi=W-9");
        Engine.await("nativePaySuccess");
    }
}
