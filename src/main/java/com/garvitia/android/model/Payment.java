/*
 * Records one top-up's outcome for the TopupListener. All nine values are set once in the
 * constructor and only read afterwards. aInGameName holds the order JSON that the top-up form
 * packs, not a plain name.
 */
package com.garvitia.android.model;

/**
 * The outcome of one top-up, handed to the TopupListener. aInGameName carries the order JSON that
 * Garvitia.topup_form packs.
 */
public class Payment {
    private final String mVendorId;
    private final String mUserId;
    private final String mServerId;
    private final String mCharacterId;
    private final String mInGameName;
    private final String mSku;
    private final String mOrderId;
    private final String mPurchaseToken;
    private final String mPurchaseDate;

    /**
     * Arguments are stored in the order given. Two swapped strings of the same type would not be
     * caught, so callers must keep this parameter order.
     */
    public Payment(String aVendorId, String aUserId, String aServerId, String aCharacterId, String aInGameName,
                   String aSku, String aOrderId, String aPurchaseToken, String aPurchaseDate) {
        mVendorId = aVendorId;
        mUserId = aUserId;
        mServerId = aServerId;
        mCharacterId = aCharacterId;
        mInGameName = aInGameName;
        mSku = aSku;
        mOrderId = aOrderId;
        mPurchaseToken = aPurchaseToken;
        mPurchaseDate = aPurchaseDate;
    }

    public String getVendorId() { return mVendorId; }
    public String getUserId() { return mUserId; }
    public String getServerId() { return mServerId; }
    public String getCharacterId() { return mCharacterId; }
    public String getInGameName() { return mInGameName; }
    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getPurchaseToken() { return mPurchaseToken; }
    public String getPurchaseDate() { return mPurchaseDate; }
}
