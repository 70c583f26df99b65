// Stand-in for Google Play services' Task (an AAR that Maven cannot put on a class path):
// the result of an asynchronous call, here one that has already completed.
package com.google.android.gms.tasks;

public abstract class Task {
    public abstract boolean isSuccessful();
}
