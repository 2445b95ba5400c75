/*
 * Shows a search result count on the screen that holds a list view. setCount stores the count and
 * runs updateRunnable on the UI thread through the list view's activity. The runnable writes the
 * count into the toolbar subtitle and, when the count is zero and a RefreshLayout is found, shows
 * a no-results dialog. The view and its activity are both held weakly, so a collected view or
 * activity makes the update skip silently.
 */
package pl.torvavik.projects.android.datezone.uncleaned.runnable;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

public class SearchCountUpdater {

    /**
     * Read by updateRunnable when it runs, so it shows the latest setCount value.
     */
    public int count;

    private Runnable updateRunnable = new Runnable() { 
        @Override
        public void run() {
            AbsListView absListView = listViewReference.get();
            if (absListView != null) {
                Context context = absListView.getContext();
                View view = absListView.getRootView();
                Resources res = context.getResources();
                Toolbar toolbar = (Toolbar) view.findViewById(MainView.ToolbarViewId);
                if (toolbar != null) {
                    // Example: a count of 12 gives the search_result_count text, then
                    // ByteSymbols.SPACE_STRING, then "12".
                    toolbar.setSubtitle(res.getString(pl.torvavik.base.common.R.string.search_result_count) + ByteSymbols.SPACE_STRING + count);
                }
                RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(view);
                if (refreshLayout != null) {
                    if (count == 0) {
                        DialogFragmentHelper dialogFragmentHelper = new DialogFragmentHelper();
                        dialogFragmentHelper.showDialogFragment(context, "NO_RESULT", res.getString(pl.torvavik.base.common.R.string.search_no_results), res.getString(pl.torvavik.base.common.R.string.close), "should_finish_be_involved");
                    }
                }
            }
        }
    };

    private WeakReference <AbsListView> listViewReference;
    private WeakReference<Activity> activityReference;

    public SearchCountUpdater(WeakReference<AbsListView> listViewReference) {
        setViewWeakReference(listViewReference);
    }

    /**
     * Wstawia liczbe wynikow do subtitle toolbara.
     * @param count wstawiana liczba.
     * @return boolean czy sie udalo
     */
    public boolean setCount(int count) {
        boolean done = false;
        this.count = count;
        // Returns false when no activity was recorded or it was collected; the count is still
        // stored.
        Activity activity = this.activityReference != null ? this.activityReference.get() : null;
        if (activity!=null) {
            new RunOnUiThreadRunnable(activity, this.updateRunnable).run();
            done=true;
        }
        return done;
    }

    public void setViewWeakReference(WeakReference<AbsListView> listViewWeakReference) {
        AbsListView absListView = listViewWeakReference.get();
        // A reference whose view is already gone is ignored, and the previous reference is kept.
        if(absListView!=null) {
            this.listViewReference = listViewWeakReference;
            // The activity is recorded only when the view's context is itself an Activity.
            // Otherwise activityReference is left unchanged, null if none was set before, and
            // setCount then returns false.
            if (Activity.class.isAssignableFrom(absListView.getContext().getClass())) {
                this.activityReference = new WeakReference<>((Activity) absListView.getContext());
            }
        }
    }
}
