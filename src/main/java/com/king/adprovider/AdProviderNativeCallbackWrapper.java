/*
 * Binds one native state machine address and forwards enum-typed calls to the static natives in
 * AdProvider. Each call converts its enum to that enum's int value and appends the stored address.
 */
package com.king.adprovider;

public class AdProviderNativeCallbackWrapper {
    private final long mAdProviderStateMachineAddress;

    public AdProviderNativeCallbackWrapper(long adProviderStateMachineAddress) {
        this.mAdProviderStateMachineAddress = adProviderStateMachineAddress;
    }

    public AdProvider.State currentState() {
        // The native int is turned back into a State by array index. This is correct only while
        // value equals ordinal, and a code outside 0 to 17 throws ArrayIndexOutOfBoundsException.
        return AdProvider.State.values()[AdProvider.currentState(this.mAdProviderStateMachineAddress)];
    }

    public void moveTo(AdProvider.State state, String message) {
        AdProvider.moveTo(state.value, message, this.mAdProviderStateMachineAddress);
    }

    public void moveToErrorState(AdProvider.State state, String message, int errorCode, String errorMessage, String errorDetails) {
        AdProvider.moveToErrorState(state.value, message, errorCode, errorMessage, errorDetails, this.mAdProviderStateMachineAddress);
    }

    public void sendAdProviderEvent(AdProvider.NonStateEvent event, String message) {
        AdProvider.sendAdProviderEvent(event.value, message, this.mAdProviderStateMachineAddress);
    }

    public void tryMoveTo(AdProvider.State state, String message) {
        // The boolean returned by the native tryMoveTo is discarded here.
        AdProvider.tryMoveTo(state.value, message, this.mAdProviderStateMachineAddress);
    }
}
