/*
 * Stand-in for Google Play services (not served here): an OAuth scope requested at sign-in.
 */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
