// Stand-in for Google Play services' Task: a finished call's result or failure, handed to each
// listener on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    public Task(TResult aResult, Exception aException) {
        mResult = aResult;
        mException = aException;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> aListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aListener.onComplete(Task.this);
            }
        });
        return this;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
