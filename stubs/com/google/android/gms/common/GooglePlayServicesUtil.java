/*
 * Stand-in for Google Play services (not served here): reports the services as available
 * (0, success) to GCMSystem, which looks this class up by reflection.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
