// Stand-in for Google Play billing (the Play Store's in-app purchase service, reached through the
// Play Billing Library's BillingClient). The service is not rebuilt here, and this is not the
// library's API: only what the top-up screen calls. Every purchase answers unpaid (no purchase);
// only test code can answer paid, by putting its own BillingClient into mSingletonInstance.
package com.android.billingclient.api;

import android.app.Activity;

public class BillingClient {
    private static BillingClient mSingletonInstance;

    public static BillingClient getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new BillingClient();
        }
        return mSingletonInstance;
    }

    /**
     * Asks the Play Store to buy aSku. aListener hears the purchase, or null when nothing was paid.
     */
    public void launchBillingFlow(Activity aActivity, String aSku, PurchasesUpdatedListener aListener) {
        aListener.onPurchasesUpdated(null);
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(Purchase aPurchase);
    }

    /** A paid purchase as the Play Store reports it. */
    public static class Purchase {
        private final String mOrderId;
        private final String mPurchaseToken;
        private final long mPurchaseTime;

        public Purchase(String aOrderId, String aPurchaseToken, long aPurchaseTime) {
            mOrderId = aOrderId;
            mPurchaseToken = aPurchaseToken;
            mPurchaseTime = aPurchaseTime;
        }

        public String getOrderId() { return mOrderId; }
        public String getPurchaseToken() { return mPurchaseToken; }
        public long getPurchaseTime() { return mPurchaseTime; }
    }
}
