/*
 * The video view the ad plays in.
 */
package com.king.googlead;

import android.content.Context;
import android.widget.VideoView;

public class MyVideoView extends VideoView
{
	public MyVideoView(Context context)
	{
		super(context);
	}
}
