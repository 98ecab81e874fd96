/*
 * Static bridge to a native ad state machine. Every native method takes the machine's address as
 * its last argument. The enums map readable names to the int codes those methods expect.
 */
package com.king.adprovider;

public class AdProvider {
    public static AdProviderWrapper wrapper;

    public static native int currentState(long stateMachineAddress);

    public static native void moveTo(int state, String message, long stateMachineAddress);

    public static native void moveToErrorState(int state, String message, int errorCode, String errorMessage, String errorDetails, long stateMachineAddress);

    public static native void sendAdProviderEvent(int event, String message, long stateMachineAddress);

    /**
     * Unlike moveTo, this returns a boolean result from the native side.
     */
    public static native boolean tryMoveTo(int state, String message, long stateMachineAddress);

    public enum ErrorCode {
        VIDEO_DOWNLOAD_FAILED(5005);

        public final int value;

        ErrorCode(int value) {
            this.value = value;
        }
    }

    /**
     * These codes go through sendAdProviderEvent, not moveTo. Their numbers overlap with State
     * codes 9 to 12.
     */
    public enum NonStateEvent {
        VideoFirstQuartile(9),
        VideoMidPoint(10),
        VideoThirdQuartile(11),
        VideoVolumeChanged(12);

        public final int value;

        NonStateEvent(int value) {
            this.value = value;
        }
    }

    /**
     * Each value equals the constant's ordinal, from 0 to 17 in declaration order. Callers that
     * index values() with a native code depend on this, so reordering or inserting constants would
     * break them.
     */
    public enum State {
        Init(0),
        ReadyToLoad(1),
        Loading(2),
        LoadingAd(3),
        ReadyToPlay(4),
        AboutToPlay(5),
        Playing(6),
        PlayCompleted(7),
        LearnMoreTouched(8),
        DisplayingCompanionAd(9),
        EndCardClicked(10),
        AdSessionCompleted(11),
        ReadyToPlayPaused(12),
        ReadyToPlayResumed(13),
        PlayingPaused(14),
        PlayingResumed(15),
        LoadFailed(16),
        PlayFailed(17);

        public final int value;

        State(int value) {
            this.value = value;
        }
    }
}
