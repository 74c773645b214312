// Stand-in for Google Play services' ApiException: a failed call, with its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int mStatusCode;

    public ApiException(int aStatusCode, String aMessage) {
        super(aStatusCode + ": " + aMessage);
        mStatusCode = aStatusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
