/*
 * How the ad video reaches the video view: streamed from its URL (NoPreloadingVideoBehaviour) or
 * downloaded to a file first (PreloadingVideoBehaviour).
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

public interface VideoDownloadBehaviour
{
	void onAdEventLoaded();

	void onAttemptToUsePreloading(AdsRenderingSettings renderingSettings);

	AdError.AdErrorBuilder onMediaPlayerError(AdError.AdErrorBuilder adError);

	void onShowAd(MyVideoView videoView, String videoPath);

	void onUrlRetrieved(String videoUri, Context context, MyVideoView videoView);
}
