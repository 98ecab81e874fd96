/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): the deferred app link. The fetch asks the graph server (see
 * FacebookSdk.getGraphBaseUrl) for the app's activities and reads applink_url and
 * applink_args.extras from the answer; with no link it hands on null.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

import java.util.Iterator;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri mTargetUri;
    private final Bundle mArgumentBundle;

    private AppLinkData(Uri targetUri, Bundle argumentBundle) {
        mTargetUri = targetUri;
        mArgumentBundle = argumentBundle;
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public Bundle getArgumentBundle() {
        return mArgumentBundle;
    }

    /**
     * The context argument is not used here, whereas the SDK's fetch checks that it is not null
     * and reads the app's ID through it.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        Bundle parameters = new Bundle();
        parameters.putString("event", "DEFERRED_APP_LINK");
        new GraphRequest(null, "/" + FacebookSdk.getApplicationId() + "/activities", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        String url = json == null ? "" : json.optString("applink_url");
                        if (url.isEmpty()) {
                            handler.onDeferredAppLinkDataFetched(null);
                            return;
                        }
                        Bundle extras = new Bundle();
                        JSONObject args = json.optJSONObject("applink_args");
                        JSONObject values = args == null ? null : args.optJSONObject("extras");
                        if (values != null) {
                            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                extras.putString(key, values.optString(key));
                            }
                        }
                        Bundle appLinkData = new Bundle();
                        appLinkData.putString("target_url", url);
                        appLinkData.putBundle("extras", extras);
                        Bundle argumentBundle = new Bundle();
                        argumentBundle.putBundle("al_applink_data", appLinkData);
                        handler.onDeferredAppLinkDataFetched(new AppLinkData(Uri.parse(url), argumentBundle));
                    }
                }).executeAsync();
    }
}
