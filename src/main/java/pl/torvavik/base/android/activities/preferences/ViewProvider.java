package pl.torvavik.base.android.activities.preferences;

import android.view.View;

/**
 * Object that can be shown as a view.
 */
public interface ViewProvider {

    View asView();
}
