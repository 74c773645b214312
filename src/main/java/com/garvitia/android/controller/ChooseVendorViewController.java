/*
 * The top-up runs as a chain of asynchronous steps. init posts loadVendors. A vendor tap either
 * pushes a WebViewViewController or loads that vendor's items, and an item tap launches a billing
 * flow whose purchase is then posted to the server. Every server answer goes through readAnswer,
 * which hides the loading indicator and either hands back the "d" object or shows the error popup
 * that ends the flow. mServerId, mCharacterId and mCharacterName go into every Payment, the web
 * payment URL and the payment request.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CfgIsdk;
import com.android.billingclient.api.BillingClient;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The top-up screen: the server's vendors, then either the vendor's web payment page or its in-app
 * items bought through Google Play billing. Every outcome closes the screens and reaches the
 * TopupListener: 1 paid (and recorded), 0 not paid, -1 an error popup dismissed, -2 closed.
 */
public class ChooseVendorViewController extends ViewController {
    // CVVC -> ChooseVendorViewController
    private final String TAG = "Indo.CVVC";
    // The web payment page ends by loading this URL, with s=1 when paid.
    private static final String WEB_PAYMENT_DONE_URL = RequestFactory.WEB_PAYMENT_URL + "/done";

    /**
     * May stay null; complete then only closes the screens.
     */
    private TopupListener mListener;
    private String mServerId;
    private String mCharacterId;
    private String mCharacterName;
    private String mUserId;
    private String mGameProductId;
    private TextView mTitle;
    /**
     * Holds one Button per vendor or per item, and each show method empties it before refilling
     * it.
     */
    private LinearLayout mChoiceList;

    public ChooseVendorViewController(Activity aActivity) {
        super(aActivity);
    }

    public void setTopupListener(TopupListener aListener) {
        this.mListener = aListener;
    }

    public void setServerId(String aServerId) {
        this.mServerId = aServerId;
    }

    public void setCharacterId(String aCharacterId) {
        this.mCharacterId = aCharacterId;
    }

    /**
     * aCharacterName is the in-game name, or the order JSON that Garvitia.topup_form packs.
     */
    public void setCharacterName(String aCharacterName) {
        this.mCharacterName = aCharacterName;
    }

    public void init() {
        // Read once here and then used by every request and Payment this screen makes.
        mUserId = SharedPreferencesManager.getInstance(mActivity).getLastUserId();
        mGameProductId = SharedPreferencesManager.getInstance(mActivity).getGameProductId();
        mView = inflateScreen(R.layout.topup_choose_vendor_layout, R.id.topup_x_button);
        mTitle = (TextView) mView.findViewById(R.id.topup_title);
        mChoiceList = (LinearLayout) mView.findViewById(R.id.topup_choice_list);

        // mNavigation is set only when the screen is pushed, so the list loads once it is shown.
        mView.post(new Runnable() {
            @Override
            public void run() {
                loadVendors();
            }
        });
    }

