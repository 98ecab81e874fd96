/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): the ad a VAST document describes.
 */
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.List;

public class Ad {
    static class Companion {
        int width;
        int height;
        String resourceUrl;
        byte[] image;
    }

    String adId = "";
    String title = "";
    double duration;
    String traffickingParameters = "";
    String mediaUrl;
    final List<Companion> companions = new ArrayList<Companion>();

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public double getDuration() {
        return duration;
    }

    public String getTraffickingParameters() {
        return traffickingParameters;
    }
}
