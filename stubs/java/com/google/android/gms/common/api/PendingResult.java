/*
 * Stand-in for com.google.android.gms.common.api.PendingResult. The stand-in services do their work
 * when called, so the result is ready: await() returns it, and a callback gets it on the main looper
 * as Play services deliver it.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Allowed on the main thread here; Play services throw there.
     */
    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
