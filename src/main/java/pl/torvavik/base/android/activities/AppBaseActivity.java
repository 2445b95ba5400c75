package pl.torvavik.base.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import pl.torvavik.base.android.activities.preferences.NativeAdViewFactory;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.base.android.widgets.toolbar.ToolbarActionBar;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.os.android.ads.factories.AdFactories;

/**
 * Base screen: uses a {@link Toolbar} from its layout as the action bar and gives access to the
 * window token.
 */
public abstract class AppBaseActivity extends TrackStateActivity implements IBaseActivity {

    private static final String FIELD_NAME_M_TOKEN = "mToken";

    private static final String DEFAULT_ACTION = "default";

    /**
     * Action bar wrapping the toolbar set by {@link #setToolbar(Toolbar)}.
     */
    private ToolbarActionBar _toolbarActionBar;

    /**
     * @return the activity's window token, read from the framework's field
     */
    public IBinder getToken() {
        return (IBinder) ReflectionsBase.get(this, FIELD_NAME_M_TOKEN);
    }

    /**
     * Makes the toolbar the action bar of this activity; null goes back to the window's own
     * action bar.
     */
    public void setToolbar(Toolbar toolbar) {
        if (toolbar == null) {
            _toolbarActionBar = null;
        } else if (_toolbarActionBar == null || _toolbarActionBar.getToolBarWrapper() != toolbar) {
            // the new action bar puts the options menu on the toolbar
            _toolbarActionBar = new ToolbarActionBar(toolbar, getTitle(), getWindow().getCallback());
        }
    }

    /**
     * @return the toolbar action bar when a toolbar was set, otherwise the window's action bar
     */
    @Override
    public ActionBar getActionBar() {
        return _toolbarActionBar != null ? _toolbarActionBar : super.getActionBar();
    }

    /**
     * With a toolbar set, the options menu is built again on it.
     */
    @Override
    public void invalidateOptionsMenu() {
        if (_toolbarActionBar != null) {
            _toolbarActionBar.invalidateOptionsMenu();
        } else {
            super.invalidateOptionsMenu();
        }
    }

    /**
     * @return the action of the intent that started the activity, "default" when it has none
     */
    public String getAction() {
        return getAction(getIntent());
    }

    /**
     * @return the action of the intent, "default" when it has none
     */
    public String getAction(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return action != null ? action : DEFAULT_ACTION;
    }

    public Context getContext() {
        return this;
    }

    /**
     * @return the factory of the app's native ads
     */
    public NativeAdViewFactory getNativeTorvavik() {
        return AdFactories.getNativeTorvavik();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context asContext() {
        return this;
    }
}
