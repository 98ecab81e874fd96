/*
 * Stand-in for the Moat viewability tracker (a build made for this maker only, not served): one event with the ad's playhead in milliseconds.
 */
package com.moat.analytics.mobile.king;

public class MoatAdEvent {
    public static final Integer TIME_UNAVAILABLE = Integer.MIN_VALUE;

    public final MoatAdEventType type;
    public final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType type, Integer adPlayhead) {
        this.type = type;
        this.adPlayhead = adPlayhead;
    }

    @Override
    public String toString() {
        return type + (TIME_UNAVAILABLE.equals(adPlayhead) ? "" : "@" + adPlayhead);
    }
}
