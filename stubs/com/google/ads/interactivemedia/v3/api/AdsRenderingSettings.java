/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): settings the ad manager plays with. Preloading is switched on through a setter that is not
 * public.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private int mBitrateKbps = -1;
    private boolean mEnablePreloading;

    public void setBitrateKbps(int bitrateKbps) {
        mBitrateKbps = bitrateKbps;
    }

    public int getBitrateKbps() {
        return mBitrateKbps;
    }

    private void setEnablePreloading(boolean enablePreloading) {
        mEnablePreloading = enablePreloading;
    }

    public boolean isPreloadingEnabled() {
        return mEnablePreloading;
    }
}
