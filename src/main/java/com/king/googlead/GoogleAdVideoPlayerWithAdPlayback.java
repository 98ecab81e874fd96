/*
 * Adapts a VideoPlayer to the IMA SDK's VideoAdPlayer interface so the ad SDK can drive playback,
 * and relays the player's events back to the ad callbacks the SDK registers. init() must run
 * first: it builds the VideoAdPlayer returned by getVideoAdPlayer and registers a PlayerCallback
 * on the player. The mIsAdDisplayed flag ties the two directions together. loadAd, playAd and
 * setAsDisplayed set it, completion and error clear it, and play, pause, resume, completion and
 * error events reach the ad callbacks only while it is true. Retrieved URLs and media player
 * errors also go to the optional listeners given at construction.
 */
package com.king.googlead;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdVideoPlayerWithAdPlayback
{
    private ViewGroup mAdUiContainer;
    /**
     * Callbacks the ad SDK registers through addCallback; each forwarded player event is delivered
     * to every entry in insertion order. The list allows duplicates, and remove drops only the
     * first matching entry.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1);
    private ContentProgressProvider mContentProgressProvider;
    /**
     * True while an ad is loaded or playing; it gates both progress reporting and event
     * forwarding.
     */
    private boolean mIsAdDisplayed;
    private OnUrlRetrievedListener mOnUrlRetrievedListener;
    private MediaPlayerErrorListener mMediaPlayerErrorListener;
    /**
     * Position read from the player by savePosition and used by restorePosition; init resets it to
     * 0.
     */
    private int mSavedVideoPosition;
    private VideoPlayer mVideoPlayer;
    private VideoAdPlayer mVideoAdPlayer;

    public static void log(String msg)
    {
    }

    /**
     * Only stores references; no callback is registered on the player until init runs.
     */
    public GoogleAdVideoPlayerWithAdPlayback(GoogleAdVideoPlayer videoPlayer,
            ViewGroup adUiContainer, OnUrlRetrievedListener onUrlRetrievedListener, MediaPlayerErrorListener mediaPlayerErrorListener)
    {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
        mOnUrlRetrievedListener = onUrlRetrievedListener;
        mMediaPlayerErrorListener = mediaPlayerErrorListener;
    }

    public void forceStop()
    {
        mVideoPlayer.stopPlayback();
    }

    public ViewGroup getAdUiContainer()
    {
        return mAdUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider()
    {
        return mContentProgressProvider;
    }

    public boolean getIsAdDisplayed()
    {
        return mIsAdDisplayed;
    }

    /**
     * Null until init has created the adapter.
     */
    public VideoAdPlayer getVideoAdPlayer()
    {
        return mVideoAdPlayer;
    }

    /**
     * Resets the displayed flag and saved position, then creates a new adapter and a new player
     * callback.
     */
    public void init()
    {
        log("INIT!!! ");
        mIsAdDisplayed = false;
        mSavedVideoPosition = 0;

        mVideoAdPlayer = new VideoAdPlayer()
        {

            @Override
            public void addCallback(VideoAdPlayerCallback callback)
            {
                mAdCallbacks.add(callback);
                log("addCallback!!! ");
            }

            @Override
            public VideoProgressUpdate getAdProgress()
            {
                // Reports not-ready when no ad is shown or the player has no known duration yet (0
                // or less), so the SDK never receives a progress value measured against a zero
                // duration.
                if (! mIsAdDisplayed || mVideoPlayer.getDuration() <= 0)
                {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(),
                        mVideoPlayer.getDuration());

            }

            @Override
            public void loadAd(String loadUrl)
            {
                // The flag is set at load time, not only on play, so events the player raises
                // while preparing the ad are already forwarded.
                mVideoPlayer.setVideoPath(loadUrl);
                mIsAdDisplayed = true;
                log("loadAd " + loadUrl);
            }

            @Override
            public void pauseAd()
            {
                mVideoPlayer.pause();
                log("pauseAd!!! ");
            }

            @Override
            public void playAd()
            {
                mIsAdDisplayed = true;
                mVideoPlayer.play();
                log("Play!!! ");
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback)
            {
                mAdCallbacks.remove(callback);
                log("removeCallback!!! ");
            }

            @Override
            public void resumeAd()
            {
                // Resuming goes through playAd, so it also sets the displayed flag back to true.
                playAd();
                log("resumeAd!!! ");
            }

            @Override
            public void stopAd()
            {
                mVideoPlayer.stopPlayback();
                log("stopAd!!! ");
            }

        };

        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback()
        {
            @Override
            public void onCompleted()
            {
                log("onCompleted");
                // Completion is forwarded only for an ad; the flag is cleared after the callbacks
                // run, so later events from the same player are no longer forwarded as ad events.
                if (mIsAdDisplayed)
                {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks)
                    {
                        callback.onEnded();
                    }
                    mIsAdDisplayed = false;
                }
            }

            @Override
            public void onError(int what, int extra)
            {
                log("onError");
                // On an ad error the ad callbacks are told first, then the optional error listener
                // gets the raw what/extra codes, and the flag is cleared.
                if (mIsAdDisplayed)
                {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks)
                    {
                        callback.onError();
                    }
                    if (mMediaPlayerErrorListener != null)
                    {
                        mMediaPlayerErrorListener.mediaPlayerError(what, extra);
                    }
                    mIsAdDisplayed = false;
                }
            }

            @Override
            public void onPause()
            {
                log("onPause");
                if (mIsAdDisplayed)
                {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks)
                    {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onPlay()
            {
                log("onPlay");
                if (mIsAdDisplayed)
                {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks)
                    {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onResume()
            {
                log("onResume ");
                if (mIsAdDisplayed)
                {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks)
                    {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onUrlRetrieved(final String url)
            {
                log("onUrlRetrieved");
                // Unlike the other events, this one is forwarded whether or not an ad is
                // displayed; the listener is optional.
                if (mOnUrlRetrievedListener != null)
                {
                    mOnUrlRetrievedListener.onUrlRetrieved(url);
                }
            }
        });
    }

    public void restorePosition()
    {
        mVideoPlayer.seekTo(mSavedVideoPosition);
    }

    /**
     * The current position is captured before playback is stopped; restorePosition later seeks
     * back to it.
     */
    public void savePosition()
    {
        mSavedVideoPosition = mVideoPlayer.getCurrentPosition();
        mVideoPlayer.stopPlayback();
    }

    /**
     * Lets the owner mark an ad as shown without going through loadAd or playAd, so player events
     * are forwarded from now on.
     */
    public void setAsDisplayed()
    {
        mIsAdDisplayed = true;
    }

    public interface OnUrlRetrievedListener
    {
        // implement to notify video playback of the url being retrieved
        public void onUrlRetrieved(final String url);
    }
    public interface MediaPlayerErrorListener
    {
        // implement to be notified of media player errors during ad playback
        public void mediaPlayerError(final int what, final int extra);
    }
}
