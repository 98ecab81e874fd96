/*
 * Stand-in for Google Play services (not served here): why a GoogleApiClient failed to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final String mErrorMessage;

    public ConnectionResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
