/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): a view container of one size that a companion of the same size fills with its image; a
 * click on it reaches the slot's click listeners.
 */
package com.google.ads.interactivemedia.v3.api;

import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CompanionAdSlot {
    public interface ClickListener {
        void onCompanionAdClick();
    }

    private ViewGroup mContainer;
    private int mWidth;
    private int mHeight;
    private boolean mFilled;
    private final List<ClickListener> mClickListeners = new ArrayList<ClickListener>();

    public void setContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void addClickListener(ClickListener listener) {
        mClickListeners.add(listener);
    }

    public boolean isFilled() {
        return mFilled;
    }

    /** Shows the companion when it has this slot's size; says whether it did. */
    boolean fill(Ad.Companion companion) {
        if (mContainer == null || companion.width != mWidth || companion.height != mHeight || companion.image == null) {
            return false;
        }
        ImageView image = new ImageView(mContainer.getContext());
        image.setImageBitmap(BitmapFactory.decodeByteArray(companion.image, 0, companion.image.length));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ClickListener listener : new ArrayList<ClickListener>(mClickListeners)) {
                    listener.onCompanionAdClick();
                }
            }
        });
        mContainer.removeAllViews();
        mContainer.addView(image, new ViewGroup.LayoutParams(mWidth, mHeight));
        mFilled = true;
        return true;
    }
}
