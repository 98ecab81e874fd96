/*
 * Base Runnable for work on the Android UI thread. Subclasses override wrappedCode, and run logs
 * any Exception it throws. run always notifies afterwards, so a caller blocked in
 * runOnUiThreadAndWait resumes even on failure.
 */
package com.king.adprovider;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

public class AdRunnable
        implements Runnable {
    // Set once run has finished, so a caller that reaches wait only afterwards does not block.
    private boolean done = false;

    private void log(String message) {
        Log.d("ads_provider_ima (AdRunnable) ", message);
    }

    public final void run() {
        try {
            wrappedCode();
        } catch (Exception exception) {
            // Only Exception is caught; Errors still propagate out of run.
            log("unexpected exception while executing wrappedCode: " + exception.getMessage());
        } finally {
            // Wake up a thread blocked in runOnUiThreadAndWait
            synchronized (this) {
                done = true;
                notify();
            }
        }
    }

    public void runOnUiThread(Activity activity) {
        activity.runOnUiThread(this);
    }

    public void runOnUiThreadAndWait(Activity activity) {
        activity.runOnUiThread(this);
        // On the main thread, runOnUiThread runs the action at once, and waiting there would block
        // the UI thread. The method therefore waits only when called from another thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                synchronized (this) {
                    while (!done) {
                        wait();
                    }
                }
            } catch (Exception exception) {
                log("cannot wait for UI thread to finish: " + exception.getMessage());
            }
        }
    }

    /**
     * Does nothing by default.
     */
    public void wrappedCode() throws Exception {
    }
}
