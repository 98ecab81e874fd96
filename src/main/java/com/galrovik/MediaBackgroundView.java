/*
 * An ImageView that stretches a bitmap to its bounds and keeps the placement, scaling, handle and
 * x, y, w, h values it was last given in public fields for other code to read; a null bitmap hides
 * the image.
 */
package com.galrovik;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class MediaBackgroundView extends ImageView {
    private static String TAG = "GalrovikSDK";

    public int mPlacement = GalrovikSDK.GALROVIK_PLACEMENT_CENTER;
    public int mScaling = GalrovikSDK.GALROVIK_SCALING_FULL;
    public int mHandle = 0;
    public int mX = 0;
    public int mY = 0;
    public int mW = 0;
    public int mH = 0;

    public MediaBackgroundView(Context context) {
        super(context);
        this.setAdjustViewBounds(false);
        this.setWillNotDraw(false);
        this.setScaleType(ScaleType.FIT_XY);
        // Starts with no image and handle 0.
        this.updateImage(null, mPlacement, mScaling, 0, 0,0,0,0);
    }

    public int getImageHeight()
    {
        // Reports the intrinsic size of the current drawable, or 0 when none is set.
        return (getDrawable()==null)? 0 : getDrawable().getIntrinsicHeight();
    }
    public int getImageWidth()
    {
        return (getDrawable()==null)?0:getDrawable().getIntrinsicWidth();
    }

    public void updateImage ( Bitmap bmpIn,
                              int placement,
                              int scaling,
                              int handle,
                              int x,int y,int w,int h)
    {
        if(bmpIn==null)//HIDE image
        {
            this.setImageDrawable(null);
            // The handle is cleared whenever the image is hidden, whatever handle was passed in.
            mHandle=0;
        }
        else
        {
            this.setImageBitmap(bmpIn);
            mHandle = handle;
        }

        mPlacement = placement;
        mScaling   = scaling;
        mX         = x;
        mY         = y;
        mW         = w;
        mH         = h;
    }

    public void updateImageFromResource ( int imageResourceId,
                                          int placement,
                                          int scaling,
                                          int handle,
                                          int x,int y,int w,int h)
    {
        // Sets the background, not the image drawable, so getImageWidth and getImageHeight do not
        // change; the handle is kept even though no bitmap is set.
        this.setBackgroundResource(imageResourceId);

        mPlacement = placement;
        mScaling   = scaling;
        mHandle    = handle;
        mX         = x;
        mY         = y;
        mW         = w;
        mH         = h;
    }



}
