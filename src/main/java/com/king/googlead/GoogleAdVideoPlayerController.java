/*
 * Connects the IMA SDK's ad loading and playback callbacks to a native ad-provider state machine,
 * reached through AdProviderNativeCallbackWrapper. The onEnter... methods carry out the work for
 * each state, such as requesting, starting, pausing, resuming or tearing down playback. The
 * listener callbacks turn IMA ad events and errors, media-player errors, volume changes, companion
 * clicks and back or close presses into moveTo, tryMoveTo or non-state events. Loading runs in
 * order: onEnterLoading builds a loader and request, onAdsManagerLoaded initialises the AdsManager
 * with rendering settings, and onEnterAboutToPlay starts it. Error details from several sources
 * collect in one shared builder, which is built and cleared once per reported error.
 */
package com.king.googlead;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.king.adprovider.AdProvider;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

import java.util.ArrayList;

public class GoogleAdVideoPlayerController implements
        AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener, GoogleAdVideoPlayerWithAdPlayback.OnUrlRetrievedListener,
        GoogleAdVideoPlayerWithAdPlayback.MediaPlayerErrorListener, VolumeObserver.OnAudioStreamVolumeChangedListener, CompanionAdSlot.ClickListener {
    /**
     * Sent in place of a playhead when no video view exists, or when an error happens while still
     * Loading.
     */
    static final String VIDEO_PLAYHEAD_UNAVAILABLE = "-1";
    /**
     * Portrait companion dimensions per device class; the landscape slot uses the same pair
     * swapped, e.g. 480 by 320 on a phone.
     */
    static final int COMPANION_TABLET_WIDTH = 768;
    static final int COMPANION_TABLET_HEIGHT = 1024;
    static final int COMPANION_MOBILE_WIDTH = 320;
    static final int COMPANION_MOBILE_HEIGHT = 480;
    private ImaSdkFactory mSdkFactory;
    /**
     * After a LOADED event this holds the comma-joined ad id, title, duration and trafficking
     * parameters; before that it holds placeholder text.
     */
    private String mMetaData = "metadata";
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;
    private VideoAdViews mVideoAdViews;
    private GoogleAdVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
    private CompanionAdSlot mCompanionAdSlotPortrait;
    private CompanionAdSlot mCompanionAdSlotLandscape;
    private VideoDownloadBehaviour mVideoDownloadBehaviour;
    private VolumeObserver mVolumeObserver;
    /**
     * Static, so every controller shares these; the most recently constructed controller's device
     * class decides them.
     */
    private static int mCompanionWidth, mCompanionHeight;
    /**
     * Stays -1 until onEnterLoading stores the caller's bitrate; onAdsManagerLoaded passes it on
     * as kbit/s.
     */
    private int mWantedBitrate = -1;
    /**
     * Shared across IMA and media-player errors so details gathered earlier end up in the next
     * built error; onTriggerAdError clears it after each build.
     */
    private AdError.AdErrorBuilder mAdErrorBuilder = AdError.newBuilder();

    /**
     * Returns true as soon as any network reports connected; a null network array or no connected
     * network gives false.
     */
    private boolean isInternetReachable() {

        ConnectivityManager cm = (ConnectivityManager) mVideoAdViews.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected()) {
                    log(" internet is reachable");
                    return true;
                }
            }
        }

        log(" internet is NOT reachable");
        return false;
    }

    private void setCompanionWidthAndHeight() {
        if (isTablet()) {
            // tablet layout
            mCompanionWidth = COMPANION_TABLET_WIDTH;
            mCompanionHeight = COMPANION_TABLET_HEIGHT;
        } else {
            // mobile layout
            mCompanionWidth = COMPANION_MOBILE_WIDTH;
            mCompanionHeight = COMPANION_MOBILE_HEIGHT;
        }
    }

    private boolean isTablet() {
        // The masked size bits are ordered, so both the large and the extra-large size classes
        // count as tablet.
        return (mVideoAdViews.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void appGotFocus() {
        log("appGotFocus(): *** resuming app ***");
        // Reports the current playhead with the resume request, or VIDEO_PLAYHEAD_UNAVAILABLE when
        // there is no video view.
        mNativeCallbackWrapper.tryMoveTo(AdProvider.State.PlayingResumed, getPlayHead());
    }

    public void appLostFocus() {
        log("appLostFocus(): *** pausing app ***");
        mNativeCallbackWrapper.tryMoveTo(AdProvider.State.PlayingPaused, getPlayHead());
    }

    /**
     * Order matters: the views are initialised first, because companion sizing reads their
     * context's configuration, playback wraps their video view, and the closing listeners attach
     * to their close button and video view.
     */
    public GoogleAdVideoPlayerController(VideoAdViews videoAdViews, AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        this.mVideoAdViews = videoAdViews;
        this.mNativeCallbackWrapper = nativeCallbackWrapper;
        mVolumeObserver = new VolumeObserver(this.mVideoAdViews.getContext());
        this.mVideoAdViews.init(); // initiate the UI
        this.setCompanionWidthAndHeight();
        createPlaybackVideo();
        setCompanionClosingListeners();
    }

    private void createPlaybackVideo() {
        // The controller is passed twice, as both the URL-retrieved listener and the media-player
        // error listener of the playback wrapper.
        mVideoPlayerWithAdPlayback = new GoogleAdVideoPlayerWithAdPlayback(new GoogleAdVideoPlayer(mVideoAdViews), mVideoAdViews.getAdUIContainer(), this, this);
        mVideoPlayerWithAdPlayback.init();
    }

    public static void log(String msg) {
    }

    private void attemptToUsePreloading(AdsRenderingSettings settings) {
        mVideoDownloadBehaviour.onAttemptToUsePreloading(settings);
    }

    private AdsRenderingSettings createAdsRenderingSettings(int bitrate) {

        AdsRenderingSettings settings = mSdkFactory.createAdsRenderingSettings();
        // video bitrate to be used, in kbit/s
        settings.setBitrateKbps(bitrate);

        // Lets the download behaviour adjust the settings for preloading; mVideoDownloadBehaviour
        // must already exist, which onEnterLoading ensures before any request is made.
        attemptToUsePreloading(settings);

        return settings;
    }

    /**
     * Chosen again on every load, so each ad session can switch between preloading and streaming.
     */
    private void createVideoDownloadBehaviour(boolean isPreEnabledVideoDownloading) {
        if (isPreEnabledVideoDownloading) {
            mVideoDownloadBehaviour = new PreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        } else {
            mVideoDownloadBehaviour = new NoPreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        }
    }

    private String getPlayHead() {
        return (mVideoAdViews != null && mVideoAdViews.getVideoView() != null) ?
                Integer.toString(mVideoAdViews.getVideoView().getCurrentPosition()) : VIDEO_PLAYHEAD_UNAVAILABLE;
    }

    /**
     * For example, an ad with no trafficking parameters gives id, title and duration followed by
     * "no_trafficking_params", each part separated by a comma.
     */
    private void buildMetaDataFromAdEvent(AdEvent event) {
        mMetaData =  event.getAd().getAdId() + ",";
        mMetaData += event.getAd().getTitle() + ",";
        mMetaData += event.getAd().getDuration() + ",";
        mMetaData += event.getAd().getTraffickingParameters().isEmpty() == true ? "no_trafficking_params" : event.getAd().getTraffickingParameters();
        log("Setting loaded metadata: " + mMetaData);
    }

    @Override
    public void onAdEvent(AdEvent event) {
        log("AdEvent = " + event.getType());
        // Event types not listed here are ignored; only LOADED, STARTED and COMPLETED use moveTo,
        // the rest only try moves or send non-state events.
        switch (event.getType()) {
            case LOADED:
                log("VAST LOADED");
                buildMetaDataFromAdEvent(event);
                moveTo(AdProvider.State.LoadingAd, mMetaData);
                break;
            case STARTED:
                moveTo(AdProvider.State.Playing, mMetaData);
                break;
            // Tries Playing before reporting the quartile, since STARTED may already have moved
            // there.
            case FIRST_QUARTILE:
                tryMoveTo(AdProvider.State.Playing, mMetaData);
                mNativeCallbackWrapper.sendAdProviderEvent(AdProvider.NonStateEvent.VideoFirstQuartile, getPlayHead());
                break;
            case MIDPOINT:
                mNativeCallbackWrapper.sendAdProviderEvent(AdProvider.NonStateEvent.VideoMidPoint, getPlayHead());
                break;
            case THIRD_QUARTILE:
                mNativeCallbackWrapper.sendAdProviderEvent(AdProvider.NonStateEvent.VideoThirdQuartile, getPlayHead());
                break;
            case CLICKED:
                tryMoveTo(AdProvider.State.LearnMoreTouched, getPlayHead());
                break;
            case COMPLETED:
                // Moves through resume and PlayCompleted, then to the companion end card when one
                // can be shown, otherwise straight to the end of the session.
                tryMoveTo(AdProvider.State.PlayingResumed, getPlayHead());
                moveTo(AdProvider.State.PlayCompleted, getPlayHead());
                if (hasCompanions()) {
                    moveTo(AdProvider.State.DisplayingCompanionAd, mMetaData);
                } else {
                    moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
                }
                break;
            case ALL_ADS_COMPLETED:
                // only try the moves, as these states may already have been reached on COMPLETED
                tryMoveTo(AdProvider.State.PlayingResumed, getPlayHead());
                tryMoveTo(AdProvider.State.PlayCompleted, getPlayHead());
                if (hasCompanions()) {
                    tryMoveTo(AdProvider.State.DisplayingCompanionAd, mMetaData);
                } else {
                    tryMoveTo(AdProvider.State.AdSessionCompleted, mMetaData);
                }
                break;
        }
    }

    /**
     * Needs a network connection, both the portrait and the landscape slot filled, and the views
     * reporting companions loaded; one filled slot alone is not enough.
     */
    private boolean hasCompanions() {
        return isInternetReachable() &&
                (mCompanionAdSlotPortrait.isFilled() && mCompanionAdSlotLandscape.isFilled())
                && mVideoAdViews.hasCompanionsLoaded();
    }


    public void onEnterDisplayingCompanionAd() {
        mVideoAdViews.showCompanionAds();
    }


    @Override
    public void onAdError(AdErrorEvent event) {
        // The IMA type, code and message go into the shared builder before onTriggerAdError adds
        // state and builds the error.
        mAdErrorBuilder.setErrorTypeName(event.getError().getErrorType().name())
                .setErrorCode(event.getError().getErrorCodeNumber())
                .addToErrorLog("IMAAdErrorMessage", event.getError().getMessage());

        // an error while loading is a load failure, any other error is a play failure
        AdProvider.State currentState = mNativeCallbackWrapper.currentState();
        // Reads the state before reporting, so an error during Loading becomes LoadFailed and
        // carries no playhead.
        AdProvider.State moveToFailureState = currentState == AdProvider.State.Loading ? AdProvider.State.LoadFailed :
                AdProvider.State.PlayFailed;

        onTriggerAdError(moveToFailureState,
                event.getError().getErrorType().name(),
                event.getError().getErrorCodeNumber(),
                event.getError().getMessage(),
                currentState == AdProvider.State.Loading ? VIDEO_PLAYHEAD_UNAVAILABLE : getPlayHead());
    }

    public void onEnterLoadFailed() {
        log("onEnterLoadFailed()");
    }

    public void onEnterPlayFailed() {
        log("onEnterPlayFailed()");
        showGame();
    }

    public void onEnterReadyToLoad() {
        log("onEnterReadyToLoad()");
        // Entering ReadyToLoad discards any manager left from an earlier session.
        destroyAndSetAdsManagerToNull();
    }

    /**
     * Reports ReadyToPlay only when the views and the game view exist; otherwise no move happens.
     */
    void loadComplete() {
        // moves to ReadyToPlay only once the game view exists
        if (mVideoAdViews != null && mVideoAdViews.getGameView() != null) {
            log(" loadComplete() ");
            moveTo(AdProvider.State.ReadyToPlay, mMetaData);
        }
    }

    /**
     * Each call creates a new loader; if creation fails, nothing is requested and the loader stays
     * null, so onEnterAboutToPlay will not start playback.
     */
    public void onEnterLoading(String adTagUrl, int wantedBitrate, boolean isPreEnablePreloading) {
        log("onEnterLoading()");
        createAdsLoader();
        if (mAdsLoader != null) {
            try {
                log("loaded with boolean enableVideoDownloading: " + isPreEnablePreloading + " and bitRate + " + wantedBitrate);
                // Clears any previous manager before the new request, so callbacks from an old
                // session cannot be started.
                destroyAndSetAdsManagerToNull();
                createVideoDownloadBehaviour(isPreEnablePreloading);
                mWantedBitrate = wantedBitrate;
                // Fills the URL's device placeholders from the companion sizes and orientation
                // worked out at construction.
                adTagUrl = fillInAdTagUrlDeviceSpecificParams(adTagUrl);
                requestAds(adTagUrl);
                log("requesting ads with url:" + adTagUrl);
            } catch (Exception e) {
                log("could not load ads: " + e.getMessage());
                // Any failure while building or sending the request drops the loader, which blocks
                // playback start later.
                mAdsLoader = null;
            }
        }
    }

    private void createAdsLoader() {
        try {
            // Create an AdsLoader.
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(mVideoAdViews.getContext());
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
        } catch (Exception e) {
            mAdsLoader = null;
            log("ads loader could not be created: " + e.getMessage());
        }
    }

    private void requestAds(String adTagUrl) {
        log("requestAds");
        // Placeholder text until a LOADED event builds the real metadata.
        mMetaData = "metadata set after requesting ads";
        AdDisplayContainer adDisplayContainer = createAdsDisplayContainer();

        // Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        // Request the ad. After the ad is loaded, onAdsManagerLoaded() will be called.
        mAdsLoader.requestAds(request);
    }

    private AdDisplayContainer createAdsDisplayContainer() {
        // Create the ad display container.
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();

        // Setup the video player.
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());

        // Set the companionContainer container.
        adDisplayContainer.setCompanionSlots(createAndConfigureCompanionAdSlots());
        return adDisplayContainer;
    }

    /**
     * New slots are made for every request and replace the fields, so hasCompanions always checks
     * the slots of the latest request.
     */
    private ArrayList<CompanionAdSlot> createAndConfigureCompanionAdSlots() {
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<CompanionAdSlot>();
        mCompanionAdSlotPortrait = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotPortrait.setContainer(this.mVideoAdViews.getCompanionViewPortrait());
        mCompanionAdSlotPortrait.setSize(mCompanionWidth, mCompanionHeight);
        mCompanionAdSlotPortrait.addClickListener(this);
        companionAdSlots.add(mCompanionAdSlotPortrait);
        mCompanionAdSlotLandscape = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotLandscape.setContainer(this.mVideoAdViews.getCompanionViewLandscape());
        // Width and height are swapped for the landscape slot.
        mCompanionAdSlotLandscape.setSize(mCompanionHeight, mCompanionWidth);
        mCompanionAdSlotLandscape.addClickListener(this);
        companionAdSlots.add(mCompanionAdSlotLandscape);
        return companionAdSlots;
    }

    /**
     * Does nothing unless a manager has loaded and a loader exists, so calling it before
     * onAdsManagerLoaded reports no move.
     */
    public void onEnterAboutToPlay() {
        log("onEnterAboutToPlay()");
        if (mAdsManager != null && mAdsLoader != null) {
            log("onEnterAboutToPlay() mAdsManager start ad video playback");
            // wake the video for ad video to show
            mVideoAdViews.wakeVideoView();
            mVideoDownloadBehaviour.onShowAd(mVideoAdViews.getVideoView(), mMetaData);
            // Volume changes are watched from here until showGame stops the observer.
            mVolumeObserver.start(AudioManager.STREAM_MUSIC, this);
            mAdsManager.start();
            // this class handles play / pause states of the ad
            mVideoPlayerWithAdPlayback.setAsDisplayed();
        }
    }

    public void onEnterLoadingAd() {
        mVideoDownloadBehaviour.onAdEventLoaded();
    }

    public void onEnterPlayingPaused() {
        log("onEnterPlayingPaused()");
        // The position is saved even when no ad is displayed, and the manager is paused only while
        // an ad is on screen.
        mVideoPlayerWithAdPlayback.savePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.pause();
        }
    }

    public void onEnterPlayingResumed() {
        log("onEnterPlayingResumed()");
        // Restores the saved position first, then resumes the manager only while an ad is
        // displayed.
        mVideoPlayerWithAdPlayback.restorePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }

    public void onEnterAdSessionCompleted() {
        log("onEnterAdSessionCompleted()");
        showGame();
    }

    /**
     * Shared by PlayFailed and AdSessionCompleted: the game comes to the front, views are hidden,
     * volume watching stops, the manager is destroyed and playback is forced to stop.
     */
    private void showGame() {
        log("showGame()");
        mVideoAdViews.bringGameToFront(); // show the game underneath the video
        mVideoAdViews.hideVideoAndCompanionsView();
        mVolumeObserver.stop();
        destroyAndSetAdsManagerToNull();
        this.mVideoPlayerWithAdPlayback.forceStop();
    }

    /**
     * Tells the loader the content is complete even when there is no manager to destroy.
     */
    private void destroyAndSetAdsManagerToNull() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        log("onAdsManagerLoaded() successfully loaded");
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Uses the bitrate stored by onEnterLoading and the download behaviour chosen there.
        AdsRenderingSettings renderingSettings = createAdsRenderingSettings(mWantedBitrate);

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);

        // initiate the manager with the AdRenderingSettings. This must
        // be done after the ad request is returned.
        mAdsManager.init(renderingSettings);
    }

    @Override
    public void onUrlRetrieved(String url) {
        GoogleAdImplementationWrapper.log("onUrlRetrieved");
        // Hands the resolved media URL to the current download behaviour, which decides how the
        // video view receives it.
        mVideoDownloadBehaviour.onUrlRetrieved(url, mVideoAdViews.getContext(), mVideoAdViews.getVideoView());
    }

    @Override
    public void mediaPlayerError(int what, int extra) {
        log("mediaPlayerError");
        // The behaviour is told first; the what and extra codes are then appended to the shared
        // builder, which keeps them until the next error is built.
        mVideoDownloadBehaviour.onMediaPlayerError(mAdErrorBuilder);
        mAdErrorBuilder.addToErrorLog("mediaPlayerErrorCodeWhat", Integer.toString(what))
                .addToErrorLog("mediaPlayerErrorCodeExtra", Integer.toString(extra));
    }

    private String fillInAdTagUrlDeviceSpecificParams(String url) {
        // String.replace swaps every occurrence, e.g. on a phone in portrait the width, height and
        // orientation placeholders become 320, 480 and "p".
        return url.replace("[PLATFORM]", "android")
                .replace("[COMPANION_WIDTH]", Integer.toString(mCompanionWidth))
                .replace("[COMPANION_HEIGHT]", Integer.toString(mCompanionHeight))
                .replace("[DEVICE_ORIENTATION]", mVideoAdViews.isPortrait() ? "p" : "l");
    }

    private void moveTo(AdProvider.State stateChange, String metaData) {
        mNativeCallbackWrapper.moveTo(stateChange, metaData);
    }

    private void moveToErrorState(AdProvider.State errorState, String errorTypeName, int errorCode, String errorLog, String currentPlayhead) {
        mNativeCallbackWrapper.moveToErrorState(errorState, errorTypeName, errorCode, errorLog, currentPlayhead);
    }

    private void tryMoveTo(AdProvider.State stateChange, String metaData) {
        mNativeCallbackWrapper.tryMoveTo(stateChange, metaData);
    }

    /**
     * Ends the session's manager and reports LoadFailed with its own type name and download error
     * code, always without a playhead.
     */
    void videoDownloadError(String scError) {
        destroyAndSetAdsManagerToNull();
        onTriggerAdError(AdProvider.State.LoadFailed, "LOAD_ERR_KING",
                AdProvider.ErrorCode.VIDEO_DOWNLOAD_FAILED.value, scError, VIDEO_PLAYHEAD_UNAVAILABLE);
    }

    private void onTriggerAdError(AdProvider.State errorState, String errorTypeName, int errorCode, String errorMessage, String videoPlayHead) {
        // The state, type name and code set here replace any set earlier by onAdError, while log
        // entries accumulate.
        mAdErrorBuilder
            .setErrorState(errorState)
            .setErrorTypeName(errorTypeName)
            .setErrorCode(errorCode)
            .addToErrorLog("IMAAdErrorMessage", errorMessage);
        AdError adError = mAdErrorBuilder.build();
        // Cleared straight after building so the next error starts from an empty builder.
        mAdErrorBuilder.clearBuilder();
        GoogleAdImplementationWrapper.log("Ad Error: errorState: " + adError.getErrorState() + ", errorType: " + adError.getErrorTypeName() + ", errorCode: " + adError.getErrorCode() + ", errorLog: " + adError.getErrorLog());
        moveToErrorState(adError.getErrorState(), adError.getErrorTypeName(), adError.getErrorCode(), adError.getErrorLog(), videoPlayHead);
    }

    @Override
    public void onCompanionAdClick() {
        // user has clicked on the companion ad
        tryMoveTo(AdProvider.State.EndCardClicked, VIDEO_PLAYHEAD_UNAVAILABLE);
    }

    private void setBackButtonListener() {
        mVideoAdViews.getVideoView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key while the companion end card is shown is consumed; all other
                // keys and states return false and keep default handling.
                if (mNativeCallbackWrapper.currentState() == AdProvider.State.DisplayingCompanionAd && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both the down and the up events are consumed, but only the up event
                    // completes the session, so one press moves once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void setCloseButtonListener() {
        mVideoAdViews.getButtonCloseCompanion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completes the session on each click, whatever the current state.
                moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
            }
        });
    }

    private void setCompanionClosingListeners() {
        setCloseButtonListener();
        setBackButtonListener();
    }

    @Override
    public void onAudioStreamVolumeChanged(int streamType, int volume) {
        // Volume changes are reported, with the playhead, only while the ad is in the Playing
        // state.
        if (mNativeCallbackWrapper != null && mNativeCallbackWrapper.currentState() == AdProvider.State.Playing) {
            GoogleAdImplementationWrapper.log("send MOAT tracking");
            mNativeCallbackWrapper.sendAdProviderEvent(AdProvider.NonStateEvent.VideoVolumeChanged, getPlayHead());
        }
    }
}
