/*
 * VideoPlayer over the MyVideoView that VideoAdViews holds. setVideoPath only reports the ad's URL
 * through onUrlRetrieved: the controller's download behaviour decides what the view then plays.
 * The view's completion and error listeners report onCompleted and onError.
 */
package com.king.googlead;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Every callback added through addPlayerCallback hears about play, resume, pause, completion and
 * errors. Resume is told apart from play by mIsPaused, which pause sets and play and stopPlayback
 * clear. Seek, position and duration go straight to the view.
 */
public class GoogleAdVideoPlayer implements VideoPlayer
{
	private final VideoAdViews mVideoAdViews;
	/**
	 * Callbacks are never removed, and each one added, duplicates included, receives every later
	 * event.
	 */
	private final List<PlayerCallback> mCallbacks = new ArrayList<PlayerCallback>(1);
	private boolean mIsPaused;

	public GoogleAdVideoPlayer(VideoAdViews videoAdViews)
	{
		mVideoAdViews = videoAdViews;
		MyVideoView videoView = mVideoAdViews.getVideoView();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mediaPlayer)
			{
				for (PlayerCallback callback : mCallbacks)
				{
					callback.onCompleted();
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
			{
				for (PlayerCallback callback : mCallbacks)
				{
					callback.onError(what, extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener and callbacks get onError without onCompleted.
				return true;
			}
		});
	}

	@Override
	public void play()
	{
		mVideoAdViews.getVideoView().start();
		for (PlayerCallback callback : mCallbacks)
		{
			// A play that follows a pause reports onResume. Any other play, whether the first one
			// or one after stopPlayback, reports onPlay.
			if (mIsPaused)
			{
				callback.onResume();
			}
			else
			{
				callback.onPlay();
			}
		}
		// Cleared only after the loop, so every callback sees the same paused state for this play.
		mIsPaused = false;
	}

	@Override
	public void pause()
	{
		mVideoAdViews.getVideoView().pause();
		mIsPaused = true;
		for (PlayerCallback callback : mCallbacks)
		{
			callback.onPause();
		}
	}

	@Override
	public void seekTo(int position)
	{
		mVideoAdViews.getVideoView().seekTo(position);
	}

	@Override
	public int getCurrentPosition()
	{
		return mVideoAdViews.getVideoView().getCurrentPosition();
	}

	@Override
	public int getDuration()
	{
		return mVideoAdViews.getVideoView().getDuration();
	}

	@Override
	public void setVideoPath(String path)
	{
		// The path is never handed to the view here; only the callbacks receive it.
		for (PlayerCallback callback : mCallbacks)
		{
			callback.onUrlRetrieved(path);
		}
	}

	@Override
	public void stopPlayback()
	{
		// Cleared so that the next play after a stop reports onPlay rather than onResume.
		mIsPaused = false;
		mVideoAdViews.getVideoView().stopPlayback();
	}

	@Override
	public void addPlayerCallback(PlayerCallback callback)
	{
		mCallbacks.add(callback);
	}
}
