// Stand-in for Google Play services' OnCompleteListener (an AAR that Maven cannot put on a class
// path): called when a Task has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener {
    void onComplete(Task task);
}
