/*
 * Reports the playback of a video ad to a Moat reactive video tracker. setUpMoatTracker must run
 * first: it builds the factory and tracker from the shared video ad views, parses a
 * comma-separated ad description into an id map and a duration, and stores the video view.
 * onVideoStarted then registers the ad with the tracker on the UI thread. Each other callback
 * turns a playhead string into a position and sends one typed event through
 * sendEventToMoatTracker, which dispatches on the main thread, posting there when needed, and only
 * logs when no tracker exists.
 */
package com.king.moat;

import android.os.Looper;
import android.view.View;

import com.king.googlead.GoogleAdImplementationWrapper;
import com.moat.analytics.mobile.king.MoatAdEvent;
import com.moat.analytics.mobile.king.MoatAdEventType;
import com.moat.analytics.mobile.king.MoatFactory;
import com.moat.analytics.mobile.king.ReactiveVideoTracker;
import com.moat.analytics.mobile.king.ReactiveVideoTrackerPlugin;

import java.util.HashMap;

import static com.king.googlead.GoogleAdImplementationWrapper.log;

public class AVVProviderAndroid {
    private MoatFactory mMoatFactory;
    private ReactiveVideoTracker mMoatVideoTracker;

    private View mVideoView;
    private HashMap<String, String> mAdIds;
    /**
     * Ad length in milliseconds, set by setUpMoatTracker from the duration field in whole seconds
     * times 1000.
     */
    private Integer mAdDurationInMillis;

    private final static String PARTNER_CODE = "YOUR_MOAT_PARTNER_CODE";
    /**
     * Positions of the fields in the comma-separated ad info string: id, title, then duration in
     * seconds.
     */
    private final static int AD_ID = 0;
    private final static int AD_TITLE = 1;
    private final static int AD_DURATION = 2;

    @SuppressWarnings("unused")
    public AVVProviderAndroid() {
        log("AVVProviderAndroid: ctor");
    }

    // Maps the data in the arrays to a set with level and slice structure
    private HashMap<String, String> createAdIdMap(String[] info) {
        // The array needs at least two entries or an ArrayIndexOutOfBoundsException is thrown.
        String adId = info[AD_ID];
        String adTitle = info[AD_TITLE];
        String partnerApplicationId = GoogleAdImplementationWrapper.mVideoAdViews.getContext().getPackageName();
        HashMap<String, String> ret = new HashMap<>();
        // The first two levels stay empty; id and title fill level3 and level4, and the app's
        // package name and a fixed "USER_INITIATED" go in as slicers.
        ret.put("level1", "");
        ret.put("level2", "");
        ret.put("level3", adId);
        ret.put("level4", adTitle);
        ret.put("slicer1", partnerApplicationId);
        ret.put("slicer2", "USER_INITIATED");

        return ret;
    }

    @SuppressWarnings("unused")
    public void onVideoCompleted(final String playhead) {
        // Integer.parseInt throws NumberFormatException for non-integer input such as "1.5", so no
        // event is sent then.
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoCompleted(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoFirstQuartile(final String playhead) {
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoFirstQuartile(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoMidPoint(final String playhead) {
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoMidPoint(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoPaused(final String playhead) {
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoPaused(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoPlayFailed(final String playhead) {
        Integer position = getPlayhead(playhead);
        // A failed play is reported as a stopped event.
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoPlayFailed(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoResumed(final String playhead) {
        Integer position = getPlayhead(playhead);
        // A resume is reported as a playing event.
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoResumed(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVideoStarted() {
        // Registers the ad using the id map, duration and view stored by setUpMoatTracker.
        Runnable createTracker = new Runnable() {
            @Override
            public void run() {
                log("AVVProviderAndroid: initialize tracker");
                // With no tracker set up, sendEventToMoatTracker below logs the problem.
                if (mMoatVideoTracker != null) {
                    mMoatVideoTracker.trackVideoAd(mAdIds, mAdDurationInMillis, mVideoView);
                }
            }
        };
        // Activity.runOnUiThread runs the task at once on the UI thread and queues it from any
        // other thread; in both cases registration runs before the start event below, which goes
        // through the same path.
        GoogleAdImplementationWrapper.mVideoAdViews.getActivity().runOnUiThread(createTracker);

        // The start event carries no playhead position.
        MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_START, MoatAdEvent.TIME_UNAVAILABLE);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoStarted()");
    }

    @SuppressWarnings("unused")
    public void onVideoThirdQuartile(final String playhead) {
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVideoThirdQuartile(): " + position);
    }

    @SuppressWarnings("unused")
    public void onVolumeChanged(final String playhead) {
        Integer position = getPlayhead(playhead);
        final MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, position);
        sendEventToMoatTracker(event);
        log("AVVProviderAndroid: onVolumeChanged(): " + position);
    }

    @SuppressWarnings("unused")
    public void setUpMoatTracker(String adInfo) {
        log("AVVProviderAndroid: setUpMoatTracker");
        // Create the moat factory and the tracker
        if (GoogleAdImplementationWrapper.mVideoAdViews != null) {
            mMoatFactory = MoatFactory.create(GoogleAdImplementationWrapper.mVideoAdViews.getActivity());
            mMoatVideoTracker = mMoatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin(PARTNER_CODE));

            // Map the input so it matches the format Moat is expecting
            String[] adInfoResults = adInfo.split(",");
            mAdIds = createAdIdMap(adInfoResults);
            // The fraction is dropped before scaling: "12.7" parses to 12.7, intValue gives 12,
            // stored as 12000.
            mAdDurationInMillis = Double.valueOf(adInfoResults[AD_DURATION]).intValue() * 1000;

            mVideoView = GoogleAdImplementationWrapper.mVideoAdViews.getVideoView();
        }
    }

    // MOAT helper functions
    private Integer getPlayhead(String position) {
        Integer ret = Integer.parseInt(position);
        // Zero or negative positions become TIME_UNAVAILABLE: "0" gives unavailable, "4500" stays
        // 4500.
        return ret > 0 ? ret : MoatAdEvent.TIME_UNAVAILABLE;
    }

    private void sendEventToMoatTracker(final MoatAdEvent event) {
        if (mMoatVideoTracker != null) {
            // On the main thread the event is dispatched directly.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mMoatVideoTracker.dispatchEvent(event);
            } else {
                // From any other thread the dispatch is posted to the activity's UI thread; the
                // event is captured as a final local.
                Runnable r = new Runnable() {
                    public void run() {
                        mMoatVideoTracker.dispatchEvent(event);
                    }
                };
                GoogleAdImplementationWrapper.mVideoAdViews.getActivity().runOnUiThread(r);
            }
        } else {
            // Reached when setUpMoatTracker was never called or found no video ad views.
            log("There was a problem setting up moat. The tracker is null.");
        }
    }
}
