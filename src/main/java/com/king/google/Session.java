/*
 * Wraps Google Sign-In for a native caller behind a state machine: public calls and Google Play
 * services callbacks become numbered events pushed onto mStateMachine, and listener objects
 * attached to states do the work when those states are entered. A sign-in request moves from
 * disconnected to a connecting state, which connects mGoogleApiClient. onConnected then leads to a
 * silent or a dialog sign-in state, and the sign-in result leads to signed-in or back to
 * disconnected. Outcomes reach native code through the notify methods, each given the handle in
 * mInstance. mCurrentAccount carries the signed-in account from the result handler to the
 * signed-in state.
 */
package com.king.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.king.core.activityhelper.ActivityHelper;
import com.king.google.hsm.Event;
import com.king.google.hsm.StateListener;
import com.king.google.hsm.StateMachine;
import com.king.logging.Logging;

public class Session
        implements ActivityHelper.ActivityResultListener,
                   GoogleApiClient.ConnectionCallbacks,
                   GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request code for the sign-in dialog activity; onActivityResult handles only results that
     * carry this code.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Event ids pushed onto mStateMachine; each transition in the constructor maps one of these to
     * a target state id.
     */
    private static final int EVENT_SUCCESS       = 0;
    private static final int EVENT_FAILED        = 1;
    private static final int EVENT_DONE          = 2;
    private static final int EVENT_SIGN_IN_SILENT = 3;
    private static final int EVENT_SIGN_IN_DIALOG = 4;
    private static final int EVENT_SUSPEND       = 5;
    private static final int EVENT_DISCONNECT    = 6;

    /**
     * State ids; the constructor's builder arranges them as a tree, with the second argument of
     * addState naming the parent.
     */
    public static final int STATE_ROOT           = 0;
    public static final int STATE_DISCONNECTED   = 1;
    public static final int STATE_CONNECTING     = 2;
    public static final int STATE_CONNECT_SILENT = 3;
    public static final int STATE_CONNECT_DIALOG = 4;
    public static final int STATE_SUSPENDED      = 5;
    public static final int STATE_CONNECTED      = 6;
    public static final int STATE_SIGNED_OUT     = 7;
    public static final int STATE_SIGN_IN_SILENT = 8;
    public static final int STATE_SIGN_IN_DIALOG = 9;
    public static final int STATE_SIGNED_IN      = 10;

    /**
     * Native handle passed back in every notify call; close sets it to 0, so any notification
     * after that carries 0.
     */
    private long mInstance;
    private StateMachine mStateMachine;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by handleSignInResult and read by StateSignedIn, which dereferences it without a null
     * check.
     */
    private GoogleSignInAccount mCurrentAccount;

    public Session(long instance, String accessToken) {
        super();
        mInstance = instance;

        // Builds the tree and starts in STATE_DISCONNECTED. Only the two connecting leaves declare
        // EVENT_SUCCESS, so success after connecting picks silent or dialog sign-in by which leaf
        // is current. EVENT_FAILED is declared on their parent STATE_CONNECTING and on
        // STATE_SIGNED_OUT, the parent of both sign-in states. EVENT_DISCONNECT is declared on
        // STATE_CONNECTED.
        mStateMachine = new StateMachine
                .Builder()
                .addState     (STATE_ROOT)
                .done()
                    .addState     (STATE_DISCONNECTED, STATE_ROOT, new StateDisconnected())
                        .addTransition(EVENT_SIGN_IN_SILENT, STATE_CONNECT_SILENT)
                        .addTransition(EVENT_SIGN_IN_DIALOG, STATE_CONNECT_DIALOG)
                    .done()
                    .addState     (STATE_CONNECTING, STATE_ROOT, new StateConnecting())
                        .addTransition(EVENT_FAILED, STATE_DISCONNECTED)
                    .done()
                    .addState     (STATE_CONNECT_SILENT, STATE_CONNECTING)
                        .addTransition(EVENT_SUCCESS, STATE_SIGN_IN_SILENT)
                    .done()
                    .addState     (STATE_CONNECT_DIALOG, STATE_CONNECTING)
                        .addTransition(EVENT_SUCCESS, STATE_SIGN_IN_DIALOG)
                    .done()
                    .addState     (STATE_SUSPENDED, STATE_CONNECTING)
                    .done()
                    .addState     (STATE_CONNECTED, STATE_ROOT)
                        .addTransition(EVENT_DISCONNECT, STATE_DISCONNECTED)
                    .done()
                .addState     (STATE_SIGNED_OUT, STATE_CONNECTED)
                        .addTransition(EVENT_SUCCESS, STATE_SIGNED_IN)
                        .addTransition(EVENT_FAILED, STATE_DISCONNECTED)
                    .done()
                    .addState     (STATE_SIGN_IN_SILENT, STATE_SIGNED_OUT, new StateSignInSilent())
                    .done()
                    .addState     (STATE_SIGN_IN_DIALOG, STATE_SIGNED_OUT, new StateSignInDialog())
                    .done()
                    .addState     (STATE_SIGNED_IN, STATE_CONNECTED, new StateSignedIn())
                    .done()
                .build(STATE_DISCONNECTED);

        // Registers for activity results so the dialog's sign-in result reaches onActivityResult;
        // close removes this registration.
        ActivityHelper helper = ActivityHelper.getInstance();
        helper.addActivityResultListener(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso =
                new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(accessToken)
                        .requestServerAuthCode(accessToken)
                        .requestEmail()
                        .requestScopes(new Scope("https://www.googleapis.com/auth/contacts.readonly"))
                        .build();

        // Build a GoogleApiClient with access to the Google Sign-In API
        // and the options specified by gso.
        mGoogleApiClient =
                new GoogleApiClient
                        .Builder(helper.getActivity())
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
    }

    /**
     * Stops activity-result delivery, disconnects the API client and clears the native handle; it
     * does not touch the state machine.
     */
    public void close() {
        ActivityHelper.getInstance().removeActivityResultListener(this);
        mGoogleApiClient.disconnect();
        mInstance = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other listeners and are ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // In a connecting leaf state this advances to the matching sign-in state.
        mStateMachine.push(EVENT_SUCCESS);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // The error message becomes the event data that StateDisconnected forwards to
        // notifySessionOpenFailed.
        mStateMachine.push(EVENT_FAILED, result.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mStateMachine.push(EVENT_SUSPEND);
    }

    /**
     * true requests silent sign-in and false the sign-in dialog; from STATE_DISCONNECTED these
     * lead to STATE_CONNECT_SILENT or STATE_CONNECT_DIALOG.
     */
    public void signIn(boolean silently) {
        if (silently) {
            mStateMachine.push(EVENT_SIGN_IN_SILENT);
        } else {
            mStateMachine.push(EVENT_SIGN_IN_DIALOG);
        }
    }

    /**
     * EVENT_DISCONNECT has a transition only from STATE_CONNECTED, the parent of the signed-out
     * and signed-in states.
     */
    public void signOut() {
        mStateMachine.push(EVENT_DISCONNECT);
    }

    public void update() {
        mStateMachine.update();
    }

    private native void notifySessionOpen(long instance, String id, String idToken, String authToken);

    private native void notifySessionOpenFailed(long instance, String message);

    private native void notifySessionClosed(long instance);

    /**
     * Shared by the silent and dialog paths. Success pushes EVENT_SUCCESS toward STATE_SIGNED_IN,
     * and failure pushes EVENT_FAILED with the status message toward STATE_DISCONNECTED.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Stored before the push so that StateSignedIn finds the account when it runs.
            mCurrentAccount = result.getSignInAccount();
            mStateMachine.push(EVENT_SUCCESS);
        } else {
            Logging.logInfo("Google+", "Google SignIn failed: " + result.getStatus());
            // Cleared so that a failed attempt leaves no account from an earlier sign-in.
            mCurrentAccount = null;
            mStateMachine.push(EVENT_FAILED, result.getStatus().getStatusMessage());
        }

    }

    private final class StateConnecting extends StateListener {
        @Override
        public void onEnterState(Event event) {
            // Attached to STATE_CONNECTING; the outcome comes back through onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect();
        }
    }

    private final class StateDisconnected extends StateListener {
        @Override
        public void onEnterState(Event event) {
            // The event is null when the state is entered without one, and then nothing is
            // reported.
            if (event != null) {
                switch (event.getId()) {
                    case EVENT_FAILED:
                        // Drops the half-open connection before reporting. The message is the
                        // connection error or the sign-in status text, or it is absent when the
                        // dialog state failed for lack of an activity.
                        mGoogleApiClient.disconnect();
                        notifySessionOpenFailed(mInstance, event.getData());
                        break;
                    case EVENT_DISCONNECT:
                        // Signs out first only when connected. In that case the client is
                        // disconnected and the native side told only after sign-out completes; an
                        // unconnected client reports closed at once.
                        if (mGoogleApiClient.isConnected()) {
                            Auth.GoogleSignInApi
                                    .signOut(mGoogleApiClient)
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            mGoogleApiClient.disconnect();
                                            notifySessionClosed(mInstance);
                                        }
                                    });
                        } else {
                            notifySessionClosed(mInstance);
                        }
                        break;
                }
            }
        }
    }

    private final class StateSignInSilent extends StateListener {
        @Override
        public void onEnterState(Event event) {
            // silentSignIn may already hold a result, such as a cached sign-in, or may deliver it
            // later through the callback; both routes end in handleSignInResult.
            OptionalPendingResult<GoogleSignInResult> pendingResult =
                    Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
            if (pendingResult.isDone()) {
                handleSignInResult(pendingResult.get());
            } else {
                pendingResult.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(GoogleSignInResult result) {
                        handleSignInResult(result);
                    }
                });
            }
        }
    }

    private final class StateSignInDialog extends StateListener {
        @Override
        public void onEnterState(Event event) {
            Activity activity = ActivityHelper.getInstance().getActivity();
            if (activity != null) {
                // The dialog's outcome arrives in onActivityResult under RC_SIGN_IN.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                activity.startActivityForResult(signInIntent, RC_SIGN_IN);
            } else {
                // Without an activity the dialog cannot start, so the attempt fails with no
                // message data.
                mStateMachine.push(EVENT_FAILED);
            }
        }
    }

    private final class StateSignedIn extends StateListener {
        @Override
        public void onEnterState(Event event) {
            // Logs the account, then passes its id, ID token and server auth code to native code.
            Logging.logInfo("Google+",
                            "Account info"                          + "\n" +
                            "name:\t"        + mCurrentAccount.getDisplayName()   + "\n" +
                            "email:\t"        + mCurrentAccount.getEmail()       + "\n" +
                            "id:\t\t"        + mCurrentAccount.getId());
            notifySessionOpen(mInstance,
                    mCurrentAccount.getId(),
                    mCurrentAccount.getIdToken(),
                    mCurrentAccount.getServerAuthCode());
        }
    }
}
