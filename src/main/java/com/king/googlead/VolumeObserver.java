/*
 * Watches the system settings for volume changes and reports the new volume of one audio stream
 * whenever it differs from the last one seen.
 */
package com.king.googlead;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * To use it, call start with a stream type and a listener, then call stop to unregister. Only the
 * stream passed to start is reported, and only when its volume has moved away from the last value
 * seen.
 */
public class VolumeObserver
{
	public interface OnAudioStreamVolumeChangedListener
	{
		void onAudioStreamVolumeChanged(int streamType, int volume);
	}

	private final Context mContext;
	private final AudioManager mAudioManager;
	private ContentObserver mObserver;

	public VolumeObserver(Context context)
	{
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Calls stop first, so each instance has at most one registered observer. A second start
	 * replaces the earlier stream and listener.
	 */
	public void start(final int streamType, final OnAudioStreamVolumeChangedListener listener)
	{
		stop();
		mObserver = new ContentObserver(new Handler(Looper.getMainLooper()))
		{
			// Seeded with the volume at the moment start runs. The first settings change reports
			// nothing unless this stream's volume actually differs from that value.
			private int mLastVolume = mAudioManager.getStreamVolume(streamType);

			@Override
			public void onChange(boolean selfChange)
			{
				int volume = mAudioManager.getStreamVolume(streamType);
				if (volume != mLastVolume)
				{
					mLastVolume = volume;
					listener.onAudioStreamVolumeChanged(streamType, volume);
				}
			}
		};
		// Watches the whole system settings URI with descendants included, so any settings change
		// wakes onChange. The comparison above filters out changes to other settings.
		mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mObserver);
	}

	/**
	 * Has no effect when nothing is registered, so it can run before start or twice in a row.
	 */
	public void stop()
	{
		if (mObserver != null)
		{
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}
}
