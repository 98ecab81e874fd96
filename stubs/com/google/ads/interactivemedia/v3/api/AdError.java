/*
 * Stand-in for the Google IMA SDK (an ad service this build cannot have): what went wrong while loading or playing an ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public enum AdErrorType { LOAD, PLAY }

    public enum AdErrorCode {
        VAST_LOAD_FAILED(1005), VAST_MALFORMED_RESPONSE(100), VAST_EMPTY_RESPONSE(1009), VIDEO_PLAY_ERROR(400);

        final int number;

        AdErrorCode(int number) {
            this.number = number;
        }
    }

    private final AdErrorType mErrorType;
    private final AdErrorCode mErrorCode;

    AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        mErrorType = errorType;
        mErrorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return mErrorType;
    }

    public int getErrorCodeNumber() {
        return mErrorCode.number;
    }
}
