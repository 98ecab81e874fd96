/*
 * Tests the Google sign-in Session against shadowed sign-in and connectivity. A test calls signIn
 * or signOut, pumps frames() so Session.update and the main looper both run, answers any sign-in
 * activity, and then reads the notify calls NativeEngine recorded. setUp signs out and resets the
 * recorded calls, so each test starts with no account and an empty log.
 */
package com.king.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.king.core.GameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import nativeengine.NativeEngine;
import testsupport.Runs;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private GameActivity activity;

    @Before
    public void setUp() {
        Runs.clearActivityHelperListeners();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Removes an account left by an earlier test, so a silent sign-in has none to reuse.
        Auth.GoogleSignInApi.signOut(null);
        NativeEngine.reset();
    }

    @After
    public void tearDown() {
        Runs.clearActivityHelperListeners();
    }

    /** Runs the engine's frames and the main thread until both are quiet. */
    private static void frames(Session... sessions) {
        // Five rounds give work that update posts to the main thread time to run and be seen by a
        // later update.
        for (int i = 0; i < 5; i++) {
            for (Session session : sessions) {
                session.update();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks the request is the Google sign-in intent and returns RESULT_OK with the given extras;
     * an error extra makes that same OK result a failure.
     */
    private void answerDialog(Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void silentThenDialogSignInFailureSignOutAndSecondStart() {
        Session session = new Session(7, "client-1");
        // With no account, a silent sign-in fails with SIGN_IN_REQUIRED.
        session.signIn(true);
        frames(session);
        assertEquals(Arrays.asList("notifySessionOpenFailed(7, SIGN_IN_REQUIRED)"), NativeEngine.calls("notifySessionOpenFailed"));

        session.signIn(false);
        frames(session);
        // id, id_token and server_auth_code reach notifySessionOpen; email and name do not appear
        // in it.
        answerDialog(new Intent().putExtra("id", "u-1").putExtra("email", "u@example.org").putExtra("name", "U One")
                .putExtra("id_token", "idt-1").putExtra("server_auth_code", "code-1"));
        frames(session);
        assertEquals(Arrays.asList("notifySessionOpen(7, u-1, idt-1, code-1)"), NativeEngine.calls("notifySessionOpen"));

        // A second session with the same client id signs in silently with the account the dialog
        // left.
        Session second = new Session(8, "client-1");
        second.signIn(true);
        frames(second);
        assertEquals("notifySessionOpen(8, u-1, idt-1, code-1)", NativeEngine.calls("notifySessionOpen").get(1));
        second.close();

        // Only session 7 reports a close.
        session.signOut();
        frames(session);
        assertEquals(Arrays.asList("notifySessionClosed(7)"), NativeEngine.calls("notifySessionClosed"));

        // Resetting the log lets the failure check below expect a single entry.
        NativeEngine.reset();
        session.signIn(false);
        frames(session);
        answerDialog(new Intent().putExtra("error", "access denied"));
        frames(session);
        assertEquals(Arrays.asList("notifySessionOpenFailed(7, access denied)"), NativeEngine.calls("notifySessionOpenFailed"));
    }

    @Test
    public void connectionFailureIsReportedWithoutOpeningTheDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the session see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Session session = new Session(7, "client-1");
        session.signIn(false);
        frames(session);
        // The whole log holds only the failure, so no other native call was made.
        assertEquals("[notifySessionOpenFailed(7, NETWORK_ERROR)]", NativeEngine.calls().toString());
        // No sign-in activity was started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
