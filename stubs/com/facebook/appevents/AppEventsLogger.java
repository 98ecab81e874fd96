/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): records the app events it is given, in order, for runs and tests
 * to read.
 */
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> sRecorded = new ArrayList<String>();

    public static synchronized void activateApp(Context context) {
        sRecorded.add("activate");
    }

    public static synchronized void deactivateApp(Context context) {
        sRecorded.add("deactivate");
    }

    public static synchronized void kingEnableLogging() {
        sRecorded.add("logging enabled");
    }

    public static synchronized List<String> recorded() {
        return new ArrayList<String>(sRecorded);
    }
}
