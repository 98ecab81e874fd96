/*
 * Part of the native engine stand-in (see NativeEngine): the ad state machine behind AdProvider's natives. Each move
 * sets the state it names; tryMoveTo always succeeds.
 */
package nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.king.adprovider.AdProvider")
public class ShadowAdProvider {
    @Implementation
    protected static int currentState(long stateMachineAddress) {
        NativeEngine.record("currentState", stateMachineAddress);
        // Every address reads the same single state held by NativeEngine, so separate state
        // machines are not kept apart in this stub.
        return NativeEngine.adProviderState();
    }

    @Implementation
    protected static void moveTo(int state, String message, long stateMachineAddress) {
        NativeEngine.record("moveTo", state, message, stateMachineAddress);
        NativeEngine.setAdProviderState(state);
    }

    @Implementation
    protected static void moveToErrorState(int state, String message, int errorCode, String errorMessage, String errorDetails, long stateMachineAddress) {
        NativeEngine.record("moveToErrorState", state, message, errorCode, errorMessage, errorDetails, stateMachineAddress);
        // Only the state is kept; the error code and texts are just recorded.
        NativeEngine.setAdProviderState(state);
    }

    @Implementation
    protected static void sendAdProviderEvent(int event, String message, long stateMachineAddress) {
        NativeEngine.record("sendAdProviderEvent", event, message, stateMachineAddress);
    }

    @Implementation
    protected static boolean tryMoveTo(int state, String message, long stateMachineAddress) {
        NativeEngine.record("tryMoveTo", state, message, stateMachineAddress);
        NativeEngine.setAdProviderState(state);
        return true;
    }
}
