/*
 * Sends an install referrer broadcast and waits until the tracking endpoint receives the same
 * referrer, then checks that the g field is "16".
 */
package com.garvitia.android.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garvitia.android.StoredLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class TrackerV1Test {

    @Test
    public void installReferrerBroadcastReachesTheTrackingEndpoint() throws Exception {
        Host.reset();
        // The nanoTime suffix makes the referrer unique, so the wait cannot be satisfied by a
        // tracking request left over from an earlier test.
        String referrer = "utm_source=ads&utm_campaign=c" + System.nanoTime();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        Host.await("tracking post", () -> StoredLogin.lastRequest("/v2.0/tracking") != null
                && referrer.equals(StoredLogin.lastRequest("/v2.0/tracking").fields.get("tracker")));
        assertEquals("16", StoredLogin.lastRequest("/v2.0/tracking").fields.get("g"));
    }
}
