/*
 * Immutable record of an ad failure, made through AdErrorBuilder, holding a provider state, a type
 * name, a code and a free-text log. Each builder setter accepts only the first value and appends a
 * note to the log for any later one. build appends a further note when any field is still unset.
 */
package com.king.googlead;

import com.king.adprovider.AdProvider;

public class AdError {

    private final AdProvider.State mErrorState;
    private final String mErrorTypeName;
    private final int    mErrorCode;
    private final String mErrorLog;

    private AdError(AdErrorBuilder builder) {
        mErrorState = builder.mErrorState;
        mErrorTypeName = builder.mErrorTypeName;
        mErrorCode = builder.mErrorCode;
        mErrorLog = builder.mErrorLog;
    }

    public static AdErrorBuilder newBuilder() {
        return new AdErrorBuilder();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorLog() {
        return mErrorLog;
    }

    public AdProvider.State getErrorState() {
        return mErrorState;
    }

    public String getErrorTypeName() {
        return mErrorTypeName;
    }

    public static class AdErrorBuilder {

        /**
         * Marks the code as unset, so setErrorCode(-1) leaves the code open to a later value.
         */
        private final int      DEFAULT_INVALID_CODE = -1;
        private AdProvider.State mErrorState   = null;
        private String         mErrorTypeName = "";
        private int            mErrorCode = DEFAULT_INVALID_CODE;
        private String         mErrorLog = "";

        private AdErrorBuilder() { }

        private boolean isInValidAdError() {
            // An AdError is invalid if any of its state, type name, code or log is unset or empty.
            return mErrorState == null || mErrorTypeName.isEmpty() || mErrorCode == DEFAULT_INVALID_CODE ||
                    mErrorLog.isEmpty();
        }

        public AdErrorBuilder addToErrorLog(String label, String informationToLog) {
            // Appends in the form " label: info;", so entries pile up one after another, each with
            // a leading space.
            mErrorLog += " " + label + ": " + informationToLog + ";";
            return this;
        }

        public AdError build() {
            // Checked before the note is added, so the note itself does not count as log content;
            // an error with only a code set still gets the note.
            if (isInValidAdError()) {
                addToErrorLog("InvalidAdError", "At least one of the AdError variables were zero or empty");
            }

            return new AdError(this);
        }

        /**
         * Resets every field to its unset value so the same builder can be used for another error.
         */
        public AdErrorBuilder clearBuilder() {
            mErrorState   = null;
            mErrorTypeName = "";
            mErrorCode = DEFAULT_INVALID_CODE;
            mErrorLog = "";
            return this;
        }

        public AdErrorBuilder setErrorCode(int errorCode) {
            // First value wins: setErrorCode(3) followed by setErrorCode(5) keeps 3 and appends "
            // setErrorCodeError: Multiple errors were fired. Trying to override error code 3 with
            // 5;".
            if (mErrorCode == DEFAULT_INVALID_CODE) {
                mErrorCode = errorCode;
            } else {
                addToErrorLog("setErrorCodeError",
                              "Multiple errors were fired. Trying to override error code " + mErrorCode +
                              " with " + errorCode);
            }
            return this;
        }


        public AdErrorBuilder setErrorState(AdProvider.State errorState) {
            // The same first-value-wins rule applies to the state and, below, to the type name,
            // where an empty name counts as unset.
            if (mErrorState == null) {
                mErrorState = errorState;
            } else {
                addToErrorLog("setErrorStateError",
                              "Multiple errors were fired. Trying to override error state " + mErrorState +
                              " with " + errorState);
            }
            return this;
        }


        public AdErrorBuilder setErrorTypeName(String errorName) {
            if (mErrorTypeName.isEmpty()) {
                mErrorTypeName = errorName;
            } else {
                addToErrorLog("setErrorTypeNameError",
                              "Multiple errors were fired. Trying to override error type name " + mErrorTypeName +
                              " with " + errorName);
            }
            return this;
        }
    }
}
