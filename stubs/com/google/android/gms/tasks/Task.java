// Stand-in for Google Play services' Task (an AAR that Maven cannot put on a class path):
// the result of an asynchronous call, here one that has already completed.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task {
    public abstract boolean isSuccessful();

    /**
     * The task has already completed, so the listener is called at once.
     */
    public Task addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        // Runs the listener synchronously here; the Play services Task posts it to the main
        // thread, even when the task has already completed.
        listener.onComplete(this);
        return this;
    }
}