    private void loadVendors() {
        mNavigation.showLoading();
        RequestFactory.getInstance(mActivity).postLoadVendorRequest(mUserId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // A failed vendor list reports -1 with an empty vendor id and the game product id
                // in the sku slot.
                JSONObject data = readAnswer(aStatusCode, aResponse, newPayment("", mGameProductId, "", "", ""));
                if (data != null) {
                    // optJSONArray gives null when "vendors" is absent or not an array.
                    // showVendors then shows its title over an empty list.
                    showVendors(data.optJSONArray("vendors"));
                }
            }
        });
    }

    private void showVendors(JSONArray aVendors) {
        mTitle.setText(R.string.topup_choose_vendor);
        mChoiceList.removeAllViews();
        for (int i = 0; aVendors != null && i < aVendors.length(); i++) {
            final JSONObject vendor = aVendors.optJSONObject(i);
            addChoice(vendor.optString("Name"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ILog.d(TAG, "vendor: " + vendor.optString("Code"));
                    // Only the exact type "web" opens the payment page. Any other value, including
                    // a missing one (optString gives ""), leads to the in-app item list.
                    if (vendor.optString("Type").equals("web")) {
                        openWebPayment(vendor.optString("Id"), vendor.optString("Code"));
                    } else {
                        loadItems(vendor.optString("Id"), vendor.optString("Name"));
                    }
                }
            });
        }
    }

    private void openWebPayment(final String aVendorId, String aVendorCode) {
        // mDone makes the done URL count once, even if that page is loaded again.
        WebViewViewController controller = new WebViewViewController(mActivity) {
            private boolean mDone;

            @Override
            protected void onPageLoaded(String aUrl) {
                if (!mDone && aUrl.startsWith(WEB_PAYMENT_DONE_URL)) {
                    mDone = true;
                    Uri uri = Uri.parse(aUrl);
                    // Only s exactly "1" counts as paid. For example, a done URL with s=1 gives 1,
                    // while s=0 or no s at all gives 0. The order id is taken from the oi
                    // parameter.
                    int errorCode = "1".equals(uri.getQueryParameter("s")) ? 1 : 0;
                    complete(errorCode, newPayment(aVendorId, mGameProductId, uri.getQueryParameter("oi"), "",
                            date(System.currentTimeMillis())));
                }
            }

            // This runs only when the web screen is popped with back before the done page. After
            // the done page, complete closes the stack through dismissView_v3f, which calls no
            // onPop, so no second report follows.
            @Override
            public void onPop() {
                // Closed before the page ended: not paid.
                complete(-2, newPayment(aVendorId, mGameProductId, "", "", ""));
            }
        };
        // The vendor code goes into the URL, and the vendor id is kept only for the Payment.
        controller.setUrl(RequestFactory.getWebPaymentUrl(mActivity, mCharacterId, mCharacterName, mServerId,
                mGameProductId, aVendorCode));
        controller.init();
        // Pushing hides the vendor list beneath the web page; popping the web page shows the list
        // again.
        mNavigation.pushViewController(controller);
    }

    private void loadItems(final String aVendorId, final String aVendorName) {
        mNavigation.showLoading();
        RequestFactory.getInstance(mActivity).postLoadInAppRequest(mUserId, aVendorId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                // A failed item list reports -1 with this vendor's id.
                JSONObject data = readAnswer(aStatusCode, aResponse, newPayment(aVendorId, mGameProductId, "", "", ""));
                if (data != null) {
                    showItems(aVendorId, aVendorName, data.optJSONArray("items"));
                }
            }
        });
    }

    private void showItems(final String aVendorId, String aVendorName, JSONArray aItems) {
        mTitle.setText(aVendorName);
        mChoiceList.removeAllViews();
        for (int i = 0; aItems != null && i < aItems.length(); i++) {
            final JSONObject item = aItems.optJSONObject(i);
            // Each label is the item name and price, with two spaces between them.
            addChoice(item.optString("Name") + "  " + item.optString("Price"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buy(aVendorId, item.optString("Sku"));
                }
            });
        }
    }

    private void buy(final String aVendorId, final String aSku) {
        // In-app purchases need Google Play services; without them the check's own dialog answers.
        if (!Garvitia.isGooglePlayServicesAvailable(mActivity, CfgIsdk.InterfaceExit_Topup)) {
            CfgIsdk.LogCfgIsdk("isGooglePlayServicesAvailable Blocked topup");
            return;
        }
        BillingClient.getInstance().launchBillingFlow(mActivity, aSku, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingClient.Purchase aPurchase) {
                // A null purchase is reported as 0, not paid, with the chosen sku in the Payment.
                if (aPurchase == null) {
                    complete(0, newPayment(aVendorId, aSku, "", "", ""));
                } else {
                    recordPurchase(aVendorId, aSku, aPurchase);
                }
            }
        });
    }

    private void recordPurchase(String aVendorId, String aSku, BillingClient.Purchase aPurchase) {
        // The purchase time is formatted by date() in the same form as the web flow's completion
        // time.
        final Payment payment = newPayment(aVendorId, aSku, aPurchase.getOrderId(), aPurchase.getPurchaseToken(),
                date(aPurchase.getPurchaseTime()));
        mNavigation.showLoading();
        // The order id, token and date are read back from payment, so the server request and the
        // listener see the same values.
        RequestFactory.getInstance(mActivity).postPaymentRequest(mUserId, aVendorId, aSku, payment.getOrderId(),
                mServerId, mCharacterId, mCharacterName, payment.getPurchaseToken(), payment.getPurchaseDate(),
                new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int aStatusCode, byte[] aResponse) {
                        // Only a recorded purchase reports 1. If recording fails, the popup's -1
                        // still carries the full payment, including its order id and token.
                        if (readAnswer(aStatusCode, aResponse, payment) != null) {
                            complete(1, payment);
                        }
                    }
                });
    }

    /**
     * Returns the "d" of a success answer. Otherwise it shows the error popup, whose dismissal
     * reports -1 with aPayment, and returns null.
     */
    private JSONObject readAnswer(int aStatusCode, byte[] aResponse, final Payment aPayment) {
        // Every caller showed the loading indicator before its request, so it is hidden here
        // before anything else.
        mNavigation.closeLoading();
        // A null result means a 2xx status with a non-empty body; only then is the JSON read.
        String message = Util.validateResponse(mActivity, aStatusCode, aResponse);
        JSONObject data = null;
        if (message == null) {
            try {
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                JSONObject answer = new JSONObject(new String(aResponse));
                // "s" equal to "1" is success. Any other value takes the message from d.m. A
                // missing "s", "d" or "m", or a body that is not JSON, ends in the JSONException
                // branch with connection_failed.
                if (answer.getString("s").equals("1")) {
                    data = answer.getJSONObject("d");
                } else {
                    message = answer.getJSONObject("d").getString("m");
                }
            } catch (JSONException e) {
                message = mActivity.getString(R.string.connection_failed);
            }
        }
        // When data is null, the popup is shown, and the -1 report waits until the user dismisses
        // it.
        if (data == null) {
            mNavigation.showStatusPopup(message, new PopupViewListener() {
                public void onCallback() {
                    complete(-1, aPayment);
                }
            });
        }
        return data;
    }

    private void addChoice(String aLabel, View.OnClickListener aListener) {
        Button button = new Button(mActivity);
        button.setText(aLabel);
        button.setOnClickListener(aListener);
        mChoiceList.addView(button);
    }

    /**
     * Per-call vendor, sku, order, token and date are joined with the screen's own user, server
     * and character fields.
     */
    private Payment newPayment(String aVendorId, String aSku, String aOrderId, String aPurchaseToken, String aPurchaseDate) {
        return new Payment(aVendorId, mUserId, mServerId, mCharacterId, mCharacterName, aSku, aOrderId,
                aPurchaseToken, aPurchaseDate);
    }

    private static String date(long aTime) {
        // The time is formatted in the device's time zone, with the US locale for plain digits.
        // For example, 0 in a UTC zone gives "1970-01-01 00:00:00".
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(aTime));
    }

    /**
     * Closing the screen itself (its close button) is not paid.
     */
    public void onPop() {
        // The vendor id is empty here because no vendor was chosen on this screen.
        complete(-2, newPayment("", mGameProductId, "", "", ""));
    }

    private void complete(int aErrorCode, Payment aPayment) {
        ILog.d(TAG, "complete: " + aErrorCode);
        // The screens are closed before the listener hears the code. dismissView_v3f calls no
        // onPop, so this screen does not also report -2.
        mNavigation.dismissView_v3f(null);
        if (mListener != null) {
            mListener.onTopupComplete(aErrorCode, aPayment);
        }
    }
}
