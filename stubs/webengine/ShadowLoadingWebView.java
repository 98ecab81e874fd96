/*
 * Stand-in for the WebView's web engine, a renderer these machines lack (Robolectric's WebView only
 * records the URL it is given). loadUrl fetches the page over HTTP on a background thread and then,
 * on the main thread, tells the view's client as the engine does: a page that answers (whatever its
 * status) finishes; a URL that can't be reached gets onReceivedError, then finishes. Nothing is
 * rendered and no script runs. Registered in robolectric.properties.
 */
package webengine;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView view;

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.getResponseCode();
                    InputStream body = connection.getErrorStream() != null ? connection.getErrorStream() : connection.getInputStream();
                    while (body.read(new byte[4096]) != -1) {
                        // the page is read whole and not rendered
                    }
                    body.close();
                } catch (IOException | ClassCastException e) {
                    error = e.toString();
                }
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewClient client = getWebViewClient();
                        if (client == null) {
                            return;
                        }
                        if (failure != null) {
                            client.onReceivedError(view, WebViewClient.ERROR_CONNECT, failure, url);
                        }
                        client.onPageFinished(view, url);
                    }
                });
            }
        }, "web engine").start();
    }
}
