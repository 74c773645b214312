package com.garvitia.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.activity.TopupActivity;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.GameServer;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import support.Host;

@RunWith(RobolectricTestRunner.class)
public class ChooseVendorViewControllerTest {
    private Activity game;
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.reset();
        pay(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A device with Google Play services, which in-app purchases need.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(game.getPackageManager()).installPackage(gms);
        Garvitia.getInstance(game);
        // Each callback string must parse as JSON; anything else fails the test through an
        // AssertionError.
        Garvitia.InterfaceCallbackSdkClass = json -> {
            try {
                results.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        int[] login = {0};
        AccountManager.getInstance().doPlayNowLogin(game, (code, message, account, response) -> login[0] = code);
        // Top-ups are only opened once the guest login has reported code 1.
        Host.await("login", () -> login[0] == 1);
    }

    /** The game's call for a top-up, up to the vendor list from the server. */
    private TopupActivity openTopup() {
        // The order id "ord-7" and item "gem100" passed here are what the recorded transaction is
        // later checked against.
        Garvitia.getInstance(game).topup_form(game, "ord-7", "s1", "Server One", "12", "c9", "Hero", "gem100",
                "100 Gems", "x#item=gem100");
        return Host.launch(TopupActivity.class);
    }

    /** Taps the choice with this label once the screen shows it. */
    private static void choose(Activity aActivity, String aLabel) {
        Button[] found = {null};
        // Polls the choice list until a button's text starts with the label, then clicks it
        // outside the wait. If several match, the last one wins.
        Host.await("choice " + aLabel, () -> {
            LinearLayout list = aActivity.findViewById(R.id.topup_choice_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((Button) list.getChildAt(i)).getText().toString().startsWith(aLabel)) {
                    found[0] = (Button) list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        found[0].performClick();
    }

    private int awaitResult() throws Exception {
        // Waits for exactly one result, so a second one arriving first would keep this waiting
        // rather than pass.
        Host.await("top-up result", () -> results.size() == 1);
        assertEquals("onTopupComplete", results.get(0).getString("typeListener"));
        return Integer.parseInt(results.get(0).getString("ErrorCode"));
    }

    /** The test's own answer from the billing stand-in; null keeps its unpaid answer. */
    private static void pay(BillingClient.Purchase aPurchase) throws Exception {
        // Sets the private static mSingletonInstance field. A non-null purchase installs a client
        // whose launchBillingFlow reports that purchase to the listener at once.
        Field field = BillingClient.class.getDeclaredField("mSingletonInstance");
        field.setAccessible(true);
        field.set(null, aPurchase == null ? null : new BillingClient() {
            @Override
            public void launchBillingFlow(Activity aActivity, String aSku, PurchasesUpdatedListener aListener) {
                aListener.onPurchasesUpdated(aPurchase);
            }
        });
    }

    /** Closes the error popup; nothing reaches the game before that. */
    private void dismissPopup(String aMessage) {
        Host.await("popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(aMessage, shadowOf(popup).getMessage().toString());
        // Nothing may have reached the game while the popup is still open.
        assertTrue(results.isEmpty());
        popup.dismiss();
    }

    /** What the WebView does on the payment page: follows its Pay link, which redirects to the done URL. */
    private static String payOnPage(String aUrl) throws Exception {
        String page = new String(new URL(aUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher pay = Pattern.compile("id=\"pay\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, pay.find());
        // The Pay link's href is unescaped from &amp; and resolved against the page URL. Redirects
        // are turned off so that the Location header, the done URL, is returned instead of being
        // followed.
        HttpURLConnection link = (HttpURLConnection) new URL(new URL(aUrl), pay.group(1).replace("&amp;", "&"))
                .openConnection();
        link.setInstanceFollowRedirects(false);
        return link.getHeaderField("Location");
    }

    @Test
    public void webVendorOpensTheOrderPageWhosePayLinkEndsUnpaid() throws Exception {
        TopupActivity topup = openTopup();
        choose(topup, "Web payment");
        WebView web = topup.findViewById(R.id.webview);
        String name = topup.getIntent().getStringExtra("aCharacterName");
        // The loaded URL must be built from character c9, the name in the intent, server s1, item
        // gem100 and vendor "WEB".
        assertEquals(RequestFactory.getWebPaymentUrl(topup, "c9", name, "s1", "gem100", "WEB"),
                shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Finishing the order page itself gives the game no result.
        assertTrue(results.isEmpty());
        String done = payOnPage(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, done);
        // Reaching the done URL with s=0 ends the top-up as unpaid (0) and closes the screen.
        assertEquals(0, awaitResult());
        assertEquals(RequestFactory.WEB_PAYMENT_URL + "/done?s=0", done);
        assertTrue(topup.isFinishing());
    }

    @Test
    public void webPageClosedBeforeDoneIsCancelled() throws Exception {
        TopupActivity topup = openTopup();
        choose(topup, "Web payment");
        topup.findViewById(R.id.webview_x_button).performClick();
        // Closing the page before the done URL is reached reports -2.
        assertEquals(-2, awaitResult());
    }

    @Test
    public void inAppItemsBoughtUnpaidAreNotPaid() throws Exception {
        TopupActivity topup = openTopup();
        choose(topup, "Google Play");
        choose(topup, "100 Gems  Rp 15.000");
        assertEquals(0, awaitResult());
    }

    @Test
    public void inAppPaidPurchaseIsRecordedAndReachesTheGame() throws Exception {
        pay(new BillingClient.Purchase("GPA.1", "tok-1", 0L));
        TopupActivity topup = openTopup();
        choose(topup, "Google Play");
        choose(topup, "500 Gems");
        assertEquals(1, awaitResult());
        assertEquals("tok-1", results.get(0).getString("PurchaseToken"));
        // The newest request records the purchase: token in "pt", item in "gc", the store order in
        // "go" and the game's order in "oi".
        GameServer.Received recorded = GameServer.requests().get(GameServer.requests().size() - 1);
        assertEquals("/v2.0/transaction/sdk", recorded.path);
        assertEquals("tok-1", recorded.fields.get("pt"));
        assertEquals("gem500", recorded.fields.get("gc"));
        assertEquals("GPA.1", recorded.fields.get("go"));
        assertEquals("ord-7", recorded.fields.get("oi"));
    }

    @Test
    public void paymentRefusedByTheServerIsAFailureAfterItsPopup() throws Exception {
        // An empty purchase token makes the server refuse the purchase, giving a popup and then
        // -1.
        pay(new BillingClient.Purchase("GPA.2", "", 0L));
        TopupActivity topup = openTopup();
        choose(topup, "Google Play");
        choose(topup, "100 Gems");
        dismissPopup("The purchase token is missing");
        assertEquals(-1, awaitResult());
    }

    @Test
    public void vendorAnswerRefusedOrUnreadableShowsItsPopupThenFails() throws Exception {
        // An unknown stored user id makes the server refuse the vendor list itself.
        SharedPreferencesManager.getInstance(game).setLastUserId("no-such-user");
        Garvitia.getInstance(game).topup_form(game, "o", "s1", "S", "1", "c9", "Hero", "gem100", "G", "x#item=gem100");
        Host.launch(TopupActivity.class);
        dismissPopup("Unknown user");
        assertEquals(-1, awaitResult());

        results.clear();
        Field client = RequestFactory.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        // Every request now gets a 200 HTML answer from an interceptor, so the vendor list can't
        // be read and the connection_failed popup appears.
        client.set(RequestFactory.getInstance(game), new OkHttpClient.Builder().addInterceptor(chain ->
                new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(null, "<html>busy</html>")).build()).build());
        Garvitia.getInstance(game).topup_form(game, "o", "s1", "S", "1", "c9", "Hero", "gem100", "G", "x#item=gem100");
        Host.launch(TopupActivity.class);
        dismissPopup(game.getString(R.string.connection_failed));
        assertEquals(-1, awaitResult());
    }
}
