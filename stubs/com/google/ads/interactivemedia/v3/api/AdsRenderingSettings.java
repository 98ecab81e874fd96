/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): settings the ad manager is given. Preloading is switched on through a setter that is not
 * public. This stand-in plays every ad the same way, so the settings are accepted and not kept.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    public void setBitrateKbps(int bitrateKbps) {
    }

    private void setEnablePreloading(boolean enablePreloading) {
    }
}
