/*
 * Stand-in for Google Play services (not served here): why a GoogleApiClient failed to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int NETWORK_ERROR = 7;

    private final int mErrorCode;
    private final String mErrorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + ", message=" + mErrorMessage + "}";
    }
}
