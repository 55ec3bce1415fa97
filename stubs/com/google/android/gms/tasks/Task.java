// Stand-in for the Play services Tasks API: a task that is already complete, successful or not.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /** The listener runs on the main thread, after the caller has returned. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Activity ignored; the library removes the listener when it stops.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
