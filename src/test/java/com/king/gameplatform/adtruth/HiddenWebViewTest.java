/*
 * Checks HiddenWebView against a local page and a closed port. launch returns a request id and
 * adds a GONE WebView to the activity's content view, and pollStatus reports the outcome. Status 0
 * means the load is still running or its final status has already been read; a final status is
 * handed out once.
 */
package com.king.gameplatform.adtruth;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.king.core.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;

import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class HiddenWebViewTest {
    private GameActivity activity;
    private Runs.Server server;

    @Before
    public void setUp() throws Exception {
        Runs.clearActivityHelperListeners();
        // The web view is added to this activity's content view, so the activity must exist before
        // launch.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        server = new Runs.Server(Collections.singletonMap("/adtruth", new Object[] {200, "<html><body>ok</body></html>"}));
    }

    @After
    public void tearDown() {
        server.stop();
        Runs.clearActivityHelperListeners();
    }

    /** Polls until the load is done and gives the state it ends in. */
    private static int awaitDone(HiddenWebView hidden, int requestId) {
        final int[] status = new int[1];
        // Keeps each poll in the array so the first non-zero status, which that poll consumes, can
        // be returned.
        Runs.await(() -> (status[0] = hidden.pollStatus(requestId)) != 0);
        return status[0];
    }

    @Test
    public void hiddenPageLoadsOrFailsAndIsReadOnceWhenDone() throws Exception {
        HiddenWebView hidden = new HiddenWebView();
        int page = hidden.launch(server.url("/adtruth"));
        // Ids start at 1 and count up, so the failing launch later gets 2.
        assertEquals(1, page);
        assertEquals(0, hidden.pollStatus(page));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The hidden view is the last child added to the content view.
        View view = content.getChildAt(content.getChildCount() - 1);
        assertEquals(WebView.class, view.getClass());
        assertEquals(View.GONE, view.getVisibility());

        // 2 marks a finished load; once done, the view is removed from the content view.
        assertEquals(2, awaitDone(hidden, page));
        assertEquals(-1, content.indexOfChild(view));
        assertEquals(0, hidden.pollStatus(page));
        assertEquals(Arrays.asList("GET /adtruth"), server.requests);

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so that
        // load fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        int failing = hidden.launch("http://127.0.0.1:" + closedPort + "/adtruth");
        assertEquals(2, failing);
        // The engine finishes the page after the error; the error stands.
        assertEquals(3, awaitDone(hidden, failing));
        // Like the successful load, the error status is handed out only once.
        assertEquals(0, hidden.pollStatus(failing));
    }
}
