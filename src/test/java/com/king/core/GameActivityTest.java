/*
 * Launches GameActivity under Robolectric and checks that startup installs the GL view, the ad
 * wrapper and the static activity references. It then drives the lifecycle and compares what two
 * listeners and the NativeEngine call recorder saw. NativeEngine.reset clears earlier calls, so
 * the recorded list starts with this launch.
 */
package com.king.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;

import com.king.adprovider.AdProvider;
import com.king.core.activityhelper.ActivityHelper;
import com.king.googlead.GoogleAdImplementationWrapper;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @Test
    public void launchWiresHelpersAndForwardsLifecycle() {
        NativeEngine.reset();
        final List<String> seen = new ArrayList<String>();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();

        // The content root's first child is the frame the activity adds, and that frame's first
        // child must be the GL surface.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof GLSurfaceView);
        assertTrue(AdProvider.wrapper instanceof GoogleAdImplementationWrapper);
        assertEquals(activity, GameLib.mActivity);
        assertEquals(activity, ActivityHelper.getInstance().getActivity());
        assertEquals("[on_app_start(), on_app_resume()]", NativeEngine.calls().toString());

        ActivityHelper.ActivityLifeCycleListener lifeCycle = new ActivityHelper.ActivityLifeCycleListener() {
            public void onCreate(Bundle savedInstanceState) { seen.add("create"); }
            public void onResume() { seen.add("resume"); }
            public void onPause() { seen.add("pause"); }
            public void onDestroy() { seen.add("destroy"); }
            public void onNewIntent(Intent intent) { seen.add("intent"); }
        };
        // Both listeners are added after setup, so neither sees a create event.
        ActivityHelper.getInstance().addActivityLifeCycleListener(lifeCycle);
        GameLib.mActivityCallbackMultiplexer.addListener(new GameActivityListener() {
            public void onGameActivityDestroy() { seen.add("game destroy"); }
            public void onGameActivityIntent(Intent intent) { seen.add("game intent"); }
            public void onGameActivityResult(int requestCode, int resultCode, Intent data) { seen.add("game result " + requestCode); }
            public void onGameActivityResume() { seen.add("game resume"); }
        });
        // For resume and the new intent, the helper listener is called before the game listener.
        // Destroy reaches both listeners, and the result callback never fires in this sequence.
        controller.pause().resume().newIntent(new Intent("next")).pause().stop().destroy();
        // The ActivityHelper singleton outlives this test, so the listener is removed to keep it
        // from seeing later tests.
        ActivityHelper.getInstance().removeActivityLifeCycleListener(lifeCycle);

        assertEquals("[pause, resume, game resume, intent, game intent, pause, destroy, game destroy]", seen.toString());
        // The engine gets no call for the new intent or for destroy, only the pause, resume and
        // stop steps.
        assertEquals("[on_app_start(), on_app_resume(), on_app_pause(), on_app_resume(), on_app_pause(), on_app_stop()]",
                NativeEngine.calls().toString());
    }
}
