/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): one request for the ad at a VAST tag URL.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String mAdTagUrl;
    private AdDisplayContainer mAdDisplayContainer;

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        mAdDisplayContainer = adDisplayContainer;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }
}
