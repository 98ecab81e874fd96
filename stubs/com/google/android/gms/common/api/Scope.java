/*
 * Stand-in for Google Play services (not served here): an OAuth scope requested at sign-in.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String mUri;

    public Scope(String uri) {
        mUri = uri;
    }

    @Override
    public String toString() {
        return mUri;
    }
}
