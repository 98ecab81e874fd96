/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): reads the VAST document at a request's tag URL (http, file or a plain path) on a background
 * thread and answers on the main thread with an AdsManager for its first ad, or with an error.
 */
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<AdsLoadedListener>();

    AdsLoader(Context context) {
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    /** Tells the loader the content has ended; with no content of its own there is nothing to do. */
    public void contentComplete() {
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object answer;
                try {
                    answer = new AdsManager(readAd(request.getAdTagUrl()), request.getAdDisplayContainer());
                } catch (AdError error) {
                    answer = error;
                }
                final Object result = answer;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof AdError) {
                            for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                                listener.onAdError(new AdErrorEvent((AdError) result));
                            }
                        } else {
                            for (AdsLoadedListener listener : mLoadedListeners) {
                                listener.onAdsManagerLoaded(new AdsManagerLoadedEvent((AdsManager) result));
                            }
                        }
                    }
                });
            }
        }, "AdsLoader").start();
    }

    static byte[] fetch(String url) throws IOException {
        InputStream input = url.contains(":") ? new URL(url).openStream() : new java.io.FileInputStream(new File(url));
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            return bytes.toByteArray();
        } finally {
            input.close();
        }
    }

    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /** Turns a VAST duration, HH:MM:SS or HH:MM:SS.mmm, into seconds. */
    static double seconds(String duration) {
        String[] parts = duration.split(":");
        if (parts.length != 3) {
            return 0;
        }
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
    }

    static Ad readAd(String adTagUrl) throws AdError {
        byte[] vast;
        try {
            vast = fetch(adTagUrl);
        } catch (IOException e) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_LOAD_FAILED, "cannot read " + adTagUrl + ": " + e);
        }
        Element adElement;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(vast));
            // Only the first Ad element is read and treated as an inline ad; a wrapper ad that
            // points at another VAST document is not followed, as the IMA SDK would follow it.
            adElement = (Element) document.getElementsByTagName("Ad").item(0);
        } catch (Exception e) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_MALFORMED_RESPONSE, "malformed VAST: " + e.getMessage());
        }
        if (adElement == null || text(adElement, "MediaFile").isEmpty()) {
            throw new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "VAST has no ad with a media file");
        }
        Ad ad = new Ad();
        ad.adId = adElement.getAttribute("id");
        ad.title = text(adElement, "AdTitle");
        ad.duration = seconds(text(adElement, "Duration"));
        ad.traffickingParameters = text(adElement, "AdParameters");
        // The first MediaFile is taken whatever its type or bitrate, whereas the IMA SDK chooses
        // among an ad's media files by type and bitrate.
        ad.mediaUrl = text(adElement, "MediaFile");
        NodeList companions = adElement.getElementsByTagName("Companion");
        for (int i = 0; i < companions.getLength(); i++) {
            Element element = (Element) companions.item(i);
            Ad.Companion companion = new Ad.Companion();
            companion.width = Integer.parseInt(element.getAttribute("width"));
            companion.height = Integer.parseInt(element.getAttribute("height"));
            companion.resourceUrl = text(element, "StaticResource");
            try {
                companion.image = fetch(companion.resourceUrl);
            } catch (IOException e) {
                companion.image = null;
            }
            ad.companions.add(companion);
        }
        return ad;
    }
}
