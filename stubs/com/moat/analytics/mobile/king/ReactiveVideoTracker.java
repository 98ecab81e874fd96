/*
 * Stand-in for the Moat viewability tracker (a build made for this maker only, not served): a tracker for one video ad. It keeps, in order, the ad it was
 * told to track and each event dispatched to it, for runs and tests to read.
 */
package com.moat.analytics.mobile.king;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReactiveVideoTracker {
    private final List<String> mRecorded = new ArrayList<String>();

    ReactiveVideoTracker(ReactiveVideoTrackerPlugin plugin) {
        mRecorded.add("partner " + plugin.partnerCode);
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer durationMillis, View view) {
        mRecorded.add("track " + new TreeMap<String, String>(adIds) + " " + durationMillis + "ms " + view.getClass().getSimpleName());
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        mRecorded.add(event.toString());
    }

    public List<String> recorded() {
        return new ArrayList<String>(mRecorded);
    }
}
