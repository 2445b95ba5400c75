/*
 * An AppSessionListener that holds a SessionManager2 through a setter and a getter, and redeclares
 * onAppReStarted.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

import pl.torvavik.os.client.SessionManager2;

public interface SessionAwareListener extends AppSessionListener {
	@Override
	void onAppReStarted(Context context);
    void setSessionManager(SessionManager2 sessionManager2);
    SessionManager2 getSessionManager();
}
