/*
 * Hands a batch of search-result profiles to a SearchProfileAdapter and refreshes it when run.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import ch.qos.logback.classic.Logger;

import java.util.Arrays;

import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.projects.android.common.dao.profile.ProfileData;
import pl.torvavik.projects.android.datezone.adapters.SearchProfileAdapter;

public class AdapterUpdateRunnable implements Runnable {

    private final SearchProfileAdapter adapter;
    private final ProfileData[] profiles;

    private static Logger getRootLogger() {
        return RootLogger.get().getRootLogger();
    }

    public AdapterUpdateRunnable(SearchProfileAdapter adapter, ProfileData[] profiles) {
        this.adapter = adapter;
        this.profiles = profiles;
    }

    @Override
    public void run() {
        // A null adapter makes run a no-op. Otherwise the profiles are added as a fixed-size list
        // view of the array, and notifyDataSetChanged tells the list to redraw, so run belongs on
        // the UI thread.
        if (adapter != null) {
            getRootLogger().debug("UPDATE ADAPTER FROM  SEARCH RESULT SET RUNNABLE {}", getClass().getName());
            adapter.addProfilesList(Arrays.asList(profiles));
            adapter.notifyDataSetChanged();
        }
    }
}
