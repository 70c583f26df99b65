/*
 * Asynchronous installation id and token lookups, each returned as a Task.
 */
package app.firebase.ids;

import com.google.android.gms.tasks.Task;

public interface InstallationTokens {

    Task getId();

    Task getToken(boolean forceRefresh);
}
