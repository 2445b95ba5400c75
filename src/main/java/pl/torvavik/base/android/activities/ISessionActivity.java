/*
 * Activity contract that extends IBaseActivity with access to a SessionManager2, whose getter
 * declares IllegalStateException.
 */
package pl.torvavik.base.android.activities;

import pl.torvavik.os.client.SessionManager2;

public interface ISessionActivity extends IBaseActivity {

    SessionManager2 getSessionManager() throws IllegalStateException;


}
