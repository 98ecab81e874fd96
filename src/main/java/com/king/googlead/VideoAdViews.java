/*
 * Builds and manages the views that layer a video ad and its companion ads over a game's
 * GLSurfaceView inside one FrameLayout. The constructor moves the game view into the frame layout,
 * creating one as the activity's content view if none is given. init creates the video view, a
 * container for it, portrait and landscape companion slots and a close button, stacks them in an
 * overlay above the game, hides them and starts an orientation listener. While companions are
 * shown, the portrait flag decides which of the two slots is visible, and showCompanionAds scales
 * both slots to fit their parent first. term detaches and nulls these views, so most methods
 * assume init has run and term has not.
 */
package com.king.googlead;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class VideoAdViews
{
	private Activity mActivity;
	private boolean mIsPortrait;
	private ViewGroup mAdUIContainer;
	private ViewGroup mCompanionViewPortrait;
	private ViewGroup mCompanionViewLandscape;
	private ViewGroup mCompanionParentView;
	private GLSurfaceView mGameView;
	private FrameLayout mFrameLayout;
	private MyVideoView mVideoView;
	private Context mContext;
	private ImageButton mButtonCloseCompanion;
	/**
	 * Set only by showCompanionAds and cleared by hide and term; orientation changes affect slot
	 * visibility only while it is true.
	 */
	private boolean mIsDisplayingCompanions = false;
	private OrientationEventListener mOrientationEventListener;

	public static void log(String msg)
	{
	}
	
	public VideoAdViews(Activity activity, final FrameLayout frameLayout, final GLSurfaceView gameView)
	{
		mActivity = activity;
		mGameView = gameView;
		mContext = activity;
		mFrameLayout = frameLayout;
		// Reassigned because the helper creates and returns a new layout when the given one is
		// null.
		mFrameLayout = addGameViewToFrameLayout(mFrameLayout);
	}
	
	private FrameLayout addGameViewToFrameLayout(FrameLayout frameLayout)
	{
		// The game view's current parent must be a FrameLayout or null. It is removed first
		// because a view may have only one parent, and addView would otherwise throw.
		FrameLayout oldGameParent = (FrameLayout) mGameView.getParent();
		if (oldGameParent != null)
		{
			oldGameParent.removeView(mGameView);
		}
		if (frameLayout == null)
		{
			// create a new layout parent if none exist
			frameLayout = new FrameLayout(mActivity);
			mActivity.setContentView(frameLayout);
		}
		// add the game to the layout
		frameLayout.addView(mGameView,0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// The game view was added at index 0, so the overlay added later is drawn above it.
		return frameLayout;
	}

	private void createAdUiContainer()
	{
		// Full-size container that holds the video view centred; it needs mVideoView to exist
		// already.
		mAdUIContainer = new RelativeLayout(mActivity);
		mAdUIContainer.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		
		// Add the video player to the UI container.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		mVideoView.setLayoutParams(params);
		mAdUIContainer.addView(mVideoView);
	}
	
	private RelativeLayout createCompanionAdSlotParent()
	{
		// Holds both companion slots and the close button; transparent until showCompanionAds
		// paints it black.
		RelativeLayout companionAdSlotParent = new RelativeLayout(mActivity);
		companionAdSlotParent.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams layoutParamsCompanionAdSlots = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		companionAdSlotParent.setLayoutParams(layoutParamsCompanionAdSlots);
		companionAdSlotParent.addView(mCompanionViewPortrait);
		companionAdSlotParent.addView(mCompanionViewLandscape);
		companionAdSlotParent.addView(mButtonCloseCompanion);
		return companionAdSlotParent;
	}

	private void createCompanionCloseButton(final int closeButtonDrawable)
	{
		mButtonCloseCompanion = new ImageButton(mActivity);
		// Converts 48 dp to pixels for the current screen; at a density of 2.0 this gives 96 px
		// for the square close button aligned to the top right.
		int dp48 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,mActivity.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(dp48, dp48);
		layoutParamsButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mButtonCloseCompanion.setLayoutParams(layoutParamsButton);
		mButtonCloseCompanion.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Drawable closeButtonDrawing = mActivity.getResources().getDrawable(closeButtonDrawable);
		mButtonCloseCompanion.setImageDrawable(closeButtonDrawing);
		// Clears the default button background so only the drawable shows.
		mButtonCloseCompanion.setBackgroundResource(0);
		mButtonCloseCompanion.setContentDescription("closeAd");
	}

	private void createCompanionViews()
	{
		// Two slots with the same layout, one per orientation; both sit in the same parent and are
		// switched by visibility.
		mCompanionViewPortrait = createEndcardRL();
		mCompanionViewLandscape = createEndcardRL();
	}

	private ViewGroup createEndcardRL()
	{
		RelativeLayout endcardLayout = new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParamsView.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParamsView.addRule(RelativeLayout.RIGHT_OF);
		endcardLayout.setLayoutParams(layoutParamsView);
		endcardLayout.setGravity(Gravity.CENTER);
		return endcardLayout;
	}

	private void createOrientationListener()
	{
		// Any sensor rotation event re-reads the configured orientation instead of using the
		// reported angle.
		mOrientationEventListener = new OrientationEventListener(mActivity, SensorManager.SENSOR_DELAY_NORMAL)
		{
			@Override
			public void onOrientationChanged(int rotation)
			{
				updateOrientation();
			}
		};
		mOrientationEventListener.enable();
	}

	private void createVideoOverlayAndAddCompanions(RelativeLayout compAdSlotParent, FrameLayout frameLayout)
	{
		RelativeLayout videoOverlay = new RelativeLayout(mActivity);
		videoOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		videoOverlay.setId(2);
		videoOverlay.addView(mAdUIContainer);
		// Added in this order so the companion layer is drawn above the video container.
		videoOverlay.addView(compAdSlotParent);
		FrameLayout.LayoutParams layoutParamsAdVideo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		frameLayout.addView(videoOverlay, layoutParamsAdVideo);
		// Keeps the slot parent created by createCompanionAdSlotParent, found through the portrait
		// slot's parent.
		mCompanionParentView = (ViewGroup) mCompanionViewPortrait.getParent();
	}
	
	/**
	 * Order matters: the slots and the ad UI container must exist before the slot parent and
	 * overlay reference them, and all must exist before they are hidden.
	 */
	private void createViews(final FrameLayout frameLayout, final int closeCompanionButtonResource)
	{
		createCompanionViews();
		createAdUiContainer();
		createCompanionCloseButton(closeCompanionButtonResource);
		RelativeLayout companionAdSlots = createCompanionAdSlotParent();
		createVideoOverlayAndAddCompanions(companionAdSlots, frameLayout);
		hideVideoAndCompanionsView();
	}
	
	private void detachView( View v)
	{
		// Does nothing for a null or unattached view.
		if (v != null && v.getParent() != null)
		{
			((ViewGroup) (v.getParent())).removeView(v);
		}
	}

	/**
	 * Computes one uniform scale per slot so it fits its parent without distortion. For the slot
	 * that does not match the current orientation, the parent's width and height are swapped, so
	 * it is sized for the screen as it will be when rotated. Example in portrait with parent
	 * 1080x1920: portrait slot 540x800 gives min(2.0, 2.4) = 2.0, and landscape slot 800x480 gives
	 * min(1920/800, 1080/480) = min(2.4, 2.25) = 2.25. A slot with zero size divides by zero in
	 * float math, so hasCompanionsLoaded is the check to make first.
	 */
	private void setCompanionScales()
	{
		float scaleSmallestCompanionPortrait = 0;
		float scaleSmallestCompanionLandscape = 0;
		if (mIsPortrait)
		{
			float scaleXPortrait = (float) (mCompanionParentView.getWidth()) / mCompanionViewPortrait.getWidth();
			float scaleYPortrait = (float) (mCompanionParentView.getHeight()) / mCompanionViewPortrait.getHeight();
			scaleSmallestCompanionPortrait = Math.min(scaleXPortrait, scaleYPortrait);
			float scaleXLandscape = (float) (mCompanionParentView.getHeight()) / mCompanionViewLandscape.getWidth();
			float scaleYLandscape = (float) (mCompanionParentView.getWidth()) / mCompanionViewLandscape.getHeight();
			scaleSmallestCompanionLandscape = Math.min(scaleXLandscape, scaleYLandscape);
		}
		else
		{
			float scaleXPortrait = (float) (mCompanionParentView.getHeight()) / mCompanionViewPortrait.getWidth();
			float scaleYPortrait = (float) (mCompanionParentView.getWidth()) / mCompanionViewPortrait.getHeight();
			scaleSmallestCompanionPortrait = Math.min(scaleXPortrait, scaleYPortrait);
			float scaleXLandscape = (float) (mCompanionParentView.getWidth()) / mCompanionViewLandscape.getWidth();
			float scaleYLandscape = (float) (mCompanionParentView.getHeight()) / mCompanionViewLandscape.getHeight();
			scaleSmallestCompanionLandscape = Math.min(scaleXLandscape, scaleYLandscape);
		}
		mCompanionViewPortrait.setScaleY(scaleSmallestCompanionPortrait);
		mCompanionViewPortrait.setScaleX(scaleSmallestCompanionPortrait);
		mCompanionViewLandscape.setScaleY(scaleSmallestCompanionLandscape);
		mCompanionViewLandscape.setScaleX(scaleSmallestCompanionLandscape);
	}
	
	private void updateCompanionViews()
	{
		// When companions are not being shown nothing changes here; hideVideoAndCompanionsView has
		// already set both slots invisible.
		if (mIsDisplayingCompanions && mCompanionViewPortrait != null && mCompanionViewLandscape != null)
		{
			if (mIsPortrait)
			{
				mCompanionViewPortrait.setVisibility(View.VISIBLE);
				mCompanionViewLandscape.setVisibility(View.INVISIBLE);
			}
			else
			{
				mCompanionViewPortrait.setVisibility(View.INVISIBLE);
				mCompanionViewLandscape.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateOrientation()
	{
		// Any configuration other than portrait, including undefined, is treated as landscape.
		setIsPortrait(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public void bringGameToFront()
	{
		// The game view is made visible again before it is raised, undoing bringVideoToFront.
		mGameView.setVisibility(View.VISIBLE);
		mGameView.bringToFront();
		mGameView.requestLayout();
		mGameView.invalidate();
	}
	
	public void bringVideoToFront()
	{
		// bringToFront reorders the video view only within its own parent container; the game view
		// is then hidden so it no longer draws.
		mVideoView.bringToFront();
		mVideoView.requestLayout();
		mVideoView.invalidate();
		mGameView.setVisibility(View.INVISIBLE);
	}

	public Activity getActivity()
	{
		return mActivity;
	}
	
	public ViewGroup getAdUIContainer()
	{
		return mAdUIContainer;
	}

	public ImageButton getButtonCloseCompanion()
	{
		return mButtonCloseCompanion;
	}

	public ViewGroup getCompanionViewLandscape()
	{
		return mCompanionViewLandscape;
	}

	public ViewGroup getCompanionViewPortrait()
	{
		return mCompanionViewPortrait;
	}

	public Context getContext()
	{
		return mContext;
	}
	
	public int getCurrentPosition()
	{
		return mVideoView.getCurrentPosition();
	}

	public GLSurfaceView getGameView()
	{
		return mGameView;
	}
	
	public MyVideoView getVideoView()
	{
		return mVideoView;
	}
	
	public boolean hasCompanionsLoaded()
	{
		// True only once both slots have been laid out with a non-zero width and height, which is
		// what setCompanionScales needs to avoid dividing by zero.
		return  (mCompanionViewPortrait.getWidth() > 0 && mCompanionViewPortrait.getHeight() > 0) &&
				(mCompanionViewLandscape.getWidth() > 0 && mCompanionViewLandscape.getHeight() > 0);
	}
	
	public void hideVideoAndCompanionsView()
	{
		// Also turns the black backdrop back to transparent and clears the display flag, so later
		// orientation changes do not show the slots again.
		mVideoView.setVisibility(View.INVISIBLE);
		mButtonCloseCompanion.setVisibility(View.INVISIBLE);
		mCompanionViewPortrait.setVisibility(View.INVISIBLE);
		mCompanionViewLandscape.setVisibility(View.INVISIBLE);
		mCompanionParentView.setBackgroundColor(Color.TRANSPARENT);
		mIsDisplayingCompanions = false;
	}
	
	public void init()
	{
		// The video view must be created before createViews, which adds it to the ad UI container;
		// updateOrientation runs last so the initial visibility is applied to views that exist.
		mVideoView = new MyVideoView(mActivity);
		createViews(mFrameLayout, R.drawable.companion_close_button_icon);
		createOrientationListener();
		updateOrientation();
		log("init completed");
	}

	public boolean isPortrait()
	{
		return mIsPortrait;
	}
	
	public void requestVideoFocus()
	{
		log("request video focus");
		mVideoView.requestFocus();
	}
	
	public void setIsPortrait(boolean isPortrait)
	{
		// Setting the flag also refreshes which companion slot is visible.
		mIsPortrait = isPortrait;
		updateCompanionViews();
	}

	public void showCompanionAds()
	{
		// Scaling happens before the slots become visible so they first appear at their final
		// size; this expects hasCompanionsLoaded to be true.
		setCompanionScales();
		mIsDisplayingCompanions = true;
		mCompanionParentView.setBackgroundColor(Color.BLACK);
		mButtonCloseCompanion.setVisibility(View.VISIBLE);
		updateCompanionViews();
	}

	public void term()
	{
		// The game view is restored before the ad views are removed. Afterwards the view fields
		// are null, so the show, hide and position methods would throw until init runs again.
		bringGameToFront();
		detachView(mAdUIContainer);
		mAdUIContainer = null;
		detachView(mCompanionViewPortrait);
		mCompanionViewPortrait = null;
		detachView(mCompanionViewLandscape);
		mCompanionViewLandscape = null;
		detachView(mVideoView);
		mVideoView = null;
		detachView(mCompanionParentView);
		mCompanionParentView = null;

		mButtonCloseCompanion = null;
		mIsDisplayingCompanions = false;
		mOrientationEventListener.disable();
		mOrientationEventListener = null;
	}
	
	public void wakeVideoView()
	{
		// Only makes the video view visible; it does not reorder views or request focus.
		mVideoView.setVisibility(View.VISIBLE);
	}
}
