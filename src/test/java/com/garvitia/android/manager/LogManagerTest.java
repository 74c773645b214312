/*
 * Drives LogManager against the test game server and reads the form fields of the last request
 * each endpoint received. The first test registers an account and waits for the automatic device
 * update, checking the model, the operator codes and that the IMSI is absent. It then grants the
 * phone permission and triggers a second update by hand to see the IMSI appear. The second test
 * logs the same purchase twice, once with a live session and once after the stored token is
 * replaced, and compares the callback's code and message.
 */
package com.garvitia.android.manager;

import static com.garvitia.android.StoredLogin.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garvitia.android.StoredLogin;
import com.garvitia.android.model.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void eachLoginLogsTheDeviceWithTheOperatorAndTheImsiOnlyWhenAllowed() {
        TelephonyManager phone = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator "51010" is split into its first three digits, "510" in mc, and the rest,
        // "10" in mn.
        shadowOf(phone).setNetworkOperator("51010");
        shadowOf(phone).setSubscriberId("510101234567890");
        Account account = StoredLogin.register(mActivity, "device");
        // Registration may send other requests first, so the wait holds until the device update
        // carries this account's id in i.
        Host.await("device update", () -> lastRequest("/v2.0/user/update/device") != null
                && account.getId().equals(lastRequest("/v2.0/user/update/device").fields.get("i")));
        Map<String, String> fields = lastRequest("/v2.0/user/update/device").fields;
        assertEquals(List.of(Build.MODEL, "510", "10", ""), List.of(fields.get("dm"), fields.get("mc"), fields.get("mn"), fields.get("f")));
        // Without READ_PHONE_STATE the im field is left out of the form entirely rather than sent
        // empty.
        assertFalse(fields.containsKey("im"));

        // Both updates go to the same path, so the request count taken here is what tells the
        // second update apart from the first.
        int before = GameServer.requests().size();
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LogManager.getInstance().doLogDeviceUpdate(mActivity);
        Host.await("second device update", () -> GameServer.requests().size() > before);
        assertEquals("510101234567890", lastRequest("/v2.0/user/update/device").fields.get("im"));
    }

    @Test
    public void transactionLogIsRecordedForTheUserAndRefusedForAnEndedSession() {
        Account account = StoredLogin.register(mActivity, "trx");
        List<String> heard = new ArrayList<>();
        Runnable log = () -> LogManager.getInstance().doLogTransaction(mActivity, "2024-05-01 10:00:00", "GPLAY",
                "IDR", "s1", "Hero", "order-1", "15000", (code, none, message) -> heard.add(code + " " + message));
        log.run();
        Host.await("transaction log", () -> heard.size() == 1);
        assertEquals("1 Recorded", heard.get(0));
        assertEquals(account.getId(), lastRequest("/v2.0/transaction/log").fields.get("i"));
        assertEquals("order-1", lastRequest("/v2.0/transaction/log").fields.get("oi"));

        // Replacing the stored token with "ended" makes the same call come back with code -1 and
        // "Invalid session".
        SharedPreferencesManager.getInstance(mActivity).setLastToken("ended");
        log.run();
        Host.await("refused transaction log", () -> heard.size() == 2);
        assertEquals("-1 Invalid session", heard.get(1));
    }
}
