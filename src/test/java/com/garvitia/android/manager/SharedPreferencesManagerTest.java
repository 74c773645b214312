package com.garvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.CfgIsdk;
import com.garvitia.android.StoredLogin;
import com.garvitia.android.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesManagerTest {

    @Test
    public void playNowBringsBackTheSameGuestAfterAnotherLoginUntilTheUserIsWiped() throws Exception {
        Host.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(activity);
        Account[] guest = {null, null};
        AccountManager.getInstance().doPlayNowLogin(activity, (code, message, account, response) -> guest[0] = account);
        Host.await("new guest", () -> guest[0] != null);
        assertTrue(prefs.isLastUserPlayNow());

        Account other = StoredLogin.register(activity, "pn");
        assertFalse(prefs.isLastUserPlayNow());
        assertEquals(other.getId(), prefs.getLastUserId());
        assertEquals(guest[0].getId(), prefs.getLastPlayNowUserId());

        AccountManager.getInstance().doPlayNowLogin(activity, (code, message, account, response) -> guest[1] = account);
        Host.await("guest again", () -> guest[1] != null);
        assertEquals(guest[0].getId(), guest[1].getId());
        assertEquals(guest[0].getId(), prefs.getLastUserId());

        CfgIsdk.wipe_user_data(activity);
        assertFalse(prefs.isUserLoggedIn());
    }
}
