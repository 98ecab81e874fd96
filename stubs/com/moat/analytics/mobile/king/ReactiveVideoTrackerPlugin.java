/*
 * Stand-in for the Moat viewability tracker (a build made for this maker only, not served): names the partner a tracker reports for.
 */
package com.moat.analytics.mobile.king;

public class ReactiveVideoTrackerPlugin {
    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
