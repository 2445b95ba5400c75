/*
 * Package-private callback contract with one method that receives a Context and a SessionManager2.
 */
package pl.torvavik.projects.android.datezone.uncleaned.settings.fragments;

import android.content.Context;

import pl.torvavik.os.client.SessionManager2;

interface UserRestartInformer {
    void informUserNeedRestart(final Context context, SessionManager2 sessionManager);
}
