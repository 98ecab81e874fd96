/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): plays one loaded ad
 * through the display container's player. init fills the companion slots of the companions' sizes,
 * fires LOADED and loads the media URL into the player; start plays it. The player's callbacks give
 * STARTED, PAUSED, RESUMED, COMPLETED and ALL_ADS_COMPLETED, or a play error (posted to the main
 * thread, so it comes after the player's callback has returned), and while it plays the
 * player's progress is read on the main thread so each quartile fires once as it is passed.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private static final long PROGRESS_INTERVAL_MS = 200;
    private static final AdEvent.AdEventType[] QUARTILES = {
            AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};

    private final Ad mAd;
    private final AdDisplayContainer mContainer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<AdEvent.AdEventListener>();
    private boolean mStarted;
    private int mQuartilesFired;

    private final Runnable mProgressCheck = new Runnable() {
        @Override
        public void run() {
            VideoProgressUpdate progress = mContainer.getPlayer().getAdProgress();
            while (mQuartilesFired < QUARTILES.length && progress.getDurationMs() > 0
                    && progress.getCurrentTimeMs() * 4 >= progress.getDurationMs() * (mQuartilesFired + 1)) {
                fire(QUARTILES[mQuartilesFired++]);
            }
            mMainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    private final VideoAdPlayer.VideoAdPlayerCallback mPlayerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override
        public void onPlay() {
            if (!mStarted) {
                mStarted = true;
                fire(AdEvent.AdEventType.STARTED);
            }
            watchProgress(true);
        }

        @Override
        public void onPause() {
            watchProgress(false);
            fire(AdEvent.AdEventType.PAUSED);
        }

        @Override
        public void onResume() {
            fire(AdEvent.AdEventType.RESUMED);
            watchProgress(true);
        }

        @Override
        public void onEnded() {
            watchProgress(false);
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        @Override
        public void onError() {
            watchProgress(false);
            final AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorType.PLAY, AdError.AdErrorCode.VIDEO_PLAY_ERROR,
                    "the player could not play " + mAd.mediaUrl));
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }
    };

    AdsManager(Ad ad, AdDisplayContainer container) {
        mAd = ad;
        mContainer = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        for (CompanionAdSlot slot : mContainer.getCompanionSlots()) {
            for (Ad.Companion companion : mAd.companions) {
                if (slot.fill(companion)) {
                    break;
                }
            }
        }
        fire(AdEvent.AdEventType.LOADED);
        mContainer.getPlayer().addCallback(mPlayerCallback);
        mContainer.getPlayer().loadAd(mAd.mediaUrl);
    }

    public void start() {
        mContainer.getPlayer().playAd();
    }

    public void pause() {
        mContainer.getPlayer().pauseAd();
    }

    public void resume() {
        mContainer.getPlayer().resumeAd();
    }

    public void destroy() {
        watchProgress(false);
        mContainer.getPlayer().removeCallback(mPlayerCallback);
    }

    private void watchProgress(boolean on) {
        mMainHandler.removeCallbacks(mProgressCheck);
        if (on) {
            mMainHandler.post(mProgressCheck);
        }
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, mAd);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(mEventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
