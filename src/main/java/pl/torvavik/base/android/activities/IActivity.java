package pl.torvavik.base.android.activities;

import android.content.res.Resources;
import android.view.WindowManager;

/**
 * An app screen with a session: the activity plus the framework calls other parts use on it.
 */
public interface IActivity extends ISessionActivity {

    Resources getResources();

    WindowManager getWindowManager();

    void runOnUiThread(Runnable action);
}
