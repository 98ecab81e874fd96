/*
 * Turns an inbound app link into an AppLinkEventData and adds it to the event queue shared through
 * FacebookSdkWrapper. The link comes either from the launching intent or, when the intent has
 * none, from Facebook's deferred app link fetch. processIntentForAppLink picks between these two
 * paths. Both paths feed the same builder, which merges the URL's query parameters with the
 * "extras" bundle and the referer details found under "al_applink_data". Query names are read by a
 * hand-written parser that keeps them in their order of appearance.
 */
package com.king.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.king.core.activityhelper.ActivityHelper;
import com.king.facebook.eventdata.AppLinkEventData;
import com.king.facebook.eventdata.KeyValuePair;
import com.king.logging.Logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Utils used to fetch and handle the deep link data.
 */
public class AppLinkUtils {

    private static final String tag = "AppLinkUtils";

    private static final String KEY_NAME_EXTRAS = "extras";
    private static final String KEY_NAME_REFERER_APP_LINK = "referer_app_link";
    private static final String KEY_AL_APPLINK_DATA_KEY = "al_applink_data";

    private static final AppLinkEventData createAppLinkEventData(Uri targetUri, Bundle appLinkData) {

        Logging.logInfo(tag, "createAppLinkEventData " + targetUri + " " + appLinkData);

        AppLinkEventData appLinkEventData = new AppLinkEventData();
        appLinkEventData.url = targetUri.toString();
        appLinkEventData.refererUrl = "";
        appLinkEventData.refererAppName = "";

        ArrayList<KeyValuePair> extras = new ArrayList<KeyValuePair>();
        // Each distinct name is visited once, and getQueryParameter returns the first value for
        // it, so "?p=1&p=2" yields only p=1.
        for (String name : myGetQueryParameterNames(targetUri)) {
            String value = targetUri.getQueryParameter(name);
            KeyValuePair kvp = new KeyValuePair();
            kvp.key = name;
            kvp.value = value;
            extras.add(kvp);
        }

        if (appLinkData != null) {
            Bundle appLinkDataBundle = appLinkData.getBundle(KEY_AL_APPLINK_DATA_KEY);
            Logging.logInfo(tag, "Got appLinkData " + appLinkDataBundle);
            if (appLinkDataBundle != null) {
                if (appLinkDataBundle.containsKey(KEY_NAME_EXTRAS)) {
                    Bundle b = appLinkDataBundle.getBundle(KEY_NAME_EXTRAS);
                    // Concatenating with "" turns every value into text, so non-string values
                    // appear in their string form and null values become "null".
                    for (String key : b.keySet()) {
                        KeyValuePair kvp = new KeyValuePair();
                        kvp.key = key;
                        kvp.value = "" + b.get(key);
                        extras.add(kvp);
                    }
                }

                if (appLinkDataBundle.containsKey(KEY_NAME_REFERER_APP_LINK)) {
                    Bundle refererAppLink = appLinkDataBundle.getBundle(KEY_NAME_REFERER_APP_LINK);
                    if (refererAppLink != null) {
                        String refererAppLinkUrl = refererAppLink.getString("url");
                        String refererAppLinkAppName = refererAppLink.getString("app_name");

                        // Both url and app_name must be present; if either is missing, both
                        // referer fields keep their empty-string defaults.
                        if (refererAppLinkUrl != null && refererAppLinkAppName != null) {
                            appLinkEventData.refererUrl = refererAppLinkUrl;
                            appLinkEventData.refererAppName = refererAppLinkAppName;
                        }
                    }
                }
            }
        }

        appLinkEventData.data = extras.toArray(new KeyValuePair[0]);

        return appLinkEventData;
    }

