/*
 * Part of the native engine stand-in (see NativeEngine): the Google sign-in Session's natives.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.king.google.Session")
public class ShadowSession {
    @Implementation
    protected void notifySessionOpen(long instance, String id, String idToken, String authToken) {
        // Only recorded; no session is opened natively.
        NativeEngine.record("notifySessionOpen", instance, id, idToken, authToken);
    }

    @Implementation
    protected void notifySessionOpenFailed(long instance, String message) {
        NativeEngine.record("notifySessionOpenFailed", instance, message);
    }

    @Implementation
    protected void notifySessionClosed(long instance) {
        NativeEngine.record("notifySessionClosed", instance);
    }
}
