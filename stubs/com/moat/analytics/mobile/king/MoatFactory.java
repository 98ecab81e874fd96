/*
 * Stand-in for the Moat viewability tracker (a build made for this maker only, not served): makes trackers for an activity.
 */
package com.moat.analytics.mobile.king;

import android.app.Activity;

public class MoatFactory {
    public static MoatFactory create(Activity activity) {
        return new MoatFactory();
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin);
    }
}
