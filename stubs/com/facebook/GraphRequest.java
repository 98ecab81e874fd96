/*
 * Stand-in for the Facebook SDK (a sign-in service this build cannot have): one request to the graph server. executeAsync sends an HTTP GET
 * to the base URL, the API version and the path, with the parameters and the token in the query,
 * and hands the parsed JSON body, or the error it names, to the callback on the main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.internal.ServerProtocol;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    String url() {
        Uri.Builder url = Uri.parse(FacebookSdk.getGraphBaseUrl() + "/" + ServerProtocol.getAPIVersion() + mGraphPath).buildUpon();
        for (String key : mParameters.keySet()) {
            url.appendQueryParameter(key, String.valueOf(mParameters.get(key)));
        }
        if (mAccessToken != null) {
            url.appendQueryParameter("access_token", mAccessToken.getToken());
        }
        return url.build().toString();
    }

    /** Sends the request on this thread and reads the answer. */
    static GraphResponse fetch(String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            int status = connection.getResponseCode();
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; input != null && (read = input.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            connection.disconnect();
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            JSONObject error = json.optJSONObject("error");
            if (error != null || status >= 400) {
                return new GraphResponse(null, new FacebookRequestError(error != null ? error.optString("message") : "HTTP " + status));
            }
            return new GraphResponse(json, null);
        } catch (IOException | org.json.JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString()));
        }
    }

    public void executeAsync() {
        final Handler main = new Handler(Looper.getMainLooper());
        FacebookSdk.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = fetch(url(), mHttpMethod.name());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onCompleted(response);
                        }
                    }
                });
            }
        });
    }
}
