/*
 * Connects ad logic in native code to Android playback and overlay UI. The internal* methods
 * create video, image and download requests, keyed by handles from one shared counter, and report
 * progress back through the native post_* and on_* methods. Playing a request stacks up to five
 * full-screen dialogs: a background image layer, the content video, the linear ad video, a
 * foreground image layer, and a control layer with exit, link and time widgets. All shared state
 * is static and locked on the Activity in sContext, so internalConfigure must run before any other
 * internal method. View work is posted to the UI thread, and each posted runnable checks its
 * handle again because state can change before it runs.
 */
package com.galrovik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class GalrovikSDK {
	/**
	 * Result codes returned by the internal methods: zero and positive values are outcomes the
	 * caller can act on, and negative values are errors.
	 */
	public final static int GALROVIK_RESULT_OK						= 0;
	public final static int GALROVIK_RESULT_NO_EVENT				= 1;
	public final static int GALROVIK_RESULT_NOT_READY				= 2;
	public final static int GALROVIK_RESULT_NOT_INITIALIZED		= -1;
	public final static int GALROVIK_RESULT_INTERNAL_ERROR			= -2;
	public final static int GALROVIK_RESULT_INVALID_PARAM			= -3;
	public final static int GALROVIK_RESULT_ALREADY_INITIALIZED	= -4;
	
	/**
	 * Selectors for the "what" argument of internalQueryInt; any other value returns
	 * GALROVIK_RESULT_INVALID_PARAM.
	 */
	private final static int GALROVIK_QUERY_MEDIA_WIDTH			= 0;
	private final static int GALROVIK_QUERY_MEDIA_HEIGHT			= 1;
	/**
	 * Bit tested in the flags argument of internalPlayVideo; when set, the exit button is shown at
	 * once and the back key triggers on_exit_or_skip.
	 */
	private final static int GALROVIK_PLAY_USE_OS_CONTROLS			= 1;
	

	/**
	 * Values kept in each request's mStatus. The numbers do not follow lifecycle order: PENDING is
	 * 0, FAILED_TO_LOAD is 1, then READY_TO_PLAY, PLAYING and FINISHED.
	 */
	public final static int GALROVIK_STATUS_FAILED_TO_LOAD			= 1;
	public final static int GALROVIK_STATUS_PENDING				= 0;
	public final static int GALROVIK_STATUS_READY_TO_PLAY			= 2;
	public final static int GALROVIK_STATUS_PLAYING				= 3;
	public final static int GALROVIK_STATUS_FINISHED				= 4;
  
	/**
	 * Event codes posted through post_video_event; the third argument carries a time in
	 * milliseconds or, for STARTED and RESUMED, an ORIENTATION_* value.
	 */
	public final static int GALROVIK_EVENT_VIDEO_FAILED			= -1;
	public final static int GALROVIK_EVENT_VIDEO_RECEIVED			= 0;
	public final static int GALROVIK_EVENT_VIDEO_STARTED_PLAYING	= 1;
	public final static int GALROVIK_EVENT_VIDEO_FINISHED_PLAYING	= 2;
	public final static int GALROVIK_EVENT_VIDEO_SKIPPED			= 3;
	public final static int GALROVIK_EVENT_VIDEO_VOLUME_CHANGED	= 4;
	public final static int GALROVIK_EVENT_VIDEO_ORIENTATION_CHANGED	= 5;
	public final static int GALROVIK_EVENT_VIDEO_PAUSED			= 6;
	public final static int GALROVIK_EVENT_VIDEO_RESUMED			= 7;
  
	public final static int GALROVIK_EVENT_AD_REQUEST_FAILED		= -1;
	public final static int GALROVIK_EVENT_AD_RECEIVED				= 0;
	public final static int GALROVIK_EVENT_AD_STARTED_PLAYING		= 1;
	public final static int GALROVIK_EVENT_AD_FINISHED_PLAYING		= 2;
	public final static int GALROVIK_EVENT_AD_SKIPPED				= 3;
  
	/**
	 * Image event codes posted through post_image_event with the image handle.
	 */
	public final static int GALROVIK_EVENT_IMAGE_FAILED			= -1;
	public final static int GALROVIK_EVENT_IMAGE_RECEIVED			= 0;
	public final static int GALROVIK_EVENT_IMAGE_SHOWN				= 1;
	public final static int GALROVIK_EVENT_IMAGE_HIDDEN			= 2;
	
	/**
	 * Placement bit flags; CENTER is H_CENTER | V_CENTER. No code here tests H_CENTER or V_CENTER:
	 * centring is what happens when no TOP, BOTTOM, LEFT or RIGHT bit is set.
	 */
	public final static int GALROVIK_PLACEMENT_H_CENTER			= 0x1;
	public final static int GALROVIK_PLACEMENT_V_CENTER			= 0x2;
	public final static int GALROVIK_PLACEMENT_CENTER				= 0x3;
	public final static int GALROVIK_PLACEMENT_BOTTOM				= 0x4;
	public final static int GALROVIK_PLACEMENT_TOP					= 0x8;
	public final static int GALROVIK_PLACEMENT_LEFT				= 0x10;
	public final static int GALROVIK_PLACEMENT_RIGHT				= 0x20;

	/**
	 * Scaling modes read by updateView: STRETCH fills the target box, FILL covers it and may
	 * overflow, and any other value, FULL included, fits inside it.
	 */
	public final static int GALROVIK_SCALING_FULL					= 0;
	public final static int GALROVIK_SCALING_FILL					= 1;
	public final static int GALROVIK_SCALING_STRETCH				= 2;
	
	/**
	 * Image layer for internalShowImage: a level of 0 draws on the background view sAdView, and
	 * any other value draws on the foreground view sAdView2.
	 */
	public final static int GALROVIK_LEVEL_BEHIND					= 0;
	public final static int GALROVIK_LEVEL_INFRONT					= 1;
	
	/**
	 * Per-request orientation settings applied by InternalVideoRequest.start; PORTRAIT and
	 * LANDSCAPE are also sent as the time argument of STARTED and RESUMED events.
	 */
	private final static int ORIENTATION_AUTOMATIC				= 0;
	private final static int ORIENTATION_PORTRAIT				= 1;
	private final static int ORIENTATION_LANDSCAPE				= 2;
	
	private static final String TAG = "GalrovikSDK";
	/**
	 * Indexes into sLayouts. Each *_FLAG value below is 1 shifted left by the matching index, so
	 * VIDEO_FLAG is 1 << 0 and END_CARD_FLAG is 1 << 5 = 32.
	 */
	private static final int AD_COMPONENT_VIDEO					= 0;
	private static final int AD_COMPONENT_LINEAR				= 1;
	private static final int AD_COMPONENT_EXIT_BUTTON			= 2;
	private static final int AD_COMPONENT_LINK_BUTTON			= 3;
	private static final int AD_COMPONENT_AD_DURATION			= 4;
	private static final int AD_COMPONENT_END_CARD				= 5;
	private static final int AD_COMPONENT_BANNER				= 6;//not used
	private static final int AD_COMPONENT_COUNT					= 7;
	private static final int AD_COMPONENT_VIDEO_FLAG			= 1;
	private static final int AD_COMPONENT_LINEAR_FLAG			= 2;
	private static final int AD_COMPONENT_EXIT_BUTTON_FLAG		= 4;
	private static final int AD_COMPONENT_LINK_BUTTON_FLAG		= 8;
	private static final int AD_COMPONENT_AD_DURATION_FLAG		= 16;
	private static final int AD_COMPONENT_END_CARD_FLAG			= 32;
	private static final int AD_COMPONENT_BANNER_FLAG			= 64;
	
	/**
	 * Host Activity; it is also the lock object for every synchronized block in this class, so it
	 * must be set before any of them runs.
	 */
	private static Activity 				sContext;

	/**
	 * MediaPlayerControl adapter over the content player sMediaPlayer.
	 */
	protected static InternalMediaPlayerControl sMediaPlayerControl = new InternalMediaPlayerControl();
	/**
	 * sMediaPlayer and sVideoView belong to the non-linear video that is playing; the sAd* pair
	 * belongs to the linear ad. internalPlayVideo fills them, and release, completion and stop
	 * clear them.
	 */
	private 	  static MediaPlayer  			sMediaPlayer;
	private 	  static VideoView    			sVideoView;
	private 	  static Dialog       			sVideoDialog;
	private 	  static MediaPlayer  			sAdMediaPlayer;
	private 	  static VideoView    			sAdVideoView;
	private 	  static Dialog       			sAdVideoDialog;
	/**
	 * sAdView draws images in the background dialog, sAdView2 in the foreground dialog, and
	 * sTouchView is the clickable base of the media control dialog.
	 */
	private 	  static MediaBackgroundView 	sAdView;
	private 	  static MediaBackgroundView 	sAdView2;
	private 	  static MediaBackgroundView	sTouchView;
	private 	  static Dialog       			sAdBackgroundDialog;
	private 	  static Dialog       			sAdForegroundDialog;
	private 	  static Dialog					sMediaControlDialog;
	private 	  static Button       			sExitButton;
	private 	  static Button       			sLinkButton;
	private 	  static TextView     			sAdTimeText;
	/**
	 * Window boxes copied from the request when playback starts; updateVideoSize fits each video's
	 * aspect ratio inside its box.
	 */
	private 	  static int               		sVideoX, sVideoY, sVideoW, sVideoH;
	private 	  static int               		sAdVideoX, sAdVideoY, sAdVideoW, sAdVideoH;
	private 	  static OrientationEventListener sOrientationListener;
	/**
	 * One layout per AD_COMPONENT_* index, filled with defaults by internalConfigure and changed
	 * through setComponentLayout.
	 */
	private 	  static ComponentLayout 		sLayouts[] = new ComponentLayout[AD_COMPONENT_COUNT];


	/**
	 * Live requests by handle; created in internalConfigure and set to null by internalTerminate.
	 */
	private 	  static HashMap<Integer, InternalVideoRequest> sVideoRequests;
	private 	  static HashMap<Integer, InternalImageRequest> sImageRequests;
	public 	      static boolean					sLogging			= true;
	public 	      static boolean					sShowDebugToast		= true;
	private 	  static boolean					sIsRunning			= false;
	private 	  static String						sLinkButtonText		= "Learn more...";
	/**
	 * The global mask starts at -1, all bits set, so every component is allowed until
	 * internalShowAdComponents clears bits. The current mask starts at 0, so nothing shows until
	 * internalShow* sets a bit. A widget is visible only when both bits are set.
	 */
	private 	  static int						sAdComponentGlobalVisibilityFlags = -1;
	private 	  static int						sAdComponentCurrentVisibilityFlags = 0;
	private 	  static boolean					sVideoFullscreen	= true;
	private 	  static boolean					sAdVideoFullscreen  = true;
	/**
	 * One counter for ad, video, image and download handles, so no two live handles are equal; it
	 * starts at 1, so a handle of 0 means failure.
	 */
	private 	  static int						sRequestCounter		= 1;
	/**
	 * Last degree value from the orientation listener; -1 makes the first known reading count as a
	 * change.
	 */
	private 	  static int                 		sOrientation        = -1;
	/**
	 * Aspect ratios from the last layout pass; updateVideoSize redoes the layout only when one of
	 * them differs or the pass is forced.
	 */
	private 	  static float                   	sVideoAspect        = 0.f;
	private 	  static float                   	sAdVideoAspect      = 0.f;
	private 	  static float                   	sScreenAspect       = 0.f;
	private 	  static float                   	sWindowAspect       = 0.f;
	/**
	 * Display size last passed to on_screen_changed; 0 makes the first updateVideoSize call report
	 * the size.
	 */
	private 	  static int                   		sScreenWidth       = 0;
	private 	  static int                 		sScreenHeight       = 0;
	
	
	static int sCurrentAdHandle = 0;
	/**
	 * Native notifications for lifecycle changes, user taps and display size changes.
	 */
	public static native void on_app_activity_result(int x_arg0, int x_arg1, Intent x_arg2);
	public static native void on_app_start();
	public static native void on_app_stop();
	public static native void on_app_pause();
	public static native void on_app_resume();
	public static native void on_exit_or_skip();
	public static native void on_tap_link();
	public static native void on_tap_ad();
	public static native void on_screen_changed(int x_arg0, int x_arg1);

	
	public GalrovikSDK()
	{
	}
	
	/**
	 * Native entry points. The post_* and on_download_* methods return false when native code does
	 * not accept the result, which is only logged here.
	 */
	public native static boolean init(Activity activity, int gl, boolean logging, boolean showToasts);
	public native static void term();
	public native static boolean play_ad(int callback_arg0);
	public native static int request_ad(String partner_id);
	public native static int get_ad_status(int ad_handle);
	private native static boolean post_video_event(int callback_arg0, int event_arg1, int time_arg2);
	private native static boolean post_image_event(int callback_arg0, int event_arg1);
	private native static boolean post_ad_event(int callback_arg0, int event_arg1);
	private native static boolean parse_vast(int download_handle, byte[] data);
	private native static boolean on_download_complete(int download_handle, byte[] data);
	private native static boolean on_download_failed(int download_handle, String error);
	
	/**
	 * Per-component settings. internalRequestVideo reads placement, fullscreen, width and height,
	 * where a width or height of 0 means the display size. internalSetupAdView reads placement,
	 * and refreshAdComponents reads ignoreComponent.
	 */
	private static class ComponentLayout
	{
		public int 			component;
		public boolean 		defaultValue;
		public boolean 		ignoreComponent;
		public boolean 		fullscreen;
		public int	   		placement;
		public int	   		scaling;
		public int     	   	x;
        public int     	   	y;
        public int     	   	width;
        public int     	   	height;
	}
	
    /**
     * One video source with its own MediaPlayer. Preparation starts when the request is made, and
     * readiness is reported to native code through GALROVIK_EVENT_VIDEO_RECEIVED.
     */
    private static class InternalVideoRequest {
    	public int           mHandle;
    	public String        mURI;
    	public int           mErrorReported;
    	public boolean       mBuffered;
    	public boolean       mReported;
    	public boolean       mPrepared;
    	public int           mStatus;
    	public MediaPlayer   mMP;
    	public boolean       mIsLinearAd;
    	public int           mVideoX, mVideoY, mVideoW, mVideoH;
    	public boolean       mVideoFullscreen;
    	public int           mOrientation;
    	private int          mPreviousOrientation;

        /**
         * Takes the next shared handle and defaults the window box to the full display;
         * internalRequestVideo replaces the box with the component layout right after.
         */
        public InternalVideoRequest(String uri, boolean isLinear) {
        	mMP = new MediaPlayer();
        	mHandle = sRequestCounter++;
        	mURI = uri;
        	mErrorReported = 0;
        	mBuffered = false;
        	mPrepared = false;
        	mReported = false;
        	mStatus = GALROVIK_STATUS_PENDING;
        	mIsLinearAd = isLinear;
        	mVideoX = 0;
        	mVideoY = 0;
        	// Needs sContext, so no request can be built before internalConfigure.
        	mVideoW = sContext.getWindowManager().getDefaultDisplay().getWidth();
        	mVideoH = sContext.getWindowManager().getDefaultDisplay().getHeight();
        	mVideoFullscreen = true;
            mOrientation = ORIENTATION_AUTOMATIC;
            mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        /**
         * Returns false only when setting the data source throws IOException; readiness is
         * reported later from the player callbacks.
         */
        public boolean execute() {
        	if (sLogging) {
        		Log.i(TAG, "InternalVideoRequest.execute");
        	}

	        return prepareVideo();
        }

        /**
         * The player getters turn any exception, such as calls in a state the player rejects, into
         * a default value: 0 for size and position, -1 for duration.
         */
        public int getWidth() {
        	int result = 0;
        	try {
        		result = mMP.getVideoWidth();
        	}
        	catch (Exception e) {
        	}
        	return result;
        }

        public int getHeight() {
        	int result = 0;
        	try {
        		result = mMP.getVideoHeight();
        	}
        	catch (Exception e) {
        	}
        	return result;
        }

        
        public long getDuration() {
        	long result = -1;
        	try {
        		result = mMP.getDuration();
        	}
        	catch (Exception e) {
        	}
        	return result;
        }

        /**
         * Reads the system music stream volume, not a volume on this request's player; any failure
         * gives 0.
         */
        public int getVolume() {
        	int result = 0;
        	try {
    			AudioManager audioManager = (AudioManager) GalrovikSDK.sContext.getSystemService(Context.AUDIO_SERVICE);
        		result = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        	}
        	catch (Exception e) {
        	}
        	return result;
        }

        public long getPosition() {
        	long result = 0;
        	try {
        		result = mMP.getCurrentPosition();
        	}
        	catch (Exception e) {
        	}
        	return result;
        }

        /**
         * Narrows the millisecond time to int for MediaPlayer.seekTo, so values above
         * Integer.MAX_VALUE wrap.
         */
        public void setPosition(long time) {
        	try {
        		mMP.seekTo((int) time);
        	}
        	catch (Exception e) {
        	}
        }

        public boolean isPrepared() {
        	return mBuffered;
        }

        public boolean isBuffered() {
        	return mBuffered;
        }

        /**
         * Installs the four player callbacks, then resets the player, sets its source and starts
         * async preparation. Local sources are ready as soon as onPrepared fires; sources starting
         * with "http", https included, also need buffering to reach 90% and then report 100%.
         */
        public boolean prepareVideo() {
			mStatus = GALROVIK_STATUS_PENDING;

			mMP.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (sLogging) {
						Log.i(TAG, "InternalVideoRequest.prepareVideo.onPrepared");
					}
					boolean report = false;
					synchronized (sContext) {
						mPrepared = true;
						// A non-http source, such as an asset, counts as fully buffered once
						// prepared. Start followed by pause moves the player into its paused
						// state; an IllegalStateException is ignored and the request is marked
						// ready anyway.
						if (!mURI.startsWith("http")) {
							try {
								mp.start();
								mp.pause();
							}
							catch (IllegalStateException e) {
							}
							mBuffered = true;
							mReported = true;
							mStatus = GALROVIK_STATUS_READY_TO_PLAY;
							if (sLogging) {
								Log.i(TAG, "Video received and ready to play = " + mHandle);
							}
							report = true;
						}
					}
					// The event is posted after the lock is released, so native code handling it
					// can call back into methods that take the same lock.
					if (report) {
						post_video_event(mHandle, GALROVIK_EVENT_VIDEO_RECEIVED, 0);
					}
				}
			});
        	mMP.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					boolean report = false;
					synchronized (sContext) {
						// Worked trace for an http source after onPrepared: an update of 95% takes
						// this branch and sets mBuffered; a later 100% update takes the next
						// branch and reports once. If the first update after preparing is already
						// 100%, it only sets mBuffered here, and reporting waits for another 100%
						// update. Updates before onPrepared do nothing.
						if (percent >= 90 && !mBuffered && mPrepared) {
							try {
								mp.start();
								mp.pause();
							}
							catch (IllegalStateException e) {
							}
							mBuffered = true;
						}
						else if (!mReported && mBuffered && mPrepared && percent == 100) {
							mReported = true;
							mStatus = GALROVIK_STATUS_READY_TO_PLAY;
							if (sLogging) {
								Log.i(TAG, "Video received and ready to play = " + mHandle);
							}
							report = true;
						}
					}
					if (report) {
						post_video_event(mHandle, GALROVIK_EVENT_VIDEO_RECEIVED, 0);
					}
				}
			});
        	// Runs on the player's callback thread, so view teardown is posted to the UI thread.
        	// The event carries the full duration in milliseconds.
        	mMP.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (sLogging) {
						Log.i(TAG, "onCompletion error:" + (mErrorReported != 0 ? "YES" : "NO"));
					}
					sContext.runOnUiThread(new Runnable() {
						boolean report = false;
						int time = 0;
						@Override
						public void run() {
    						synchronized (sContext) {
    							// A linear request tears down the shared ad slot. FINISHED is
    							// reported only when a view was on screen and no error was
    							// recorded, so after an error the status stays FAILED_TO_LOAD.
    							if (mIsLinearAd) {
    								if (sAdMediaPlayer != null) {
    									time = sAdMediaPlayer.getDuration();
    								}
    								if (sAdVideoDialog != null) {
    									sAdVideoDialog.dismiss();
    									sAdVideoDialog = null;
    								}
    								if (sAdVideoView != null) {
    									sAdVideoView.onMovieFinished();
    									((ViewGroup) sAdVideoView.getParent()).removeView(sAdVideoView);
    									sAdVideoView = null;
	    								if (mErrorReported == 0) {
	    									mStatus = GALROVIK_STATUS_FINISHED;
	    			    					if (sLogging) {
	    			    						Log.i(TAG, "Video finished playing = " + mHandle);
	    			    					}
	    		    						report = true;
	    								}
    								}
    							}
    							else {
    								if (sMediaPlayer != null) {
    									time = sMediaPlayer.getDuration();
    								}
    								if (sVideoDialog != null) {
    									sVideoDialog.dismiss();
    									sVideoDialog = null;
    								}
    								if (sVideoView != null) {
    									sVideoView.onMovieFinished();
    									((ViewGroup) sVideoView.getParent()).removeView(sVideoView);
    									sVideoView = null;
	    								if (mErrorReported == 0) {
	    									mStatus = GALROVIK_STATUS_FINISHED;
	    			    					if (sLogging) {
	    			    						Log.i(TAG, "Video finished playing = " + mHandle);
	    			    					}
	    		    						report = true;
	    								}
    								}
    							}
    						}
    						if (report) {
    							post_video_event(mHandle, GALROVIK_EVENT_VIDEO_FINISHED_PLAYING, time);
    						}
						}
					});
				}
			});
        	// Records the failure and posts VIDEO_FAILED. Returning false lets MediaPlayer also
        	// invoke the completion listener, which then removes the views but posts no FINISHED
        	// event because mErrorReported is set.
        	mMP.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					synchronized (sContext) {
						if (sLogging) {
							Log.i(TAG, "onError: '" + arg1 + "'");
						}
						mErrorReported = GALROVIK_RESULT_INTERNAL_ERROR;
						mStatus = GALROVIK_STATUS_FAILED_TO_LOAD;
						showDebugToast("Video failed to play = " + mHandle);
					}
					post_video_event(mHandle, GALROVIK_EVENT_VIDEO_FAILED, 0);
					return false;
				}
			});
        	try {
        		synchronized (sContext) {
        			if (mMP != null) {
        				mMP.reset();
        				if (mURI.startsWith("content://")) {
        					// skip "content://" + package name + "/" to get the asset path
        					String path = mURI.substring(sContext.getPackageName().length() + 11);
        					Log.e("GalrovikSDK", "Asset uri: " + path);
        					AssetFileDescriptor fd = sContext.getAssets().openFd(path);
        					mMP.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        					fd.close();
        				}
        				else {
        					mMP.setDataSource(mURI);
        				}
        				// Preparation finishes later on a callback, so true here only means the
        				// request started.
        				mMP.prepareAsync();
        			}
				}
			}
			catch (IOException e) {
		    	if (sLogging) {
		    		Log.e(TAG, "IOException " + e);
		    	}
				return false;
			}
			return true;
        }

    	/**
    	 * Frees the player and clears any static slot that still points to it, so later code does
    	 * not call into a released player. If start() forced an orientation, the previous one is
    	 * restored on the UI thread.
    	 */
    	public void release() {
        	synchronized (sContext) {
        		if (mMP != null) {
        			if (sMediaPlayer == mMP) {
	        			sMediaPlayer = null;
	        			sVideoView = null;
        			}
        			if (sAdMediaPlayer == mMP) {
	        			sAdMediaPlayer = null;
	        			sAdVideoView = null;
        			}
        			mMP.reset();
        			mMP.release();
        			mMP = null;
        		}

    			if (mOrientation != ORIENTATION_AUTOMATIC) {
					sContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    sContext.setRequestedOrientation(mPreviousOrientation);
						}
					});
    			}
			}
    	}

    	/**
    	 * Saves the Activity's requested orientation for release() to restore, then forces
    	 * portrait or landscape on the UI thread; ORIENTATION_AUTOMATIC leaves the orientation as
    	 * it is.
    	 */
    	public void start() {
        	synchronized (sContext) {
    			if (mOrientation != ORIENTATION_AUTOMATIC) {
                    mPreviousOrientation = sContext.getRequestedOrientation();
					sContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
		                    switch (mOrientation)
		                    {
		                        case ORIENTATION_PORTRAIT:
		                            sContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		                            break;
		                        case ORIENTATION_LANDSCAPE:
		                            sContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		                            break;
		                    }
						}
					});
    			}
			}
    	}
    }

    /**
     * One image fetched with DownloadTask and decoded into a Bitmap; success and failure are
     * reported through post_image_event.
     */
    private static class InternalImageRequest implements
    		DownloadTask.OnDownloadCompleted {
    	public int    mHandle;
    	public String mURI;
    	public int    mErrorReported;
    	public int    mStatus;
    	public Bitmap mBitmap;
    	
        public InternalImageRequest(String uri) {
        	mHandle = sRequestCounter++;
        	mURI = uri;
        	mErrorReported = 0;
        	mStatus = GALROVIK_STATUS_PENDING;
        }

        public boolean execute() {
        	if (sLogging) {
        		Log.i(TAG, "InternalImageRequest.execute");
        	}

    		// 0x2000000 (33,554,432) goes in the same constructor slot that
    		// InternalDownloadRequest fills with its mMaxSize. Because execute always returns
    		// true, internalRequestImage keeps every image request.
    		DownloadTask task = new DownloadTask(sContext, this, 0x2000000);
    	    task.execute(mURI);
        	
        	return true;
        }

        public boolean isReady() {
        	return mBitmap != null;
        }

		/**
		 * Decodes the whole byte array; from API 11 on the bitmap is requested as mutable. Status
		 * and the RECEIVED event are set whether or not decodeByteArray returns a bitmap, and
		 * internalShowImage answers NOT_READY while mBitmap is null.
		 */
		@Override
		public void onDownloadCompleted(DownloadTask caller, byte[] data) {
	    	if (sLogging) {
	    		Log.i(TAG, "InternalImageRequest.onDownloadCompleted : " + data.length);
	    	}
        	try {
        	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            		BitmapFactory.Options options = new BitmapFactory.Options();
            		options.inMutable = true;
        	    	mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        	    }
        	    else {
        	    	mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length); 
        	    }
	        	mStatus = GALROVIK_STATUS_READY_TO_PLAY;
	        	post_image_event(mHandle, GALROVIK_EVENT_IMAGE_RECEIVED);
        	}
        	catch (Exception e) {
        		if (sLogging) {
        			Log.e(TAG, "Exception " + e);
        		}
        		// A decode exception is reported through the same failure path as a failed
        		// download.
        		onDownloadFailed(caller, e.toString());
        	}
		}

		@Override
		public void onDownloadFailed(DownloadTask caller, String error) {
	    	if (sLogging) {
	    		Log.i(TAG, "InternalImageRequest.onDownloadFailed : " + error);
	    	}
			mErrorReported = GALROVIK_RESULT_INTERNAL_ERROR;
			mStatus = GALROVIK_STATUS_FAILED_TO_LOAD;
			showDebugToast("Image request failed to download");
        	post_image_event(mHandle, GALROVIK_EVENT_IMAGE_FAILED);
		}
    }

    /**
     * Raw download whose bytes or error go to native code by handle. It is not stored in any map,
     * so no other method here can look it up.
     */
    private static class InternalDownloadRequest implements
	DownloadTask.OnDownloadCompleted {
    	public int    mHandle;
    	public String mURI;
    	public int    mMaxSize;
	
	    public InternalDownloadRequest(String uri, int maxSize) {
	    	mHandle = sRequestCounter++;
	    	mURI = uri;
	    	mMaxSize = maxSize;
	    }
	
	    public boolean execute() {
	    	if (sLogging) {
	    		Log.i(TAG, "InternalDownloadRequest.execute");
	    	}
	
			DownloadTask task = new DownloadTask(sContext, this, mMaxSize);
		    task.execute(mURI);
	    	
	    	return true;
	    }

		@Override
		public void onDownloadCompleted(DownloadTask caller, byte[] data) {
	    	if (sLogging) {
	    		Log.i(TAG, "InternalDownloadRequest.onDownloadCompleted : " + data.length);
	    	}
	
	    	if (!on_download_complete(mHandle, data)) {
		    	if (sLogging) {
		    		Log.w(TAG, "Failed to handle download result");
		    	}
	    	}
		}

		@Override
		public void onDownloadFailed(DownloadTask caller, String error) {
	    	if (sLogging) {
	    		Log.i(TAG, "InternalDownloadRequest.onDownloadFailed : " + error);
	    	}
	
	    	if (!on_download_failed(mHandle, error)) {
		    	if (sLogging) {
		    		Log.w(TAG, "Failed to handle download error result");
		    	}
	    	}
		}
    }

    /**
     * Must run before any other internal method: it sets the lock object, rebuilds layouts and
     * request maps, and starts an orientation listener. Calling it again replaces all of these and
     * drops the earlier requests.
     */
    protected static boolean internalConfigure(Activity ctx, boolean debugLogging, boolean showDebugToast) {

    	sShowDebugToast = showDebugToast;
    	sLogging = debugLogging;

    	if (sLogging) {
			Log.i(TAG, "internalConfigure");
        }

    	if (sContext != null) {
			Log.w(TAG, "internalConfigure - new context?!");
    	}
    	sContext = ctx;
    	for (int i = 0; i < AD_COMPONENT_COUNT; ++i) {
    		sLayouts[i] = new ComponentLayout();
    		sLayouts[i].component = i;
    	}
    	sVideoRequests = new HashMap<Integer, InternalVideoRequest>();
    	sImageRequests = new HashMap<Integer, InternalImageRequest>();
        sOrientation = -1;
    	sOrientationListener = new OrientationEventListener(sContext, SensorManager.SENSOR_DELAY_UI)
    	{
 			@Override
			public void onOrientationChanged(int orientation) {
 				// The listener reports degrees, so any change in the reading calls
 				// updateAdLayout(false); that pass does work only if the display size also
 				// changed.
 				if (sOrientation != orientation) {
 					updateAdLayout(false);
 					sOrientation = orientation;
 				}
			}
    	};
    	sOrientationListener.enable();
    	
    	// Reports the display size without updating sScreenWidth or sScreenHeight, so the first
    	// updateVideoSize call reports it again and returns true.
    	on_screen_changed(sContext.getWindowManager().getDefaultDisplay().getWidth(), sContext.getWindowManager().getDefaultDisplay().getHeight());
    	
    	return true;
    }

    
    /**
     * Only logs; resuming playback is left to internalOnResume.
     */
    protected static boolean internalOnStart() {

        if (sLogging) {
        	Log.i(TAG, "internalOnStart");
        }

    	return true;
    }
    
    /**
     * Same work as internalOnPause: suspends both video views and the orientation listener.
     * sIsRunning makes a second call a no-op, and internalPlayVideo refuses to start while it is
     * false.
     */
    protected static boolean internalOnStop() {

        if (sLogging) {
        	Log.i(TAG, "internalOnStop");
        }

    	synchronized (sContext) {
        	if (sIsRunning) {
        		sIsRunning = false;
	        	if (sAdVideoView != null) {
	        		sAdVideoView.suspend();
	        	}
	        	if (sVideoView != null) {
	        		sVideoView.suspend();
	        	}
	        	if (sOrientationListener != null) {
	        		sOrientationListener.disable();
	        	}
        	}
    	}

    	return true;
    }
    
    protected static boolean internalOnPause() {
        if (sLogging) {
        	Log.i(TAG, "internalOnPause");
        }

    	// Needs sContext set; otherwise the synchronized statement throws NullPointerException.
    	synchronized (sContext) {
        	if (sIsRunning) {
        		sIsRunning = false;
	        	if (sAdVideoView != null) {
	        		sAdVideoView.suspend();
	        	}
	        	if (sVideoView != null) {
	        		sVideoView.suspend();
	        	}
	        	if (sOrientationListener != null) {
	        		sOrientationListener.disable();
	        	}
    		}
    	}

    	return true;
    }
    
    /**
     * Resumes the views and the listener and sets sIsRunning, which internalPlayVideo requires. No
     * code in this class sets sIsRunning to true except this method.
     */
    protected static boolean internalOnResume() {
        if (sLogging) {
        	Log.i(TAG, "internalOnResume");
        }

    	synchronized (sContext) {
        	if (!sIsRunning) {
	        	if (sVideoView != null) {
	        		sVideoView.resume();
	        	}
	        	if (sAdVideoView != null) {
	        		sAdVideoView.resume();
	        	}
	        	if (sOrientationListener != null) {
	        		sOrientationListener.enable();
	        	}
	        	sIsRunning = true;
    		}
    	}

    	return true;
    }
    
    /**
     * Resets static fields to their initial values, disables the orientation listener, releases each
     * request's player and drops references; dialogs are not dismissed here. The lock is taken on
     * the Activity before sContext is set to null, so the block still exits on the same monitor.
     */
    protected static void internalTerminate() {
    	synchronized (sContext) {
            sLogging = true;
            sShowDebugToast = true;
            sIsRunning = false;
        	sMediaPlayer = null;
        	sAdVideoView = null;
        	sVideoView = null;
        	sAdView = null;
        	sAdView2 = null;
        	sTouchView = null;
        	sAdBackgroundDialog = null;
        	sVideoDialog = null;
        	sAdVideoDialog = null;
        	sAdForegroundDialog = null;
        	sMediaControlDialog = null;
        	sExitButton = null;
        	sLinkButton = null;
        	sAdTimeText = null;
        	sRequestCounter = 1;
        	if (sOrientationListener != null) {
        		sOrientationListener.disable();
        	}
        	sOrientationListener = null;
        	sOrientation = -1;
        	sVideoAspect = 0.f;
        	sAdVideoAspect = 0.f;
        	sScreenAspect = 0.f;
        	sWindowAspect = 0.f;
        	sScreenWidth = 0;
        	sScreenHeight = 0;
	    	for (InternalVideoRequest request : sVideoRequests.values()) {
	    		if (request.mMP != null) {
	    			request.mMP.release();
	    		}
	    	}
	    	sVideoRequests = null;
	    	sImageRequests = null;
	    	sContext = null;
    	}
    }
    
    private static String getPackageName() {
    	return sContext.getPackageName();
    }
    
    /**
     * Only takes a handle from the shared counter and shows a debug toast; with no context it
     * returns 0 and takes no handle.
     */
    protected static int internalRequestAd() {
    	int result = 0;
    	if (sContext != null) {
    		synchronized (sContext) {
    			result = sRequestCounter++;
    			if (sLogging) {
    				Log.i(TAG, "internalRequestAd: '" + result + "'");
    			}
    			showDebugToast("Ad requested = " + result);
    		}
    	}
    	return result;
    }
    
    /**
     * Out-of-range component indexes are ignored. Settings are read when the component is built:
     * video layouts in internalRequestVideo, and button and time-text gravity in
     * internalSetupAdView.
     */
    public static void setComponentLayout(int component, boolean defaultValue, boolean ignoreComponent, boolean fullscreen,
    		int placement, int scaling, int x, int y, int width, int height) {
    	if (component >= 0 && component < AD_COMPONENT_COUNT) {
    		sLayouts[component].defaultValue = defaultValue;
    		sLayouts[component].ignoreComponent = ignoreComponent;
    		sLayouts[component].fullscreen = fullscreen;
    		sLayouts[component].placement = placement;
    		sLayouts[component].scaling = scaling;
    		sLayouts[component].x = x;
    		sLayouts[component].y = y;
    		sLayouts[component].width = width;
    		sLayouts[component].height = height;
    	}
    }
    
    /**
     * Stores the handle in sCurrentAdHandle.
     */
    protected static void internalSetCurrentAd(int handle) {
    	if (sLogging) {
    		Log.i(TAG, "internalSetCurrentAd: '" + handle + "'");
    	}
    	sCurrentAdHandle = handle;
    }
    
    /**
     * Opens the URI with ACTION_VIEW from the host Activity; startActivity throws
     * ActivityNotFoundException when no app handles the URI.
     */
    protected static boolean internalGoToURI(String uri) {
    	if (sLogging) {
    		Log.i(TAG, "Go to URI: " + uri);
    	}
    	Intent viewUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		sContext.startActivity(viewUrlIntent);
    	return true;
    }
    
    /**
     * Sends a background GET through PostTask and returns true at once; the response is only
     * logged.
     */
    protected static boolean internalPostURI(String uri) {
    	if (sLogging) {
    		Log.i(TAG, "Post URI: " + uri);
    	}
        new PostTask().execute(uri);
    	return true;
    }
    
    /**
     * Returns the new handle, or 0 if execute fails; the handle is taken from the counter either
     * way.
     */
    protected static int internalRequestDownload(String uri, int maxSize) {
    	if (sLogging) {
    		Log.i(TAG, "internalRequestDownload: '" + uri + "'");
    	}

        synchronized (sContext) {
	    	InternalDownloadRequest request = new InternalDownloadRequest(uri, maxSize);
	    	int result = request.mHandle;
	
	        if (!request.execute()) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalRequestDownload - Failed to set up new request");
	        	}
	        	result = 0;
	        }
	        return result;
		}
    }
    
    /**
     * Registers the request by handle only after execute succeeds; the download result arrives
     * later through the request's callbacks.
     */
    protected static int internalRequestImage(String uri) {
    	if (sLogging) {
    		Log.i(TAG, "internalRequestImage: '" + uri + "'");
    	}

        synchronized (sContext) {
	    	InternalImageRequest request = new InternalImageRequest(uri);
	    	int result = 0;
	
	        if (!request.execute()) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalRequestImage - Failed to set up new request");
	        	}
	        }
	        else {
	    		sImageRequests.put(request.mHandle, request);
	        	if (sLogging) {
	        		Log.i(TAG, "Requested image, handle = " + request.mHandle);
	        	}
	        	result = request.mHandle;
	        }
	        return result;
		}
    }
    
    /**
     * Builds the player, places its window box from the linear or video component layout, and
     * starts preparing. Worked example: a 1280x720 display with a layout width of 640, height 0
     * and placement 0 gives a 640x720 box at x = 640 - 320 = 320, y = 360 - 360 = 0. RIGHT would
     * give x = 1280 - 640 = 640.
     */
    protected static int internalRequestVideo(String uri, boolean isLinear) {
    	if (sLogging) {
    		Log.i(TAG, "internalRequestVideo: '" + uri + "'");
    	}

        synchronized (sContext) {
	    	InternalVideoRequest request = new InternalVideoRequest(uri, isLinear);
	    	int result = 0;
	    	ComponentLayout layout = isLinear ? sLayouts[AD_COMPONENT_LINEAR] : sLayouts[AD_COMPONENT_VIDEO];
			int screenW = sContext.getWindowManager().getDefaultDisplay().getWidth();
			int screenH = sContext.getWindowManager().getDefaultDisplay().getHeight();
			int width = layout.width == 0 ? screenW : layout.width;
			int height = layout.height == 0 ? screenH : layout.height;
			int videoX, videoY;
			
			// TOP is checked before BOTTOM and LEFT before RIGHT, so TOP wins when both vertical
			// bits are set.
			if ((layout.placement & GALROVIK_PLACEMENT_TOP) != 0) {
				videoY = 0;
			}
			else if ((layout.placement & GALROVIK_PLACEMENT_BOTTOM) != 0) {
				videoY = screenH - height;
			}
			else {
				videoY = screenH/2 - height/2;
			}
			if ((layout.placement & GALROVIK_PLACEMENT_LEFT) != 0) {
				videoX = 0;
			}
			else if ((layout.placement & GALROVIK_PLACEMENT_RIGHT) != 0) {
				videoX = screenW - width;
			}
			else {
				videoX = screenW/2 - width/2;
			}
        	request.mVideoX = videoX;
        	request.mVideoY = videoY;
        	request.mVideoFullscreen = layout.fullscreen;
        	request.mVideoW = width;
        	request.mVideoH = height;
	
	        // On failure the request releases its player and 0 is returned; the counter value is
	        // still used up.
	        if (!request.execute()) {
	        	request.release();
	        	if (sLogging) {
	        		Log.w(TAG, "internalRequestVideo - Failed to set up new request");
	        	}
	        }
	        else {
	    		sVideoRequests.put(request.mHandle, request);
	        	if (sLogging) {
	        		Log.i(TAG, "Requested video, handle = " + request.mHandle);
	        	}
	        	result = request.mHandle;
	        }
	        return result;
		}
    }

    /**
     * Stores the ORIENTATION_* value only; it takes effect when internalPlayVideo calls
     * request.start(). Unknown handles are ignored.
     */
    protected static void internalSetOrientation(int videoHandle, int orientation) {
        synchronized (sContext) {
    		InternalVideoRequest request = sVideoRequests.get(videoHandle);
    		if (request != null) {
    			request.mOrientation = orientation;
    		}
        }
    }
    
    /**
     * Creates, if missing, the background, foreground and media control dialogs with their views.
     * Each is kept until a release path sets it to null, and internalPlayVideo clears the
     * foreground and control dialogs first so they are rebuilt with current settings.
     */
    protected static void internalSetupAdView() {
    	if (sLogging) {
    		Log.i(TAG, "Setting up views for ad");
    	}
    	
		if (sAdBackgroundDialog == null)
       	{
        	if (sLogging) {
        		Log.i(TAG, "Creating background layer");
        	}
       		sAdBackgroundDialog = new Dialog(sContext,
        			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       		sAdBackgroundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       		sAdBackgroundDialog.setCancelable(false);
       		sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);

    		Window window = sAdBackgroundDialog.getWindow();
    		WindowManager.LayoutParams params = window.getAttributes();
       		// No dimming, and FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows
       		// behind it.
       		params.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
       		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
     		window.setAttributes(params);

     		sAdView = new MediaBackgroundView(sContext);
       		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				Gravity.CENTER);
       		sAdBackgroundDialog.addContentView(sAdView, adParams);
       		sAdView.clearAnimation();
       		sAdBackgroundDialog.getWindow().setWindowAnimations(0);
       		// A null image with handle 0 is the empty state; updateView skips views whose mHandle
       		// is 0.
       		sAdView.updateImage(null, GALROVIK_PLACEMENT_CENTER, GALROVIK_SCALING_STRETCH, 0, 0, 0, 0, 0);
        }

		if (sAdForegroundDialog == null)
       	{
        	if (sLogging) {
        		Log.i(TAG, "Creating foreground layer");
        	}
       		sAdForegroundDialog = new Dialog(sContext,
        			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       		sAdForegroundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       		sAdForegroundDialog.setCancelable(false);
       		
    		Window window = sAdForegroundDialog.getWindow();
    		WindowManager.LayoutParams params = window.getAttributes();
       		params.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
       		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
     		window.setAttributes(params);

     		sAdView2 = new MediaBackgroundView(sContext);
       		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				Gravity.CENTER);
       		sAdView2.clearAnimation();
       		sAdForegroundDialog.addContentView(sAdView2, adParams);
       		sAdView2.clearAnimation();
       		sAdForegroundDialog.getWindow().setWindowAnimations(0);
       		sAdView2.updateImage(null, GALROVIK_PLACEMENT_CENTER, GALROVIK_SCALING_STRETCH, 0, 0, 0, 0, 0);
        }

		if (sMediaControlDialog == null)
       	{
        	if (sLogging) {
        		Log.i(TAG, "Creating media controls layer");
        	}
       		sMediaControlDialog = new Dialog(sContext,
        			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
       		sMediaControlDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       		sMediaControlDialog.setCancelable(false);
       		// A null background over the translucent theme makes the control layer see-through, so
       		// the layers below stay visible.
       		sMediaControlDialog.getWindow().setBackgroundDrawable(null);
       		
    		Window window = sMediaControlDialog.getWindow();
    		WindowManager.LayoutParams params = window.getAttributes();
       		params.gravity = Gravity.CENTER;
       		params.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
     		window.setAttributes(params);

     		sTouchView = new MediaBackgroundView(sContext);
     		// The clickable base fills the dialog, so a tap on any spot not covered by a button
     		// calls on_tap_ad.
     		sTouchView.setClickable(true);
       		FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				FrameLayout.LayoutParams.MATCH_PARENT,
       				Gravity.CENTER);
       		sTouchView.clearAnimation();
       		sMediaControlDialog.addContentView(sTouchView, adParams);
       		sTouchView.clearAnimation();
       		sMediaControlDialog.getWindow().setWindowAnimations(0);
       		sTouchView.updateImage(null, GALROVIK_PLACEMENT_CENTER, GALROVIK_SCALING_STRETCH, 0, 0, 0, 0, 0);
     		sTouchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	        		if (sLogging) {
	        			Log.i(TAG, "Media control layer clicked");
	        		}
	        		on_tap_ad();
				}
			});

       		sExitButton = new Button(sContext);
       		int screenW = sContext.getWindowManager().getDefaultDisplay().getWidth();
       		int screenH = sContext.getWindowManager().getDefaultDisplay().getHeight();
       		// Button size is one twentieth of the longer display side. Example: 1920x1080 gives sz
       		// = 96, 12-pixel margins, a 96x96 exit button and 384x96 link and time widgets.
       		int sz = screenW > screenH ? screenW / 20 : screenH / 20;
       		int gravity = getGravityFromPlacement(sLayouts[AD_COMPONENT_EXIT_BUTTON].placement);
       		FrameLayout.LayoutParams exitParams = new FrameLayout.LayoutParams(
       				sz,
       				sz,
       				gravity);
       		exitParams.setMargins(sz/8, sz/8, sz/8, sz/8);
       		sMediaControlDialog.addContentView(sExitButton, exitParams);
       		sExitButton.setLayoutParams(exitParams);
       		sExitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	        		if (sLogging) {
	        			Log.i(TAG, "Exit button pressed by user");
	        		}
	        		on_exit_or_skip();
				}
			});
       		// The exit button, link button and time text start invisible; refreshAdComponents or
       		// the OS-controls flag of internalPlayVideo shows them.
       		sExitButton.setVisibility(View.INVISIBLE);

       		sLinkButton = new Button(sContext);
       		// 0x80000000 is ARGB black with alpha 0x80, a half-transparent backdrop.
       		sLinkButton.setBackgroundColor(0x80000000);
       		sLinkButton.setTextColor(Color.WHITE);
       		sLinkButton.setPadding(5, 5, 5, 5);
       		// Reads sLinkButtonText, so setLinkText affects only link buttons built after it.
       		sLinkButton.setText(sLinkButtonText);
       		gravity = getGravityFromPlacement(sLayouts[AD_COMPONENT_LINK_BUTTON].placement);
       		FrameLayout.LayoutParams linkParams = new FrameLayout.LayoutParams(
       				4 * sz,
       				sz,
       				gravity);
       		linkParams.setMargins(sz/8, sz/8, sz/8, sz/8);
       		sMediaControlDialog.addContentView(sLinkButton, linkParams);
       		sLinkButton.setLayoutParams(linkParams);
       		sLinkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
	        		if (sLogging) {
	        			Log.i(TAG, "Link button pressed by user");
	        		}
	        		on_tap_link();
				}
			});
       		sLinkButton.setVisibility(View.INVISIBLE);

       		sAdTimeText = new TextView(sContext);
       		sAdTimeText.setTextColor(Color.WHITE);
       		sAdTimeText.setPadding(5, 5, 5, 5);
       		sAdTimeText.setText("");
       		gravity = getGravityFromPlacement(sLayouts[AD_COMPONENT_AD_DURATION].placement);
       		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
       				4 * sz,
       				sz,
       				gravity);
       		textParams.setMargins(sz/8, sz/8, sz/8, sz/8);
       		sMediaControlDialog.addContentView(sAdTimeText, textParams);
       		sAdTimeText.setLayoutParams(textParams);
       		sAdTimeText.setVisibility(View.INVISIBLE);
        }
    }
    
    protected static void setLinkText(String text) {
    	if (sLogging) {
    		Log.i(TAG, "setLinkText: '" + text + "'");
    	}
    	sLinkButtonText = text;
    }
    
    /**
     * Sets or clears the link bit in the current mask; refreshAdComponents is posted only when the
     * mask actually changed.
     */
    protected static boolean internalShowLink(boolean show) {
    	int oldFlags = sAdComponentCurrentVisibilityFlags;
    	if (show) {
    		sAdComponentCurrentVisibilityFlags |= AD_COMPONENT_LINK_BUTTON_FLAG;
    	}
    	else {
    		sAdComponentCurrentVisibilityFlags &= ~AD_COMPONENT_LINK_BUTTON_FLAG;
    	}
    	if (oldFlags != sAdComponentCurrentVisibilityFlags) {
    		refreshAdComponents();
    	}
    	return true;
    }
    
    /**
     * The mask changes on the caller's thread, and the text is set on the UI thread. Example: 75.5
     * s gives minutes 1 and seconds 15, so "Ad : (1.15)", or "Ad 1/3 : (1.15)" for index 0 of 3;
     * 65 s pads to "1.05". A negative time shows "Ad 1/3", or nothing when count is 1 or less.
     */
    protected static boolean internalShowAdTime(final boolean show_var, final float timeInSec_var, final int index_var, final int count_var) {
    	final int oldFlags = sAdComponentCurrentVisibilityFlags;
    	if (show_var) {
    		sAdComponentCurrentVisibilityFlags |= AD_COMPONENT_AD_DURATION_FLAG;
    	}
    	else {
    		sAdComponentCurrentVisibilityFlags &= ~AD_COMPONENT_AD_DURATION_FLAG;
    	}
        // With no context it returns false, but the mask bit has already changed and a later
        // refresh will use it.
        if (sContext == null) {
        	return false;
        }

        sContext.runOnUiThread(new Runnable() {
            public void run() {
                if (sContext != null) {
                    synchronized (sContext) {
                		if (sAdTimeText != null && show_var) {
                    		final int minutes = (int) (timeInSec_var / 60);
                    		final int seconds = (int) (timeInSec_var - (minutes*60));

                    		if (timeInSec_var < 0 && count_var > 1) {
	                			sAdTimeText.setText("Ad "+(index_var+1)+"/"+count_var);
                    		}
                    		else if (timeInSec_var < 0) {
	                			sAdTimeText.setText("");
                    		}
                    		else {
                    			if (count_var > 1) {
		                			sAdTimeText.setText("Ad "+(index_var+1)+"/"+count_var+
		                					" : (" + minutes + "." +
		                					(seconds < 10 ? "0" : "") + seconds + ")");
                    			}
                    			else {
	                    			sAdTimeText.setText("Ad" +
	                    					" : (" + minutes + "." +
	                    					(seconds < 10 ? "0" : "") + seconds + ")");
                    			}
                    		}
                		}
                		// oldFlags was captured before posting, so the refresh runs only if this
                		// call changed the mask.
                		if (oldFlags != sAdComponentCurrentVisibilityFlags) {
                		    refreshAdComponents();
                		}
                    }
                }
            }
        });
    	return true;
    }
    
    /**
     * Same as internalShowLink, for the exit button bit.
     */
    protected static boolean internalShowExitButton(boolean show) {
    	int oldFlags = sAdComponentCurrentVisibilityFlags;
    	if (show) {
    		sAdComponentCurrentVisibilityFlags |= AD_COMPONENT_EXIT_BUTTON_FLAG;
    	}
    	else {
    		sAdComponentCurrentVisibilityFlags &= ~AD_COMPONENT_EXIT_BUTTON_FLAG;
    	}
    	if (oldFlags != sAdComponentCurrentVisibilityFlags) {
    		refreshAdComponents();
    	}
    	return true;
    }
    
    /**
     * Changes the global mask, which limits every component no matter what the per-ad current mask
     * says.
     */
    protected static boolean internalShowAdComponents(int mask, boolean show) {
    	int oldFlags = sAdComponentGlobalVisibilityFlags;
    	if (show) {
    		sAdComponentGlobalVisibilityFlags |= mask;
    	}
    	else {
    		sAdComponentGlobalVisibilityFlags &= ~mask;
    	}
       	if (oldFlags != sAdComponentGlobalVisibilityFlags) {
    		refreshAdComponents();
        }
    	return true;
    }
    
    /**
     * Posts the visibility pass to the UI thread. A widget becomes visible only when its bit is
     * set in both masks and its layout does not ignore the component; otherwise it is made
     * invisible. Null widgets are skipped.
     */
    protected static void refreshAdComponents() {
        if (sContext != null) {
            sContext.runOnUiThread(new Runnable() {
                public void run() {
                    if (sContext != null) {
                        synchronized (sContext) {
                			if ((sAdComponentGlobalVisibilityFlags & AD_COMPONENT_EXIT_BUTTON_FLAG) != 0 &&
                					(sAdComponentCurrentVisibilityFlags & AD_COMPONENT_EXIT_BUTTON_FLAG) != 0 && !sLayouts[AD_COMPONENT_EXIT_BUTTON].ignoreComponent) {
                				if (sExitButton != null && sExitButton.getVisibility() != View.VISIBLE) {
                					sExitButton.setVisibility(View.VISIBLE);
                				}
                			}
                			else {
                				if (sExitButton != null && sExitButton.getVisibility() != View.INVISIBLE) {
                					sExitButton.setVisibility(View.INVISIBLE);
                				}
                			}
                			if ((sAdComponentGlobalVisibilityFlags & AD_COMPONENT_LINK_BUTTON_FLAG) != 0 &&
                					(sAdComponentCurrentVisibilityFlags & AD_COMPONENT_LINK_BUTTON_FLAG) != 0 && !sLayouts[AD_COMPONENT_LINK_BUTTON].ignoreComponent) {
                				if (sLinkButton != null && sLinkButton.getVisibility() != View.VISIBLE) {
                					sLinkButton.setVisibility(View.VISIBLE);
                				}
                			}
                			else {
                				if (sLinkButton != null && sLinkButton.getVisibility() != View.INVISIBLE) {
                					sLinkButton.setVisibility(View.INVISIBLE);
                				}
                			}
                			if ((sAdComponentGlobalVisibilityFlags & AD_COMPONENT_AD_DURATION_FLAG) != 0 &&
                					(sAdComponentCurrentVisibilityFlags & AD_COMPONENT_AD_DURATION_FLAG) != 0 && !sLayouts[AD_COMPONENT_AD_DURATION].ignoreComponent) {
                				if (sAdTimeText != null && sAdTimeText.getVisibility() != View.VISIBLE) {
                					sAdTimeText.setVisibility(View.VISIBLE);
                				}
                			}
                			else {
                				if (sAdTimeText != null && sAdTimeText.getVisibility() != View.INVISIBLE) {
                					sAdTimeText.setVisibility(View.INVISIBLE);
                				}
                			}
	                    }
                    }
                }
            });
        }
    }
    
    /**
     * Maps placement bits to Gravity. BOTTOM is checked before TOP here, the opposite of
     * internalRequestVideo. Example: 0x24 (BOTTOM | RIGHT) gives BOTTOM | RIGHT, and 0 gives
     * CENTER_VERTICAL | CENTER_HORIZONTAL.
     */
    private static int getGravityFromPlacement(int placement)
    {
    	int gravity = 0;
		if ((placement & GALROVIK_PLACEMENT_BOTTOM) != 0) {
			gravity = Gravity.BOTTOM;
		}
		else if ((placement & GALROVIK_PLACEMENT_TOP) != 0) {
			gravity = Gravity.TOP;
		}
		else {
			gravity = Gravity.CENTER_VERTICAL;
		}
		if ((placement & GALROVIK_PLACEMENT_LEFT) != 0) {
			gravity |= Gravity.LEFT;
		}
		else if ((placement & GALROVIK_PLACEMENT_RIGHT) != 0) {
			gravity |= Gravity.RIGHT;
		}
		else {
			gravity |= Gravity.CENTER_HORIZONTAL;
		}
		return gravity;
    }

    /**
     * Instance method. The size goes into the upper 32 bits with the lower bits zero, so a width
     * of 1280 returns 1280 << 32 = 5,497,558,138,880. Unknown handles or selectors return -3.
     */
    protected long internalQueryInt(int what, int callback) {
    	long result = GALROVIK_RESULT_INVALID_PARAM;
        if (what == GALROVIK_QUERY_MEDIA_WIDTH) {
        	synchronized (sContext) {
            	InternalVideoRequest request = sVideoRequests.get(callback);
    	    	// Handle 0 is rejected even if present, since the counter starts at 1.
    	    	if (callback != 0 && request != null && request.mHandle == callback) {
    	            result = (((long) request.getWidth() << 32) | 0);
    	    	}
			}
        }
        else if (what == GALROVIK_QUERY_MEDIA_HEIGHT) {
        	synchronized (sContext) {
            	InternalVideoRequest request = sVideoRequests.get(callback);
    	    	if (callback != 0 && request != null && request.mHandle == callback) {
    	            result = (((long) request.getHeight() << 32) | 0);
    	    	}
			}
        }
        return result;
    }
    
    /**
     * An unknown handle reports FAILED_TO_LOAD, so it looks the same as a video that failed to
     * load.
     */
    protected static int internalGetVideoStatus(int callback) {
    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	            return request.mStatus;
	    	}
	    	else {
	    		return GALROVIK_STATUS_FAILED_TO_LOAD;
	    	}
    	}
    }
    
    /**
     * Duration in milliseconds from the player; -1 for an unknown handle or when the player cannot
     * answer.
     */
    protected static long internalGetVideoDuration(int callback) {
    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	            return request.getDuration();
	    	}
	    	else {
	    		return -1;
	    	}
    	}
    }
    
    /**
     * The system music volume, read through the request; 0 for an unknown handle.
     */
    protected static int internalGetVideoVolume(int callback) {
    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	            return request.getVolume();
	    	}
	    	else {
	    		return 0;
	    	}
    	}
    }
    
    protected static long internalGetVideoPosition(int callback) {
    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	            return request.getPosition();
	    	}
	    	else {
	    		return 0;
	    	}
    	}
    }
    
    /**
     * Seeks through the request's own player; unknown handles are ignored.
     */
    protected static void internalSetVideoPosition(int callback, long time) {
    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	    		request.setPosition(time);
	    	}
    	}
    }
    
    /**
     * Unknown image handles report FAILED_TO_LOAD, as for videos.
     */
    protected static int internalGetImageStatus(int callback) {
    	synchronized (sContext) {
        	InternalImageRequest request = sImageRequests.get(callback);
	    	if (callback != 0 && request != null && request.mHandle == callback) {
	            return request.mStatus;
	    	}
	    	else {
	    		return GALROVIK_STATUS_FAILED_TO_LOAD;
	    	}
    	}
    }
    
    /**
     * Two phases. Under the lock on the caller's thread it rejects unknown, unready or paused
     * states. It then posts the real start to the UI thread and returns OK at once;
     * STARTED_PLAYING is posted only once the runnable has started the player.
     */
    protected static int internalPlayVideo(final int callback, final int flags) {
    	synchronized (sContext) {
	    	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (request == null || request.mHandle != callback) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalPlayVideo failed because of invalid handle = " + callback);
	        	}
	        	return GALROVIK_RESULT_INVALID_PARAM;
	    	}
	    	else if (request.mStatus != GALROVIK_STATUS_READY_TO_PLAY) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalPlayVideo failed because video wasn't actually ready to play");
	        	}
	        	return GALROVIK_RESULT_NOT_READY;
	    	}
	    	else if (!sIsRunning) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalPlayVideo failed because application is not in running state");
	        	}
	        	return GALROVIK_RESULT_NOT_READY;
	    	}
    	}
    	
        sContext.runOnUiThread(new Runnable() {
            public void run() {
            	boolean report = false;
            	
            	synchronized (sContext) {
                    // Runs again inside the runnable because the app may have paused, or the
                    // request may have been released, after the first check.
                    if (!sIsRunning) {
                        return;
                    }
                    if (sLogging) {
                    	Log.i(TAG, "internalPlayVideo = " + callback);
                    }
                	InternalVideoRequest request = sVideoRequests.get(callback);
	    	    	if (request != null && request.mHandle == callback) {
		            	if (request.mIsLinearAd) {
		            		sAdMediaPlayer = request.mMP;
	        				sAdVideoX = request.mVideoX;
	        				sAdVideoY = request.mVideoY;
	        				sAdVideoW = request.mVideoW;
	        				sAdVideoH = request.mVideoH;
	        				sAdVideoFullscreen = request.mVideoFullscreen;
		            	}
		            	else {
		                	sMediaPlayer = request.mMP;
	        				sVideoX = request.mVideoX;
	        				sVideoY = request.mVideoY;
	        				sVideoW = request.mVideoW;
	        				sVideoH = request.mVideoH;
	        				sVideoFullscreen = request.mVideoFullscreen;
		            	}
		            	// The control and foreground dialogs are dropped so internalSetupAdView
		            	// builds them again with current layouts and link text; the background
		            	// dialog is reused.
		            	if (sMediaControlDialog != null) {
		        			sMediaControlDialog.dismiss();
		        			sMediaControlDialog = null;
		        			sExitButton = null;
		        			sLinkButton = null;
		        			sAdTimeText = null;
		            	}
		            	if (sAdForegroundDialog != null) {
		            		sAdForegroundDialog.dismiss();
		            		sAdForegroundDialog = null;
		            	}

		            	internalSetupAdView();
		            	
		            	if (request.mIsLinearAd)
		            	{
		            		if (sAdVideoDialog == null)
		            		{
		                    	if (sLogging) {
		                    		Log.i(TAG, "Creating ad video dialog = " + callback);
		                    	}
		            			sAdVideoDialog = new Dialog(sContext,
		                    			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		            			sAdVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            			sAdVideoDialog.setCancelable(false);
		            			sAdVideoDialog.getWindow().setBackgroundDrawable(null);
		            		}

		            		// A new VideoView is created for each play and tied to the player
		            		// taken from the request.
		            		sAdVideoView = new VideoView(sContext, sAdMediaPlayer);
		            		FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
  	           					 FrameLayout.LayoutParams.MATCH_PARENT,
 	           					 FrameLayout.LayoutParams.MATCH_PARENT,
  	           					 Gravity.CENTER);
		            		sAdVideoDialog.addContentView(sAdVideoView, adViewParams);
		            		sAdVideoView.setLayoutParams(adViewParams);
		            		if (sAdVideoFullscreen) {
	                			sAdVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
	                			if (sAdBackgroundDialog != null) {
	                				sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
	                			}
		            		}
		            		else {
	                			sAdVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	                			if (sAdBackgroundDialog != null) {
	                				sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	                			}
		            		}
		            	}
		            	else
		            	{
		            		if (sVideoDialog == null)
		            		{
		                    	if (sLogging) {
		                    		Log.i(TAG, "Creating video dialog = " + callback);
		                    	}
		            			sVideoDialog = new Dialog(sContext,
		                    			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		            			sVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		            			sVideoDialog.setCancelable(false);
		            			sVideoDialog.getWindow().setBackgroundDrawable(null);
		            		}
		            		sVideoView = new VideoView(sContext, sMediaPlayer);
		            		FrameLayout.LayoutParams adViewParams = new FrameLayout.LayoutParams(
 	           					 FrameLayout.LayoutParams.MATCH_PARENT,
 	           					 FrameLayout.LayoutParams.MATCH_PARENT,
 	           					 Gravity.CENTER);
		            		sVideoDialog.addContentView(sVideoView, adViewParams);
		            		sVideoView.setLayoutParams(adViewParams);
		            		if (sVideoFullscreen) {
			            		sVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		            			if (sAdBackgroundDialog != null) {
		            				sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		            			}
		            		}
		            		else {
			            		sVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		            			if (sAdBackgroundDialog != null) {
		            				sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		            			}
		            		}
		            	}

		            	// Applies the request's forced orientation, if any, before the dialogs are
		            	// shown.
		            	request.start();

		            	// Dialogs are shown bottom to top: background, content video, ad video,
		            	// foreground, controls, so the control layer receives touches first. The
		            	// background dialog is not null here because internalSetupAdView has just
		            	// run.
		            	sAdBackgroundDialog.show();
		        		if (sVideoDialog != null) {
		        			sVideoDialog.show();
		        		}
		        		if (sAdVideoDialog != null) {
		        			sAdVideoDialog.show();
		        		}
		            	sAdForegroundDialog.show();
		            	sMediaControlDialog.show();
		            	
		            	if (request.mIsLinearAd) {
			            	sAdMediaPlayer.start();
		            	}
		            	else {
			            	sMediaPlayer.start();
		            	}
		            	if (sVideoView != null) {
		            		sVideoView.onMovieStarted();
		            	}
		            	if (sAdVideoView != null) {
		            		sAdVideoView.onMovieStarted();
		            	}
        				// With OS controls the exit button is shown directly, without the
        				// visibility masks. The key listener sends back-key releases to
        				// on_exit_or_skip and returns true, so every key is consumed while the
        				// controls are up. Without the flag the listener is removed.
        				if ((flags & GALROVIK_PLAY_USE_OS_CONTROLS) != 0) {
    						if (sExitButton != null) {
    							sExitButton.setVisibility(View.VISIBLE);
    						}
   							if (sMediaControlDialog != null) {
   								sMediaControlDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
											on_exit_or_skip();
										}
										return true;
									}
								});
   							}
        				}
        				else {
    						if (sExitButton != null) {
    							sExitButton.setVisibility(View.INVISIBLE);
    						}
   							if (sMediaControlDialog != null) {
   								sMediaControlDialog.setOnKeyListener(null);
   							}
        				}

		            	request.mStatus = GALROVIK_STATUS_PLAYING;
		            	report = true;
		            	
	                	if (sLogging) {
	                		Log.i(TAG, "Video started playing = " + callback);
	                	}
		        	}
                }
	    	   	if (report) {
	            	updateAdLayout(true);

	            	// The layout pass and the event happen outside the lock; the event's time
	            	// argument carries the current orientation.
	            	post_video_event(callback, GALROVIK_EVENT_VIDEO_STARTED_PLAYING, isPortrait() ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE);
				}
            }
        });
        return GALROVIK_RESULT_OK;
    }

    /**
     * Returns whether the handle was known when called. The posted runnable reads the current
     * position, tears down the views and dialogs, and posts SKIPPED with that time. The request is
     * released and removed only if its video view was on screen.
     */
    protected static boolean internalStopVideo(final int callback) {
    	if (sLogging) {
    		Log.i(TAG, "internalStopVideo - Stopping video request " + callback);
    	}
    	boolean result = false;

    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (request != null) {
    			result = true;
	    	}
    	}

		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int time = 0;
	    		boolean report = false;
	        	synchronized (sContext) {
		        	InternalVideoRequest request = sVideoRequests.get(callback);
			    	if (request != null) {
			            if (request.mIsLinearAd) {
	        				if (sAdMediaPlayer != null) {
	        					time = sAdMediaPlayer.getCurrentPosition();
	        				}
			    			if (sAdVideoDialog != null) {
			    				sAdVideoDialog.dismiss();
			    				sAdVideoDialog = null;
			    			}
			    			if (sAdVideoView != null) {
			    				sAdVideoView.onMovieFinished();
			    				((ViewGroup) sAdVideoView.getParent()).removeView(sAdVideoView);
			    				sAdVideoView = null;
		    					request.release();
		    		        	sVideoRequests.remove(callback);

			    				if (request.mErrorReported == 0) {
			    					request.mStatus = GALROVIK_STATUS_FINISHED;
			    					if (sLogging) {
			    						Log.i(TAG, "Video finished (from stop) = " + request.mHandle);
			    					}
			    					report = true;
			    				}
			    			}
			            }
			            else {
	        				if (sMediaPlayer != null) {
	        					time = sMediaPlayer.getCurrentPosition();
	        				}
			    			if (sVideoDialog != null) {
			    				sVideoDialog.dismiss();
			    				sVideoDialog = null;
			    			}
			    			if (sVideoView != null) {
			    				sVideoView.onMovieFinished();
			    				((ViewGroup) sVideoView.getParent()).removeView(sVideoView);
			    				sVideoView = null;
		    					request.release();
		    		        	sVideoRequests.remove(callback);

			    				if (request.mErrorReported == 0) {
			    					request.mStatus = GALROVIK_STATUS_FINISHED;
			    					if (sLogging) {
			    						Log.i(TAG, "Video finished (from stop) = " + request.mHandle);
			    					}
			    					report = true;
			    				}
			    			}
			    			// For a non-linear video the overlay dialogs are dismissed but kept,
			    			// so internalSetupAdView reuses them the next time.
			    			if (sMediaControlDialog != null) {
			    				sMediaControlDialog.dismiss();
			    			}
			    			if (sAdBackgroundDialog != null) {
			    				sAdBackgroundDialog.dismiss();
			    			}
			    			if (sAdForegroundDialog != null) {
			    				sAdForegroundDialog.dismiss();
			    			}
			            }
			    	}
	        	}
    			if (report) {
    				post_video_event(callback, GALROVIK_EVENT_VIDEO_SKIPPED, time);
    			}
			}
		});
		
    	return result;
    }

    /**
     * Returns whether the handle exists. The runnable pauses sMediaPlayer, the non-linear slot,
     * and posts PAUSED only if pause did not throw IllegalStateException.
     */
    protected static boolean internalPauseVideo(final int callback) {
    	if (sLogging) {
    		Log.i(TAG, "internalPauseVideo - Pausing video request " + callback);
    	}
    	boolean result = false;

    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (request != null) {
    			result = true;
	    	}
    	}

        sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
    			boolean report = false;
	        	synchronized (sContext) {
		        	InternalVideoRequest request = sVideoRequests.get(callback);
			    	if (request != null && sMediaPlayer != null) {
			    		report = true;
		    			try {
			    			sMediaPlayer.pause();
		    			}
		    			catch (IllegalStateException e) {
		    				report = false;
		    			}
			    	}
	        	}
    			if (report) {
    				post_video_event(callback, GALROVIK_EVENT_VIDEO_PAUSED, 0);
    			}
			}
		});
    	
    	return result;
    }

    /**
     * Mirrors internalPauseVideo with start, and posts RESUMED with the current orientation as its
     * time argument.
     */
    protected static boolean internalResumeVideo(final int callback) {
    	if (sLogging) {
    		Log.i(TAG, "internalResumeVideo - Resuming video request " + callback);
    	}
    	boolean result = false;

    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (request != null) {
    			result = true;
	    	}
    	}

        sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
    			boolean report = false;
	        	synchronized (sContext) {
		        	InternalVideoRequest request = sVideoRequests.get(callback);
			    	if (request != null && sMediaPlayer != null) {
			    		report = true;
			    		try {
			    			sMediaPlayer.start();
			    		}
		    			catch (IllegalStateException e) {
		    				report = false;
		    			}
			    	}
	        	}
    			if (report) {
    				post_video_event(callback, GALROVIK_EVENT_VIDEO_RESUMED, isPortrait() ? ORIENTATION_PORTRAIT : ORIENTATION_LANDSCAPE);
    			}
			}
		});

    	return result;
    }

    /**
     * Stores the new box on the request and in the matching static slot; the video view is resized
     * on the next updateVideoSize pass. Background colours are updated only while sVideoDialog
     * exists, and only on the dialogs still there when the UI thread runs.
     */
    protected static int internalUpdateVideoWindow(final int callback, int videoX, int videoY, int videoW, int videoH, boolean fullscreen) {
    	if (sLogging) {
    		Log.i(TAG, "Updating video window: " + callback + " " + videoX + "x" + videoY + " " + videoW + "x" + videoH);
    	}
    	int result = GALROVIK_RESULT_INVALID_PARAM;

    	synchronized (sContext) {
        	final InternalVideoRequest req = sVideoRequests.get(callback);
        	if (req == null || req.mHandle != callback) {
	        	if (sLogging) {
	        		Log.w(TAG, "internalUpdateVideoWindow failed because of invalid handle = " + callback);
	        	}
	        	return GALROVIK_RESULT_INVALID_PARAM;
        	}

        	req.mVideoX = videoX;
			req.mVideoY = videoY;
			req.mVideoW = videoW;
			req.mVideoH = videoH;
			req.mVideoFullscreen = fullscreen;
    		if (req.mIsLinearAd) {
    			sAdVideoX = req.mVideoX;
    			sAdVideoY = req.mVideoY;
    			sAdVideoW = req.mVideoW;
    			sAdVideoH = req.mVideoH;
    			sAdVideoFullscreen = req.mVideoFullscreen;
    		}
    		else {
    			sVideoX = req.mVideoX;
    			sVideoY = req.mVideoY;
    			sVideoW = req.mVideoW;
    			sVideoH = req.mVideoH;
    			sVideoFullscreen = req.mVideoFullscreen;
    		}

    		if (sVideoDialog != null) {
	    		sContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
		    			if (req.mVideoFullscreen) {
		    				if (req.mIsLinearAd) {
	                			if (sAdVideoDialog != null) sAdVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		    				}
		    				else {
		    					if (sVideoDialog != null) sVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		    				}
		        			if (sAdBackgroundDialog != null) sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.BLACK);
		    			}
		    			else {
		    				if (req.mIsLinearAd) {
	                			if (sAdVideoDialog != null) sAdVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		    				}
		    				else {
		    					if (sVideoDialog != null) sVideoDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		    				}
		        			if (sAdBackgroundDialog != null) sAdBackgroundDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		    			}
					}
				});
    		}
    		result = GALROVIK_RESULT_OK;
    	}
    	
 		return result;
    }

    /**
     * Checks the handle and bitmap under the lock, then posts the drawing to the UI thread and
     * returns OK. The runnable checks the handle again before drawing on the layer chosen by
     * level, then forces a layout pass and posts SHOWN.
     */
    protected static int internalShowImage(final int callback, final int placement, final int scaling, final int level, final int wx, final int wy, final int ww, final int wh) {
        synchronized (sContext) {
        	InternalImageRequest request = sImageRequests.get(callback);
	    	if (request == null || request.mHandle != callback) {
	        	return GALROVIK_RESULT_INVALID_PARAM;
	    	}
	    	if (request.mBitmap == null) {
	        	return GALROVIK_RESULT_NOT_READY;
	    	}
        }
        sContext.runOnUiThread(new Runnable() {
            public void run() {
            	if (sLogging) {
            		Log.i(TAG, "internalShowImage: '" + callback + "'");
            	}

            	synchronized (sContext) {
            		InternalImageRequest request = sImageRequests.get(callback);
	    	    	if (request != null && request.mHandle == callback) {
	    	    		if (level == GALROVIK_LEVEL_BEHIND) {
	                		sAdView.updateImage(request.mBitmap, placement, scaling, request.mHandle, wx, wy, ww, wh);
	                		sAdView.clearAnimation();
	                		sAdBackgroundDialog.getWindow().setWindowAnimations(0);
	    	    		}
	    	    		else {
	                		sAdView2.updateImage(request.mBitmap, placement, scaling, request.mHandle, wx, wy, ww, wh);
	                		sAdView2.clearAnimation();
	                		sAdForegroundDialog.getWindow().setWindowAnimations(0);
	    	    		}
	    	    	}
            	}
            	
        		updateAdLayout(true);
        		
            	post_image_event(callback, GALROVIK_EVENT_IMAGE_SHOWN);
            }
        });
        return GALROVIK_RESULT_OK;
    }
    
    /**
     * Clears the image from each layer whose view shows this handle, keeping that layer's
     * placement and scaling, and posts HIDDEN once per cleared layer, so twice if both show it. It
     * returns OK whether or not anything was shown.
     */
    protected static int internalHideImage(final int callback) {
        sContext.runOnUiThread(new Runnable() {
            public void run() {
            	int result = 0;
            	synchronized (sContext) {
            		if (sAdView != null &&
            			sAdView.mHandle == callback) {
            			result = sAdView.mHandle;
                		sAdView.updateImage(null, sAdView.mPlacement, sAdView.mScaling, callback, 0, 0, 0, 0);
            		}
            	}
            	if (result != 0) {
                	post_image_event(result, GALROVIK_EVENT_IMAGE_HIDDEN);
            	}
            	result = 0;
            	synchronized (sContext) {
            		if (sAdView2 != null &&
            			sAdView2.mHandle == callback) {
            			result = sAdView2.mHandle;
                		sAdView2.updateImage(null, sAdView2.mPlacement, sAdView2.mScaling, callback, 0, 0, 0, 0);
            		}
            	}
            	if (result != 0) {
                	post_image_event(result, GALROVIK_EVENT_IMAGE_HIDDEN);
            	}
        		updateAdLayout(true);
            }
        });
        return GALROVIK_RESULT_OK;
    }
    
    /**
     * Removes the image request, then tears down every dialog and view on the UI thread, video
     * dialogs included.
     */
    protected static boolean internalReleaseImage(int callback) {
    	if (sLogging) {
    		Log.i(TAG, "internalReleaseImage - Releasing image request " + callback);
    	}
    	boolean result = false;

    	synchronized (sContext) {
	    	InternalImageRequest request = sImageRequests.get(callback);
	    	if (request != null) {
	    		sImageRequests.remove(callback);
    			result = true;
	    	}
    	}
    	
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	        	synchronized (sContext) {
	        		if (sMediaControlDialog != null) {
	        			sMediaControlDialog.dismiss();
	        			sMediaControlDialog = null;
	        			sExitButton = null;
	        			sLinkButton = null;
	        			sAdTimeText = null;
	        		}
	        		if (sVideoDialog != null) {
	        			sVideoDialog.dismiss();
	        			sVideoDialog = null;
	        		}
	        		if (sAdVideoDialog != null) {
	        			sAdVideoDialog.dismiss();
	        			sAdVideoDialog = null;
	        		}
	        		if (sAdBackgroundDialog != null) {
	        			sAdBackgroundDialog.dismiss();
	        			sAdBackgroundDialog = null;
	        		}
	        		if (sAdForegroundDialog != null) {
	        			sAdForegroundDialog.dismiss();
	        			sAdForegroundDialog = null;
	        		}
	            	sAdView = null;
	            	sAdView2 = null;
	            	sTouchView = null;
	        	}
			}
		});
    	return result;
    }
    
    /**
     * The player is released and the request removed under the lock on the caller's thread;
     * dialogs and views are torn down later on the UI thread. Unknown handles return false with no
     * UI work.
     */
    protected static boolean internalReleaseVideo(int callback) {
    	if (sLogging) {
    		Log.i(TAG, "internalReleaseVideo - Releasing video request " + callback);
    	}
    	boolean result = false;

    	synchronized (sContext) {
        	InternalVideoRequest request = sVideoRequests.get(callback);
	    	if (request != null) {
	    		request.release();
		    	sVideoRequests.remove(callback);
    			result = true;
	    	}
	    	else {
	    		return result;
	    	}
        	final boolean isLinearAd = request.mIsLinearAd;
			sContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
		        	synchronized (sContext) {
		        		if (isLinearAd) {
		    				if (sAdVideoDialog != null) {
		    					sAdVideoDialog.dismiss();
		    					sAdVideoDialog = null;
		    				}
							if (sAdVideoView != null) {
								sAdVideoView.onMovieFinished();
								((ViewGroup) sAdVideoView.getParent()).removeView(sAdVideoView);
								sAdVideoView = null;
							}
		        		}
		        		else {
		    				if (sVideoDialog != null) {
		    					sVideoDialog.dismiss();
		    					sVideoDialog = null;
		    				}
							if (sVideoView != null) {
								sVideoView.onMovieFinished();
								((ViewGroup) sVideoView.getParent()).removeView(sVideoView);
								sVideoView = null;
							}
		        		}
		        		if (sMediaControlDialog != null) {
		        			sMediaControlDialog.dismiss();
		        			sMediaControlDialog = null;
		        			sExitButton = null;
		        			sLinkButton = null;
		        			sAdTimeText = null;
		        		}
		        		if (sAdBackgroundDialog != null) {
		        			sAdBackgroundDialog.dismiss();
		        			sAdBackgroundDialog = null;
		        		}
		        		if (sAdForegroundDialog != null) {
		        			sAdForegroundDialog.dismiss();
		        			sAdForegroundDialog = null;
		        		}
		            	sAdView = null;
		            	sAdView2 = null;
		            	sTouchView = null;
		        	}
				}
			});
	    }
    	return result;
    }
    
    /**
     * Compares display height with width, so a square display counts as landscape.
     */
    public static boolean isPortrait()
    {
        return sContext.getWindowManager().getDefaultDisplay().getHeight() >
            sContext.getWindowManager().getDefaultDisplay().getWidth();
    }
    
    /**
     * Reports a display size change to native code, then fits each playing video's aspect inside
     * its window box. Example: a 1920x1080 video (1.78) in a 1280x1024 box (1.25) is wider, so it
     * gets 1280x720; a 1080x1920 video (0.5625) in a 1280x720 box gets 405x720. Returns true only
     * when the display size changed.
     */
    public static boolean updateVideoSize(boolean forced)
    {
    	boolean sizeChanged = false;
        int screenW = sContext.getWindowManager().getDefaultDisplay().getWidth();
        int screenH = sContext.getWindowManager().getDefaultDisplay().getHeight();
     	float screenAspect = (float) screenW / (float) screenH;
        if (screenW != sScreenWidth || screenH != sScreenHeight) {
	        sScreenWidth = screenW;
	        sScreenHeight = screenH;
        	on_screen_changed(screenW, screenH);
        	sizeChanged = true;
        }
        synchronized (sContext) {
        	if (sMediaPlayer != null && sVideoView != null) {
	           float videoAspect = (float) sMediaPlayer.getVideoWidth() / (float) sMediaPlayer.getVideoHeight();
	           int videoW = sVideoW;
	           int videoH = sVideoH;
	           float windowAspect = (float) videoW / (float) videoH;
	
	           // The screen and window aspect caches are shared by both players, so the pass for
	           // one player also updates the values the other compares against.
	           if (forced || videoAspect != sVideoAspect || screenAspect != sScreenAspect || windowAspect != sWindowAspect) {
	        	   if (sLogging) {
		          		Log.i(TAG, "Video orientation or aspect changed");
	        	   }
		            
	               sVideoAspect = videoAspect;
	               sScreenAspect = screenAspect;
	               sWindowAspect = windowAspect;
	               ViewGroup.LayoutParams params = sVideoView.getLayoutParams();
	               if (videoAspect > windowAspect)
	               {
	                   params.width = videoW;
	                   params.height = (int)(videoW / videoAspect);
	               }
	               else
	               {
	                   params.width = (int)(videoH * videoAspect);
	                   params.height = videoH;
	               }
	               sVideoView.setLayoutParams(params);
	           }
        	}
          	if (sAdMediaPlayer != null && sAdVideoView != null) {
	           float videoAspect = (float) sAdMediaPlayer.getVideoWidth() / (float) sAdMediaPlayer.getVideoHeight();
	           int videoW = sAdVideoW;
	           int videoH = sAdVideoH;
	           float windowAspect = (float) videoW / (float) videoH;
	
	           if (forced || videoAspect != sAdVideoAspect || screenAspect != sScreenAspect || windowAspect != sWindowAspect) {
	        	   if (sLogging) {
		          		Log.i(TAG, "Video orientation or aspect changed");
	        	   }
		            
		           sAdVideoAspect = videoAspect;
	               sScreenAspect = screenAspect;
	               sWindowAspect = windowAspect;
	               ViewGroup.LayoutParams params = sAdVideoView.getLayoutParams();
	               if (videoAspect > windowAspect)
	               {
	                   params.width = videoW;
	                   params.height = (int)(videoW / videoAspect);
	               }
	               else
	               {
	                   params.width = (int)(videoH * videoAspect);
	                   params.height = videoH;
	               }
	               sAdVideoView.setLayoutParams(params);
	           }
        	}
        }
        return sizeChanged;
    }
    

	/**
	 * Sizes and aligns an image layer inside its box: the view's mW x mH when both are non-zero,
	 * otherwise the display. Views with no image, or with handle 0, are left alone.
	 */
	private static void updateView(MediaBackgroundView view) 
    {
        int imgW = view.getImageWidth();
        int imgH = view.getImageHeight();

        if (imgW == 0 || imgH == 0 || view.mHandle == 0) //nothing to do as there is no media on screen
        {
            return;
        }

        int screenW = sContext.getWindowManager().getDefaultDisplay().getWidth();
        int screenH = sContext.getWindowManager().getDefaultDisplay().getHeight();
     	float screenAspect = (float) screenW / (float) screenH;
        float imageAspect = (float) imgW / (float) imgH;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast holds because internalSetupAdView adds each image view with
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) params;

        //update scaling and layoutparams
       	int mw_placement = (view.mW!=0 && view.mH!=0) ? view.mW : screenW;
       	int mh_placement = (view.mW!=0 && view.mH!=0) ? view.mH : screenH;

       	if (view.mScaling == GALROVIK_SCALING_STRETCH) //stretch over the whole target area
        {
            params2.width = mw_placement;
            params2.height= mh_placement;
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to stretch (" + params2.width+","+params2.height + ")");
        	}
        }
        else if (view.mScaling == GALROVIK_SCALING_FILL)
        {
            //cover the target area, one side may overflow
            if (imageAspect > screenAspect)
            {
                params2.width = (int) (mh_placement*imageAspect);
                params2.height= mh_placement;
                if (sLogging) {
            		Log.i(TAG, "Setting view layout to fill (" + params2.width+","+params2.height + ")");
            	}
            }
            else
            {
                params2.width = mw_placement;
                params2.height= (int) (mw_placement/imageAspect);
                if (sLogging) {
            		Log.i(TAG, "Setting view layout to fill (" + params2.width+","+params2.height + ")");
            	}
            }
        }
        else //fit inside the target area, one side may leave free space
        {
            if (imageAspect > screenAspect)
            {
                params2.width = mw_placement;
                params2.height= (int) (mw_placement/imageAspect);
                if (sLogging) {
            		Log.i(TAG, "Setting view layout to full (" + params2.width+","+params2.height + ")");
            	}
            }
            else
            {
                params2.width = (int) (mh_placement*imageAspect);
                params2.height= mh_placement;
                if (sLogging) {
            		Log.i(TAG, "Setting view layout to full (" + params2.width+","+params2.height + ")");
            	}
            }
        }

        // Same bit order as getGravityFromPlacement: BOTTOM before TOP, LEFT before RIGHT, and
        // center when neither bit of a pair is set.
        int gravity = 0;
        if ( (view.mPlacement & GALROVIK_PLACEMENT_BOTTOM) != 0)
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to bottom (" + params2.width+","+params2.height + ")");
        	}
            gravity = Gravity.BOTTOM;
        }
        else if ( (view.mPlacement & GALROVIK_PLACEMENT_TOP) != 0)
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to top (" + params2.width+","+params2.height + ")");
        	}
            gravity = Gravity.TOP;
        }
        else
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to vertical center (" + params2.width+","+params2.height + ")");
        	}
            gravity = Gravity.CENTER_VERTICAL;
        }

        if ( (view.mPlacement & GALROVIK_PLACEMENT_LEFT) != 0)
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to left (" + params2.width+","+params2.height + ")");
        	}
            gravity |= Gravity.LEFT;
        }
        else if ( (view.mPlacement & GALROVIK_PLACEMENT_RIGHT) != 0)
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to right (" + params2.width+","+params2.height + ")");
        	}
            gravity |= Gravity.RIGHT;
        }
        else
        {
            if (sLogging) {
        		Log.i(TAG, "Setting view layout to horizontal center (" + params2.width+","+params2.height + ")");
        	}
            gravity |= Gravity.CENTER_HORIZONTAL;
        }

        params2.gravity = gravity;

        view.setLayoutParams(params);
        view.requestLayout();
   }
    
    
    /**
     * Runs on the UI thread. A non-forced pass stops after the video resize unless the display
     * size changed; otherwise both image layers are laid out again if their dialogs exist.
     */
    public static void updateAdLayout(final boolean forced_val)
    {
        sContext.runOnUiThread(new Runnable() {
            public void run() {
            	boolean changed = updateVideoSize(forced_val);

                if (!changed && !forced_val) {
                    return;
                }

                synchronized (sContext) {
                	if (sAdView != null && sAdBackgroundDialog != null) {
                		updateView(sAdView);
                	}

                	if (sAdView2 != null && sAdForegroundDialog != null) {
                		updateView(sAdView2);
                	}
                }
            }
        });
    }
    
   /**
    * Plain GET with a 15-second connect and a 10-second read timeout, returning at most the first
    * 64 characters of the body. For an error status, getInputStream throws, so the caller gets the
    * IOException.
    */
   private static String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
        	if (sLogging) {
            	Log.d(TAG, "Post response: " + response);
        	}
            is = conn.getInputStream();

            // Read the start of the response as a string
            return readIt(is, 64);
            
        } finally {
            if (is != null) {
                is.close();
            } 
        }
    }

    /**
     * Makes a single read into a buffer of len characters and turns the whole buffer into a
     * String. Example: a body of "OK" gives "OK" followed by 62 '\0' characters. The reader is not
     * closed here; the caller closes the stream.
     */
    public static String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");        
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }
    // Requests a tracking URL off the UI thread and returns the first
    // 64 characters of the response.
    private static class PostTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {

			// urls[0] is the tracking url passed to execute().
			try {
				// A malformed URL throws MalformedURLException, which is an IOException, so it
				// also gets the fixed message below.
				return downloadUrl(urls[0]);
			} catch (IOException e) {
				return "Unable to retrieve tracking URL. URL may be invalid.";
			}
		}

        // Logs the response.
        @Override
        protected void onPostExecute(String result) {
       	if (sLogging) {
    		Log.i(TAG, "Post URI response: " + result);
       	}
        }

    }
    
	/**
	 * Posts the toast to the UI thread because callers include MediaPlayer callbacks and download
	 * callbacks; it does nothing when sShowDebugToast is false.
	 */
	public static void showDebugToast(final String hello)
	{
		if (sShowDebugToast)
		{
			sContext.runOnUiThread(new Runnable() {
		        public void run() {
			    	Toast toast = Toast.makeText(sContext, hello, Toast.LENGTH_SHORT);
			    	toast.show();
		        }
		    });
		}
	}
    /**
     * Exposes only the content player sMediaPlayer, not the ad player. Each call allows for a null
     * player, buffering is reported as 0, and pausing and seeking are always reported as allowed.
     */
    private static class InternalMediaPlayerControl implements MediaController.MediaPlayerControl
    {
        @Override
        public int getAudioSessionId() {
        	return sMediaPlayer != null ? sMediaPlayer.getAudioSessionId() : 0;
        }

        @Override
        public int getBufferPercentage() {
            return 0;
        }

        @Override
        public int getCurrentPosition() {
        	return sMediaPlayer != null ? sMediaPlayer.getCurrentPosition() : 0;
        }

        @Override
        public int getDuration() {
        	return sMediaPlayer != null ? sMediaPlayer.getDuration() : 0;
        }

        @Override
        public boolean isPlaying() {
        	return sMediaPlayer != null ? sMediaPlayer.isPlaying() : false;
        }

        @Override
        public void pause() {
        	if (sMediaPlayer != null) {
                sMediaPlayer.pause();
        	}
        }

        @Override
        public void seekTo(int pos) {
        	if (sMediaPlayer != null) {
                sMediaPlayer.seekTo(pos);
        	}
        }

        @Override
        public void start() {
        	if (sMediaPlayer != null) {
                sMediaPlayer.start();
        	}
        }

        @Override
        public boolean canPause() {
            return true;
        }
        
        @Override
        public boolean canSeekBackward() {
            return true;
        }
        
        @Override
        public boolean canSeekForward() {
            return true;
        }
    };
}
