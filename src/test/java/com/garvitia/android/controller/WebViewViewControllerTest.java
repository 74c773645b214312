/*
 * Checks that the SDK's openEula call puts a WebView over a plain activity standing in for the
 * game and loads the EULA address with 16 appended. It also checks that the SDK's back handling
 * consumes the back press and removes that view again.
 */
package com.garvitia.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.manager.net.RequestFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class WebViewViewControllerTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void openEulaShowsTheEulaOverTheGameAndBackClosesIt() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Garvitia.getInstance(game).openEula(game);
        WebView web = game.findViewById(R.id.webview);
        // The expected address is the EULA base followed by "16", the same value the tracking and
        // payment tests expect in the g field.
        assertEquals(RequestFactory.EULA_URL + "16", shadowOf(web).getLastLoadedUrl());

        // onBackPressed returns true when the SDK handled the press; afterwards the view lookup
        // finds nothing and returns null.
        assertTrue(Garvitia.getInstance(game).onBackPressed());
        assertNull(game.findViewById(R.id.webview));
    }
}
