/*
 * Stand-in for Google Play services (not served here): a pending result that may already be done,
 * in which case get() returns it at once.
 */
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> extends PendingResult<R> {
    private final boolean mDone;

    public OptionalPendingResult(R result, boolean done) {
        super(result);
        mDone = done;
    }

    public boolean isDone() {
        return mDone;
    }

    public R get() {
        return mResult;
    }
}
