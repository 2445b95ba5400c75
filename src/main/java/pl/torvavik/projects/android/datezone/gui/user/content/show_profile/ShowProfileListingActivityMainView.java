/*
 * Shows search results as a grid of profiles fed by a background search thread. When created, it
 * finishes at once if it is being restored and the always-finish option is on. Otherwise it takes
 * the BaseSearchThread that the application keeps in its thread map under "workerThread", builds
 * the layout, sets the toolbar titles, sizes the grid columns to the screen and binds the grid to
 * that thread's adapter. The search thread outlives configuration changes, so it is cancelled in
 * onDestroy only when the activity is really finishing.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.show_profile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.GridView;

import pl.torvavik.base.android.activities.IActivity;
import pl.torvavik.base.android.applications.ThreadMapApp;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.views.RefreshLayout;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.R;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.threads.BaseSearchThread;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.uncleaned.utils.UtilsApp;

/**
 * Aktywnosc startowa strony wyszukiwania
 */

public class ShowProfileListingActivityMainView extends BaseDatezoneActivity {

    BaseSearchThread searchThread;
    SwipeRefreshLayout refreshLayout;
    private MainView mainView;
    private Toolbar toolbar;
    private GridView gridView;
    private boolean configChanged;

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        getEventsInterface(this).sendScreen("ShowProfileListingActivityMainView");

        getSessionManager();
        // Restoring from saved state with the always-finish option on closes the screen instead of
        // rebuilding it.
        if (savedInstanceState != null && UtilsApp.isAlwaysFinishActivitiesOptionEnabled(this)) {
            finish();
        } else {
            Context ctx = getApplicationContext();
            BaseSearchThread theSearchThread = null;
            // ctx stays non-null only when the application object is a ThreadMapApp, because only
            // that class exposes the thread map.
            ctx = ctx != null && ThreadMapApp.class.isAssignableFrom(ctx.getClass()) ? (ThreadMapApp) ctx : null;
            if (ctx != null) {
                ThreadMapApp asThMap = (ThreadMapApp) ctx;
                theSearchThread = (BaseSearchThread) asThMap.getThreadsMap().get("workerThread");
            }
            searchThread = theSearchThread;
            // The search thread must already be running when the screen opens, because
            // showProfileList binds the grid to it. A missing thread is a hard failure, not an
            // empty list.
            if(searchThread==null) {
                throw new RuntimeException("Call to null search Thread. Thread not started or execution error");
            }
            // The view is built and installed only once per instance, so a second call with a
            // non-null mainView keeps the existing layout.
            if(mainView == null) {
                createView();
                setView(savedInstanceState);
            }

            showProfileList();
        }
    }



    private void showAdvert(Bundle savedInstanceState, SessionManager2 sessionManager2) {
       if(savedInstanceState == null) {
           User2 currentUser = sessionManager2.getCurrentUser();
           ActivationRepository ar =  currentUser.getActivation();
           Validatable ark;
           boolean validAction = ar != null && ((ark = ar.getPacket(330))!=null) && ark.isValid();
           if(!validAction) {
               AdsInterfaces adsi = getAdsInterface(this);
               IActivity iActivity = UtilsActivities.unwrapAs(this,IActivity.class);
               adsi.loadAndShowInterstitialAds(iActivity,adsi.getDelegateSafe().getMoPubUnit("mopub_nrw1p"));
           }
       }
    }

    private void createView() {
        mainView = new MainView(this,R.layout.list_profiles_layout)
                .setToolbarExDrawable(this.peekSettings())
                .setProgressIndeterminateDrawable(this.peekSettings());
        setHeadsAsUpLeft(true);
    }

	@Override
	public boolean onMenuItemSelected(int menuId, MenuItem menuItem) {
		boolean processed = false;
		switch (menuItem.getItemId()) {
			// The toolbar's up/home button closes the screen. Every other item is left to the base
			// class.
			case android.R.id.home: {
				processed = true;
				finish();
				break;
			}
			default: {
			    processed = super.onMenuItemSelected(menuId,menuItem);
			    break;
			}
		}
		return processed;
	}

    /**
     * The content view is set before the toolbar titles are changed. Without a ToolbarActionBar
     * the titles are skipped and only a warning is logged.
     */
    private void setView(Bundle savedInstanceState) {
        ToolbarActionBar tbab = getTBAB();
        setContentView(mainView);
        if(tbab != null) {
			Activity activity = getActivity();
			Resources resources = activity.getResources();
			tbab.setSizedTitle(resources.getString(R.string.search_results), 14L);
			tbab.setSizedSubTitle(resources.getString(R.string.searching_alone_text),12L);
        } else getLogger().warn("TBAB null! in {}", getClass().getSimpleName());

    }
    /**
     * The refresh spinner is turned on before binding, so it shows while the search thread fills
     * the adapter.
     */
    private void showProfileList() {
        gridView = (GridView) mainView.findViewById(R.id.profileGridView);
        gridView.setNumColumns(getMaxColumns(this, 160));
        RefreshLayout refreshLayout = UtilsActivities.findRefreshLayout(mainView);
        if(refreshLayout != null) refreshLayout.setRefreshing(true);
        searchThread.bindViewToSearchAdapter(gridView);
    }

    /**
     * Columns equal the display width in pixels divided by columnsWith dp converted to pixels,
     * truncated. For example, 1080 px at density 3.0 gives 1080 / 480 = 2 columns. A null activity
     * gives 2 / 1.0 = 2. A display narrower than one column gives 0.
     */
    public static int getMaxColumns(Activity activity,int columnsWith) {
        float scalefactor = 1.0f;
        if (activity != null) {
            Resources r = activity.getResources();
            DisplayMetrics displayMetrics = r.getDisplayMetrics();
            scalefactor = displayMetrics.density * columnsWith;
        }
        int width = activity != null ? activity.getWindowManager().getDefaultDisplay().getWidth() : 2;
        return (int) (width / scalefactor);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rotation also destroys the activity, and the ad and the search are kept through it.
        if(isFinishing()) {
            AdsInterfaces adsi = getAdsInterface(this);
            IActivity iActivity = UtilsActivities.unwrapAs(this,IActivity.class);
            adsi.destroyInterstitial(iActivity,adsi.getDelegateSafe().getMoPubUnit("mopub_i1p"));
            if(searchThread!=null) {
                searchThread.cancelSearch();
            }
        }
    }

    /**
     * Only these accessors read or write this flag in this class.
     */
    public boolean isConfigChanged() {
        return configChanged;
    }

    public void setConfigChanged(boolean configChanged) {
        this.configChanged = configChanged;
    }
}
