/*
 * Holds the running activity and hands its lifecycle callbacks and activity results to the
 * listeners that parts of the Java layer register. Listeners are called in the order they were
 * added, and may add or remove listeners while being called.
 */
package com.king.core.activityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns one instance for the whole process; GameActivity sets its activity and
 * forwards its callbacks to it. Each forwarding method loops over a copy of its list, so a
 * listener added or removed during a dispatch counts only from the next dispatch. Lifecycle and
 * result listeners sit in separate lists, so a class that wants both must register with each.
 */
public class ActivityHelper {
    public interface ActivityLifeCycleListener {
        void onCreate(Bundle savedInstanceState);

        void onResume();

        void onPause();

        void onDestroy();

        void onNewIntent(Intent intent);
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static final ActivityHelper sInstance = new ActivityHelper();

    /**
     * Null until setActivity. onDestroy does not clear it, so getActivity still returns the last
     * activity set after that activity is destroyed.
     */
    private Activity mActivity;
    /**
     * Duplicates are kept: a listener added twice is called twice, and one remove drops only its
     * first entry.
     */
    private final List<ActivityLifeCycleListener> mLifeCycleListeners = new ArrayList<ActivityLifeCycleListener>();
    private final List<ActivityResultListener> mResultListeners = new ArrayList<ActivityResultListener>();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        mLifeCycleListeners.add(listener);
    }

    public void removeActivityLifeCycleListener(ActivityLifeCycleListener listener) {
        mLifeCycleListeners.remove(listener);
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        mResultListeners.remove(listener);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Only listeners added before GameActivity.onCreate reaches this call see onCreate; a
        // listener added later first hears onResume.
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onCreate(savedInstanceState);
        }
    }

    public void onResume() {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onResume();
        }
    }

    public void onPause() {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onPause();
        }
    }

    public void onDestroy() {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onDestroy();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onNewIntent(intent);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result listener gets every result, whatever the requestCode, so each must check
        // for its own code.
        for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(mResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
