/*
 * Feeds AccountManager.handleLoginRequest canned HTTP status and body pairs and checks how its
 * listener reports each one, as the code followed by either the account id or the message. A body
 * with "s" of "1" and an account yields code 1 and the id. Otherwise the server's "m" message is
 * shown, or the connection_failed string when the answer can't be read that way.
 */
package com.garvitia.android.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvitia.android.R;
import com.garvitia.android.manager.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private Activity mActivity;

    @Test
    public void answersAreReadAsAnAccountTheServersMessageOrAConnectionFailure() throws Exception {
        Host.reset();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        String failed = mActivity.getString(R.string.connection_failed);
        assertEquals("1 1042", login(200, "{\"s\":\"1\",\"d\":{\"Id\":\"1042\",\"Token\":\"t\",\"IsPlayNow\":1}}"));
        assertEquals("-1 Wrong password", login(200, "{\"s\":\"0\",\"d\":{\"m\":\"Wrong password\"}}"));
        // A 403 status with a readable refusal still reports the server's message, not a
        // connection failure.
        assertEquals("-1 Invalid signature", login(403, "{\"s\":\"0\",\"d\":{\"m\":\"Invalid signature\"}}"));
        // A refusal without "m", a success without "d", an HTML page and a status of -1 each fall
        // back to the connection_failed text.
        assertEquals("-1 " + failed, login(200, "{\"s\":\"0\",\"d\":{}}"));
        assertEquals("-1 " + failed, login(200, "{\"s\":\"1\"}"));
        assertEquals("-1 " + failed, login(200, "<html>busy</html>"));
        assertEquals("-1 " + failed, login(-1, "\0"));
    }

    private String login(int aStatus, String aBody) {
        String[] heard = {null};
        AccountManager.getInstance().handleLoginRequest(aStatus, aBody.getBytes(StandardCharsets.UTF_8), null, mActivity,
                (code, message, account, response) -> heard[0] = code + " " + (account != null ? account.getId() : message));
        return heard[0];
    }
}
