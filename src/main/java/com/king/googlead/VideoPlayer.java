/*
 * A player the ad playback wrapper drives, and the events it reports back.
 */
package com.king.googlead;

public interface VideoPlayer
{
	interface PlayerCallback
	{
		void onPlay();

		void onPause();

		void onResume();

		void onCompleted();

		void onError(int what, int extra);

		void onUrlRetrieved(String url);
	}

	void play();

	void pause();

	void seekTo(int position);

	int getCurrentPosition();

	int getDuration();

	void setVideoPath(String path);

	void stopPlayback();

	void addPlayerCallback(PlayerCallback callback);
}
