/*
 * Loads a URL in an invisible WebView attached to the activity's content view and tracks each load
 * by an integer request id that the caller polls. launch allocates the id, stores an UNKNOWN
 * LoadStatus in the map, and builds the WebView on the UI thread. HiddenWebViewClient reports page
 * finish or error back by id into that map, and removes and destroys the WebView once the page
 * finishes. pollStatus returns the state's integer and removes the entry once the load is done, so
 * each finished result can be read only once.
 */
package com.king.gameplatform.adtruth;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HiddenWebView
{
    private final static String TAG = HiddenWebView.class.getName();
    /**
     * A load ends in LOAD_SUCCESS or LOAD_ERROR. Both count as done and cause pollStatus to drop
     * the entry.
     */
    private static class LoadStatus
    {
        public enum State
        {
            UNKNOWN(0),
            BUSY(1),
            LOAD_SUCCESS(2),
            LOAD_ERROR(3);

            /**
             * These integers, 0 to 3, are what pollStatus returns to the caller.
             */
            private int stateInt;
            State(int stateInt) { this.stateInt = stateInt; }
        }

        private volatile State state;
        private final int requestId;

        public LoadStatus(int requestId) { this(requestId, State.UNKNOWN); }
        public LoadStatus(int requestId, State state)
        {
            this.requestId = requestId;
            this.state = state;
        }

        public boolean isDone()
        {
            return this.state == State.LOAD_SUCCESS || this.state == State.LOAD_ERROR;
        }

        public void onLoadError()
        {
            this.state = State.LOAD_ERROR;
        }

        public void onLoadSuccess()
        {
            this.state = State.LOAD_SUCCESS;
        }
    }

    private final Activity activity;
    private AtomicInteger requestIdCounter = new AtomicInteger();
    private Map<Integer, LoadStatus> loadStatusMap = new ConcurrentHashMap<Integer, LoadStatus>();

    // On old Android versions, a WebView is considered corrupt when its cache database can't be opened
    private final boolean isWebViewCorrupt() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            try {
                SQLiteDatabase db = activity.openOrCreateDatabase("webviewCache.db", Context.MODE_PRIVATE, null);
                if (db != null) {
                    db.close();
                    return false;
                }
            } catch (Throwable e) {
                Logging.logInfo(TAG, this.toString());
            }
            return true;
        } else {
            return false;
        }
    }

    private class HiddenWebViewClient extends WebViewClient {
        /**
         * Once an error is seen, later onPageFinished and onReceivedError calls are ignored, so a
         * page that finishes after an error stays LOAD_ERROR.
         */
        private boolean mHiddenWebViewLaunchError = false;
        private final int requestId;

        public HiddenWebViewClient(int requestId)
        {
            this.requestId = requestId;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mHiddenWebViewLaunchError == false) {
                onLoadSuccess(this.requestId);
            }
            // The load is over either way, so the view leaves the layout and is freed.
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            if (mHiddenWebViewLaunchError == false) {
                mHiddenWebViewLaunchError = true;
                onLoadError(this.requestId);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView hiddenWV, String url) {
            // Redirects and link clicks load in the same hidden view, with this client still
            // attached to it.
            hiddenWV.loadUrl(url);
            return true;
        }
    }

    public HiddenWebView()
    {
        this.activity = ActivityHelper.getInstance().getActivity();
    }

    private void onLoadError(int requestId)
    {
        Logging.logInfo(TAG, "onLoadError " + requestId);

        // An id that is no longer in the map, such as one already polled away, is ignored.
        LoadStatus loadStatus = this.loadStatusMap.get(requestId);

        if (loadStatus != null)
        {
            loadStatus.onLoadError();
        }
    }

    private void onLoadSuccess(int requestId)
    {
        Logging.logInfo(TAG, "onLoadSuccess " + requestId);

        LoadStatus loadStatus = this.loadStatusMap.get(requestId);

        if (loadStatus != null)
        {
            loadStatus.onLoadSuccess();
        }
    }

    public int launch(final String url)
    {
        Logging.logInfo(TAG, "launch " + url);

        // incrementAndGet makes ids start at 1, so the first launch returns 1 and the second
        // returns 2.
        final LoadStatus loadStatus = new LoadStatus(this.requestIdCounter.incrementAndGet());

        // The entry is registered before the UI-thread work is queued, so the client callbacks
        // always find it.
        this.loadStatusMap.put(loadStatus.requestId, loadStatus);

        if (!isWebViewCorrupt()) {

            this.activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    WebView hiddenWV = new WebView(activity);

                    hiddenWV.getSettings().setJavaScriptEnabled(true);
                    hiddenWV.setVisibility(View.GONE);
                    hiddenWV.setWebViewClient(new HiddenWebViewClient(loadStatus.requestId));

                    ViewGroup parent = activity.findViewById(android.R.id.content);

                    // With no content view nothing loads and the status stays UNKNOWN, so
                    // pollStatus keeps returning 0 for this id.
                    if (parent != null) {
                        parent.addView(hiddenWV);

                        hiddenWV.loadUrl(url);

                        Logging.logInfo(TAG, "started loading URL for request " + loadStatus.requestId);
                    } else {
                        Logging.logInfo(TAG, "Failed to load hidden web view - no ViewGroup from Activity");
                    }
                }
            });
        }
        else
        {
            Logging.logInfo(TAG, "Failed to load hidden web view - Corrupt webView detected");

            // The error is set synchronously, so the first poll already sees 3.
            loadStatus.onLoadError();
        }

        return loadStatus.requestId;
    }

    public int pollStatus(int requestId)
    {
        // An unknown or already-removed id gives 0, the same value as a load still pending. For
        // example, after a success the first poll returns 2 and removes the entry, and the next
        // poll returns 0.
        LoadStatus loadStatus = this.loadStatusMap.get(requestId);

        int status = LoadStatus.State.UNKNOWN.stateInt;

        if (loadStatus != null)
        {
            if (loadStatus.isDone())
            {
                this.loadStatusMap.remove(requestId);
            }

            status = loadStatus.state.stateInt;
        }

        return status;
    }
}
