/*
 * Receives app close, start and restart events, each with the Context it happens in.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

public interface AppLifecycleListener {
    void onAppClosed(Context context);
    void onAppStarted(Context context);
    void onAppReStarted(Context context);
}
