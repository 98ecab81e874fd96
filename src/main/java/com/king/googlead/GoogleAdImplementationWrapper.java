/*
 * Adapts the ad provider's state callbacks to a GoogleAdVideoPlayerController, running each
 * controller call on the UI thread of the activity held by mVideoAdViews through AdRunnable.
 * onEnterInit must come first, since it builds the native callback wrapper that onEnterLoading
 * hands to a newly created controller. Most later onEnter calls dereference that controller
 * without a null check, so they rely on onEnterLoading's runnable having run. Focus changes and
 * onEnterReadyToLoad check for null and do nothing before a controller exists.
 */
package com.king.googlead;

import android.os.Build;

import com.king.adprovider.AdProviderNativeCallbackWrapper;
import com.king.adprovider.AdProviderWrapper;
import com.king.adprovider.AdRunnable;

public class GoogleAdImplementationWrapper implements AdProviderWrapper {

    /**
     * Static, so each new wrapper replaces the views seen by every instance.
     */
    public static VideoAdViews               mVideoAdViews;
    private   AdProviderNativeCallbackWrapper mAdProviderNativeCallbackWrapper;
    /**
     * Replaced with a fresh controller on each onEnterLoading.
     */
    private   GoogleAdVideoPlayerController   mGoogleAdVideoPlayerController;

    public GoogleAdImplementationWrapper(VideoAdViews videoViews) {
        // Store VideoAdViews object for later use
        mVideoAdViews = videoViews;
    }

    public static void log(String message) {
    }

    @Override
    public void appGotFocus() {
        // Null until the first onEnterLoading runnable has run.
        if (mGoogleAdVideoPlayerController != null)
        {
            mGoogleAdVideoPlayerController.appGotFocus();
        }
    }

    @Override
    public void appLostFocus() {
        if (mGoogleAdVideoPlayerController != null)
        {
            mGoogleAdVideoPlayerController.appLostFocus();
        }
    }

    @Override
    public float getOSVersion() {
        // Returns the API level as a float, for example 28.0 for API 28, not the release number;
        // it stays 0.0 only if reading the level throws.
        float apiLevel = 0.0f;
        try {
            apiLevel = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            log("exception trying to get os version");
        }

        return apiLevel;
    }

    @Override
    public void onEnterAboutToPlay() {
        log("onEnterAboutToPlay()");
        
        // Two separate runnables submitted in this order, so the controller's handler is handed
        // off before the views come to the front.
        AdRunnable runnable = new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterAboutToPlay();
            }
        };
        
        AdRunnable runnable2 = new AdRunnable() {
            @Override
            public void wrappedCode() {
                mVideoAdViews.bringVideoToFront();
            }
        };

        runnable.runOnUiThread(mVideoAdViews.getActivity());
        runnable2.runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterAdSessionCompleted() {
        log("onEnterAdSessionCompleted()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterAdSessionCompleted();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterDisplayingCompanionAd() {
        log("onEnterDisplayingCompanionAd()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterDisplayingCompanionAd();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterInit(long nativeCallbackHandle) {
        log("onEnterInit()");

        // Kept until the next onEnterLoading passes it to the controller it creates.
        mAdProviderNativeCallbackWrapper = new AdProviderNativeCallbackWrapper(nativeCallbackHandle);
    }

    @Override
    public void onEnterLoadFailed() {
        log("onEnterLoadFailed()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterLoadFailed();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterLoading(final String incompleteAdTagUrl,
                               final int    bitRate,
                               final boolean videoDownloadEnabled,
                               float volume) {
        log("onEnterLoading(" + incompleteAdTagUrl + "\n , " + bitRate + ", " + videoDownloadEnabled + ")");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                // Built inside the UI runnable, so the field is set only once this runs; the other
                // onEnter calls depend on that.
                mGoogleAdVideoPlayerController = new GoogleAdVideoPlayerController(mVideoAdViews,
                                                                                   mAdProviderNativeCallbackWrapper);

                mGoogleAdVideoPlayerController.onEnterLoading(incompleteAdTagUrl,
                                                              bitRate,
                                                              videoDownloadEnabled);
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterLoadingAd() {
        log("onEnterLoadingAd()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterLoadingAd();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterPlayFailed() {
        log("onEnterPlayFailed()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayFailed();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterPlayingPaused() {
        log("onEnterPlayingPaused()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayingPaused();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterPlayingResumed() {
        log("onEnterPlayingResumed()");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                mGoogleAdVideoPlayerController.onEnterPlayingResumed();
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }

    @Override
    public void onEnterReadyToLoad() {
        log("onEnterReadyToLoad(): *** RESETTING!");

        (new AdRunnable() {
            @Override
            public void wrappedCode() {
                // A reset can arrive before any load has created a controller, so the null check
                // is needed here.
                if (mGoogleAdVideoPlayerController != null) {
                    mGoogleAdVideoPlayerController.onEnterReadyToLoad();
                }
            }
        }).runOnUiThread(mVideoAdViews.getActivity());
    }
}
