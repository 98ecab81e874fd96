/*
 * Prints what a launch sets up instead of asserting it: the view tree under the content root, the
 * ad wrapper class, the static activity reference and each recorded engine call.
 */
package com.king.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.king.adprovider.AdProvider;

import nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches GameActivity under Robolectric as the app starts it and
 * prints what it set up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGameActivity {
    /**
     * Walks the tree depth first, adding two spaces of indent per level, and marks any view that
     * is not VISIBLE as hidden.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() {
        // Resetting first leaves only this launch's engine calls in the printed list.
        NativeEngine.reset();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Idling the main looper runs work posted during launch before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== GameActivity views:");
        // Printing starts at the content root's first child, the activity's own top view.
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "  ");
        System.out.println("== AdProvider.wrapper: " + AdProvider.wrapper.getClass().getName());
        System.out.println("== GameLib.mActivity: " + GameLib.mActivity);
        System.out.println("== engine calls:");
        for (NativeEngine.Call call : NativeEngine.calls()) {
            System.out.println("  " + call);
        }
    }
}
