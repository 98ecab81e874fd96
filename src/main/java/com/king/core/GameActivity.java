/*
 * The game's activity. It puts the engine's GL view in a frame, hands the ad provider its video ad
 * views, and forwards its lifecycle to the ActivityHelper listeners, the GameLib multiplexer and
 * the engine's GalrovikSDK notifications.
 */
package com.king.core;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.galrovik.GalrovikSDK;
import com.king.adprovider.AdProvider;
import com.king.core.activityhelper.ActivityHelper;
import com.king.googlead.GoogleAdImplementationWrapper;
import com.king.googlead.VideoAdViews;

/**
 * onCreate fills GameLib and ActivityHelper before building the views, and lets the helper's
 * listeners run only after AdProvider.wrapper is set. Most other lifecycle methods call super
 * first, then ActivityHelper, then the multiplexer, then GalrovikSDK. onDestroy instead notifies
 * before super. Start and stop reach only GalrovikSDK, and pause skips the multiplexer, whose
 * listener interface has no pause callback.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameLib.mActivity = this;
        // onResume, onDestroy, onNewIntent and onActivityResult all use this multiplexer, so it
        // must exist from here on; each new activity instance replaces the previous multiplexer
        // and drops the listeners registered on it.
        GameLib.mActivityCallbackMultiplexer = new ActivityCallbackMultiplexer();
        ActivityHelper.getInstance().setActivity(this);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);
        // gameView is not added to frameLayout here; it and the frame go to VideoAdViews, and
        // AdProvider.wrapper gets a new wrapper on every onCreate.
        GLSurfaceView gameView = new GLSurfaceView(this);
        AdProvider.wrapper = new GoogleAdImplementationWrapper(new VideoAdViews(this, frameLayout, gameView));

        ActivityHelper.getInstance().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GalrovikSDK.on_app_start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.getInstance().onResume();
        GameLib.mActivityCallbackMultiplexer.onGameActivityResume();
        GalrovikSDK.on_app_resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityHelper.getInstance().onPause();
        GalrovikSDK.on_app_pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GalrovikSDK.on_app_stop();
    }

    @Override
    protected void onDestroy() {
        // Listeners run before super.onDestroy, while the activity has not yet finished its own
        // teardown.
        ActivityHelper.getInstance().onDestroy();
        GameLib.mActivityCallbackMultiplexer.onGameActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so listeners that read it see the same
        // intent they are passed.
        setIntent(intent);
        ActivityHelper.getInstance().onNewIntent(intent);
        GameLib.mActivityCallbackMultiplexer.onGameActivityIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        GameLib.mActivityCallbackMultiplexer.onGameActivityResult(requestCode, resultCode, data);
        GalrovikSDK.on_app_activity_result(requestCode, resultCode, data);
    }
}
