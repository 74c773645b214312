/*
 * Sends real requests through RequestFactory to the test server and checks that they are accepted
 * with status 200. The first test covers two request forms whose fields are added after the
 * signature is computed, so a 200 answer shows the checksum still matches them. The second test
 * only registers an account while the device model holds a non-ASCII letter.
 */
package com.garvitia.android.manager.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.CfgIsdk;
import com.garvitia.android.StoredLogin;
import com.garvitia.android.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void fieldsPutAfterSigningStayCoveredByTheChecksum() {
        Account account = StoredLogin.register(mActivity, "sign");
        RequestFactory requests = RequestFactory.getInstance(mActivity);
        // the order-detail vendor list puts "i" and the order after "s" and "g"
        CfgIsdk.setget_preference_str("true", mActivity, CfgIsdk.set_id, CfgIsdk.strk_is_topup_list);
        CfgIsdk.setget_preference_str("{\"OrderId\":\"o-9\",\"aServerId\":\"s1\"}", mActivity, CfgIsdk.set_id, CfgIsdk.strk_json_xc);
        String vendors = answer(listener -> requests.postLoadVendorRequest(account.getId(), listener));
        assertTrue(vendors, vendors.startsWith("200 ") && vendors.contains("GPLAY"));
        // the default payment form puts "ig" last, after the signature
        String paid = answer(listener -> requests.postPaymentRequest(account.getId(), "2", "gem100", "gp-1", "s1",
                "c1", "Hero", "purchase-1", "2024-05-01", listener));
        assertTrue(paid, paid.startsWith("200 ") && paid.contains("\"OrderId\":\"gp-1\""));
    }

    @Test
    public void aDeviceModelOutsideAsciiStillReachesTheServer() {
        // No assertion follows: the test passes when registration returns without an exception for
        // a model string containing Ä.
        ShadowBuild.setModel("Galaxy \u00c4");
        StoredLogin.register(mActivity, "model");
    }

    /**
     * Turns a listener-based request into a blocking call. The one-element array lets the lambda
     * store the answer, and Host.await waits until it is set. The result is the status, a space
     * and the body decoded as UTF-8, for example "200 {...}".
     */
    private String answer(Consumer<RequestFactory.MOkHttpListener> aRequest) {
        String[] answer = {null};
        aRequest.accept((status, body) -> answer[0] = status + " " + new String(body, StandardCharsets.UTF_8));
        Host.await("answer", () -> answer[0] != null);
        return answer[0];
    }
}
