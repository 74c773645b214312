/*
 * Checks the two shapes of the web payment address, built from the stored user id, the character
 * id, the order text, the server id and the product.
 */
package com.garvitia.android.manager.net;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garvitia.android.manager.SharedPreferencesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Host;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryWebPaymentUrlTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void anApiVersion2OrderTakesTheQueryFormAnyOtherNameThePathForm() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored user id "u5" appears as i in the query form and as the second path segment in
        // the path form.
        SharedPreferencesManager.getInstance(game).setLastUserId("u5");
        // Mode APIVersion2 selects the query form, whose values come from the JSON and are
        // percent-encoded as UTF-8: "o 1" becomes o%201 and "Hé" becomes H%C3%A9. The product is
        // taken from GameProductId, not from the "sku" argument.
        String order = new JSONObject().put("Mode", "APIVersion2").put("OrderId", "o 1").put("CharacterName", "Hé")
                .put("GameProductId", "gem100").put("aCharacterLevel", "12").toString();
        assertEquals(RequestFactory.WEB_PAYMENT_URL
                        + "?g=16&i=u5&oi=o%201&cl=12&si=s1&sn=&ci=c9&ig=H%C3%A9&gi=gem100&gn=&cp=&vi=WEB",
                RequestFactory.getWebPaymentUrl(game, "c9", order, "s1", "sku", "WEB"));

        // Text that is not JSON is placed in the path as it is, between the character id and the
        // server id.
        assertEquals(RequestFactory.WEB_PAYMENT_URL + "/16/u5/c9/Hero/s1/gem100",
                RequestFactory.getWebPaymentUrl(game, "c9", "Hero", "s1", "gem100", "WEB"));
        // JSON with any other Mode also takes the path form, with the JSON text left unchanged.
        String otherMode = "{\"Mode\":\"APIVersion1\"}";
        assertEquals(RequestFactory.WEB_PAYMENT_URL + "/16/u5/c9/" + otherMode + "/s1/gem100",
                RequestFactory.getWebPaymentUrl(game, "c9", otherMode, "s1", "gem100", "WEB"));
    }
}
