/*
 * A SurfaceView that shows a MediaPlayer's video and ties playback to the surface's lifetime. The
 * player is paused when the surface is destroyed and started again when it is recreated. Each
 * surface creation or change asks GalrovikSDK to update the ad layout.
 */
package com.galrovik;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "GalrovikSDK";

	private SurfaceHolder mHolder;
	private MediaPlayer mMediaPlayer;
	private boolean mSurfaceExist;
	private boolean mMediaPaused;
	
	public VideoView(Context context, MediaPlayer mp) {
		super(context);
		mMediaPlayer = mp;
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Black background until the movie starts
		this.setBackgroundColor(Color.BLACK);
		this.setWillNotDraw(true);

	}

	public void onMovieFinished() {
		this.setWillNotDraw(true);
		this.setBackgroundColor(Color.BLACK);
		this.setVisibility( View.GONE );
	}

	public void onMovieStarted() {
		this.setWillNotDraw(false);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setVisibility( View.VISIBLE );
	}

	public void resume() {
		try {
			// Starts only when a surface exists and playback was paused here. The flag is cleared
			// first, so a start that throws still leaves it false.
			if( mSurfaceExist && mMediaPaused ) {
				mMediaPaused = false;
				mMediaPlayer.start();
			}

		} catch (IllegalStateException e) {

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (GalrovikSDK.sLogging) Log.d(TAG, "surfaceChanged called");
		GalrovikSDK.updateAdLayout( true );
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (GalrovikSDK.sLogging) Log.d(TAG, "surfaceCreated called");
		// Set before resume(), whose guard needs it.
		mSurfaceExist = true;
		if( mMediaPaused ) {
			resume();
		}
		mMediaPlayer.setDisplay( mHolder );
		GalrovikSDK.updateAdLayout( true );
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (GalrovikSDK.sLogging) Log.d(TAG, "surfaceDestroyed called");
		if ( !mMediaPaused ) {
			suspend();
		}
		mSurfaceExist = false;
	}

	public void suspend() {
		try {
			// If pause throws, the flag stays false and the next suspend tries again.
			if( !mMediaPaused ) {
				mMediaPlayer.pause();
				mMediaPaused = true;
			}

		} catch (IllegalStateException e) {

		}
	}
}
