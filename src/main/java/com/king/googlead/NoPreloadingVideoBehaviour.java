/*
 * Video download strategy that plays the ad straight from its URL without downloading it first:
 * the retrieved URL is handed directly to the video view, and the controller is told loading is
 * complete as soon as the ad's loaded event arrives.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

public class NoPreloadingVideoBehaviour implements VideoDownloadBehaviour
{
	private GoogleAdVideoPlayerController mController;
	private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;

	public NoPreloadingVideoBehaviour(GoogleAdVideoPlayerController controller, AdProviderNativeCallbackWrapper nativeCallbackWrapper)
	{
		mController = controller;
		mNativeCallbackWrapper = nativeCallbackWrapper;
	}
	
	/**
	 * With no download to wait for, the SDK's loaded event alone completes loading.
	 */
	public void onAdEventLoaded()
	{
		mController.loadComplete();
	}

	public void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings)
	{
		// Not used since we do not use preloading
	}
	
	/**
	 * Adds nothing to the error report, since there is no downloaded file to describe.
	 */
	public AdError.AdErrorBuilder onMediaPlayerError(AdError.AdErrorBuilder adError)
	{
		return adError;
	}

	/**
	 * Nothing to do here because the URL was already set on the view in onUrlRetrieved.
	 */
	@Override
	public void onShowAd(MyVideoView videoView, final String videoPath)
	{
	}

	public void onUrlRetrieved(final String videoUri, final Context context, MyVideoView videoView)
	{
		videoView.setVideoPath(videoUri);
	}
}
