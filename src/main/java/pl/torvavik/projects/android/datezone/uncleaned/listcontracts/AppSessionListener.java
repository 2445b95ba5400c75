/*
 * Extends the lifecycle callbacks with logout, attempted close and attempted logout events, and
 * defines the integer request codes for these actions.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import android.content.Context;

public interface AppSessionListener extends AppLifecycleListener {

    int CLOSE_CONFIRM = 2;
    int CLOSE_REQUEST = 1;
    int LOGOUT_CONFIRM = 3;
    int LOGOUT_REQUEST = 21;
    int RESTART_REQUEST = 31;
    /**
     * NO_REQUEST is -1, which no other code here uses.
     */
    int NO_REQUEST = -1;

    void onAppLogout(Context context);
    void onAppAttemptClose(Context context);
    void onAppAttemptLogOut(Context context);
}