    private static KeyValuePair[] keyValuePairsFromBundle(Bundle bundle) {
        ArrayList<KeyValuePair> list = new ArrayList<KeyValuePair>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                KeyValuePair kvp = new KeyValuePair();
                kvp.key = key;
                kvp.value = "" + bundle.get(key);
                list.add(kvp);
            }
        }
        return list.toArray(new KeyValuePair[0]);
    }

    /**
     * Collects the decoded query parameter names of a hierarchical URI, in order of appearance.
     */
    private static Set<String> myGetQueryParameterNames(Uri targetUri) {

        Logging.logInfo(tag, "##### myGetQueryParameterNames entry");

        // An opaque URI such as "mailto:x" has no query part; the exception is not caught here or
        // by callers, so it propagates out of processIntentForAppLink.
        if (targetUri.isOpaque()) {
            Logging.logInfo(tag, "##### throw new UnsupportedOperationException");
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        String query = targetUri.getEncodedQuery();
        if (query == null) {
            Logging.logInfo(tag, "##### return Collections.emptySet()");
            return Collections.emptySet();
        }

        // LinkedHashSet keeps first-appearance order and silently drops repeated names.
        Set<String> names = new LinkedHashSet<String>();
        int start = 0;
        // Trace for "a=1&b&c=3" (length 9): end=3 and separator=1 give "a", then start=4. Next,
        // end=5 and the '=' found at 7 lies beyond end, so separator=5 gives "b", then start=6.
        // Last, end=9 and separator=7 give "c", then start=10 ends the loop. A trailing '&' stops
        // the loop without adding an empty name.
        do {
            int next = query.indexOf('&', start);
            int end = (next == -1) ? query.length() : next;

            int separator = query.indexOf('=', start);
            // A '=' found after this pair's '&' belongs to a later pair, so a name without '='
            // runs up to the '&'.
            if (separator > end || separator == -1) {
                separator = end;
            }

            String name = query.substring(start, separator);
            // Names are decoded before insertion, so encoded and plain spellings of the same name
            // collapse into one entry.
            names.add(Uri.decode(name));
            Logging.logInfo(tag, "##### Added " + Uri.decode(name));

            // Move start past the next '&'.
            start = end + 1;
        } while (start < query.length());

        Logging.logInfo(tag, "##### Collections.unmodifiableSet(names)");
        return Collections.unmodifiableSet(names);
    }

    /**
     * Runs from the onResume listener registered in FacebookSdkWrapper.init, so it is called on
     * every resume with the activity's current intent. Each such call queues an event or starts a
     * deferred fetch.
     */
    public static final void processIntentForAppLink(Intent intent) {
        Logging.logInfo(tag, "processIntentForAppLink");

        // Depends on ActivityHelper already holding an activity; Bolts extracts the target URL
        // from the intent.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(ActivityHelper.getInstance().getActivity().getApplicationContext(), intent);

        // A missing URL or one without a scheme counts as no direct link, so the deferred link is
        // tried instead.
        if (targetUrl == null || targetUrl.getScheme() == null) {
            tryFetchDeferredAppLink();
        } else {
            // The intent extras are passed as appLinkData, because the "al_applink_data" bundle is
            // looked up inside them.
            final AppLinkEventData appLinkEventData = createAppLinkEventData(targetUrl, intent.getExtras());
            FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(appLinkEventData));
        }
    }

    private static final void tryFetchDeferredAppLink() {
        Logging.logInfo(tag, "tryFetchDeferredAppLink");

        // The fetch completes later in the completion handler, so this method returns before any
        // event is queued.
        AppLinkData.fetchDeferredAppLinkData(ActivityHelper.getInstance().getActivity(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        Logging.logInfo(tag, "onDeferredAppLinkDataFetched");

                        // Nothing is queued when no deferred link exists; only a log line marks
                        // that case.
                        if (appLinkData != null) {
                            final AppLinkEventData appLinkEventData = createAppLinkEventData(appLinkData.getTargetUri(),
                                    appLinkData.getArgumentBundle());
                            FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(appLinkEventData));

                        } else {
                            Logging.logInfo(tag, "no appLinkData available");
                        }
                    }
                });
    }

}
