/*
 * What the native ad state machine calls on AdProvider.wrapper: one onEnter call per state it
 * enters, plus the app's focus changes and the OS version.
 */
package com.king.adprovider;

public interface AdProviderWrapper {
    void appGotFocus();

    void appLostFocus();

    float getOSVersion();

    void onEnterAboutToPlay();

    void onEnterAdSessionCompleted();

    void onEnterDisplayingCompanionAd();

    void onEnterInit(long nativeCallbackHandle);

    void onEnterLoadFailed();

    void onEnterLoading(String incompleteAdTagUrl, int bitRate, boolean videoDownloadEnabled, float volume);

    void onEnterLoadingAd();

    void onEnterPlayFailed();

    void onEnterPlayingPaused();

    void onEnterPlayingResumed();

    void onEnterReadyToLoad();
}
