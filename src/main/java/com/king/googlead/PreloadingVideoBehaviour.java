/*
 * Video download strategy that saves the ad video to a local file before it is shown.
 * onAttemptToUsePreloading switches on IMA preloading through reflection and reports any failure
 * to the controller as a download error. onUrlRetrieved starts a DownloadVideoFromURL task with
 * this object as listener. When it succeeds, onVideoDownloaded stores the local path and size and
 * tells the controller loading is complete; onShowAd then plays that stored path rather than the
 * one passed in.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

import java.lang.reflect.Method;

public class PreloadingVideoBehaviour implements VideoDownloadBehaviour, DownloadVideoFromURL.OnVideoDownloadedListener
{
	private GoogleAdVideoPlayerController mController;
	private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;
	private String mVideoPath;
	/**
	 * Size reported by the download; stays 0 until a download has succeeded and is added to media
	 * player error logs.
	 */
	private int mVideoFileSize = 0;
	
	public static void log(String msg)
	{
	}

	public PreloadingVideoBehaviour(GoogleAdVideoPlayerController controller, AdProviderNativeCallbackWrapper nativeCallbackWrapper)
	{
		mController = controller;
		mNativeCallbackWrapper = nativeCallbackWrapper;
	}
	
	public void onAdEventLoaded()
	{
	}

	public void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings)
	{
		// Enable preloading through the non-public setter via reflection.
		try
		{
			// getDeclaredMethod throws if the setter is absent; that and any failure of the call
			// are caught below.
			Method method = AdsRenderingSettings.class.getDeclaredMethod("setEnablePreloading", boolean.class);
			method.setAccessible(true);
			method.invoke(renderingSettings,true);
			log("using preloading");
		}
		catch (Exception e)
		{
			log("cannot use preloading - " + e.toString());
			// A failed switch is reported through the same path as a failed download.
			mController.videoDownloadError(e.toString());
		}
	}

	public AdError.AdErrorBuilder onMediaPlayerError(AdError.AdErrorBuilder adError)
	{
		// Adds the downloaded file size to the error log so playback failures can be related to
		// the file.
		return adError.addToErrorLog("videoFileSize", Integer.toString(mVideoFileSize));
	}

	@Override
	public void onShowAd(MyVideoView videoView, final String videoPath)
	{
		// Plays the locally downloaded file; mVideoPath stays null until onVideoDownloaded has
		// run.
		videoView.setVideoPath(mVideoPath);
	}

	public void onUrlRetrieved(final String videoUri, final Context context, MyVideoView videoView)
	{
		// Result arrives later through onVideoDownloaded or onVideoDownloadError on this object.
		new DownloadVideoFromURL(context, this).execute(videoUri);
	}
	

	@Override
	public void onVideoDownloadError(String error)
	{
		log("onVideoDownloadError: " + "Resetting for retry after load error");
		mController.videoDownloadError(error);
	}

	@Override
	public void onVideoDownloaded(String videoPath, int videoFileSize)
	{
		log("onVideoDownloaded");
		mVideoPath = videoPath;
		// Path and size are stored before loadComplete so that a show triggered by it finds them
		// set.
		mVideoFileSize = videoFileSize;
		mController.loadComplete();
	}
}
