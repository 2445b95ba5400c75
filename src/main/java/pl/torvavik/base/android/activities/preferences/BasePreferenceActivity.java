package pl.torvavik.base.android.activities.preferences;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.android.widgets.Toolbar;
import pl.torvavik.os.android.ads.factories.AdFactories;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtendedPreferenceManager;

/**
 * Preference screen shown inside the app's {@link MainView} (toolbar, background, progress), with
 * the headers taken from an xml resource chosen by the session, and only the fragments of those
 * headers allowed to open.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

    @Nullable
    private MainView _mainView;

    private List<String> _validFragmentList;

    private ExtendedPreferenceManager _extendedPreferenceManager;

    /**
     * @return the header xml resource for the session state; the session manager may be null
     */
    protected abstract int getValidHeaderResId(@Nullable SessionManager2 sessionManager);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapContentInMainView();
    }

    /**
     * Moves the content the preference activity built into the content area of a new main view,
     * which becomes the activity's content.
     */
    private void wrapContentInMainView() {
        ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
        if (contentParent != null && _mainView == null) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < contentParent.getChildCount(); i++) {
                children.add(contentParent.getChildAt(i));
            }
            contentParent.removeAllViews();
            MainView mainView = new MainView(this);
            for (View child : children) {
                mainView.getContentView().addView(child, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            _mainView = mainView;
            setContentView(mainView);
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                toolbar.setTitle(getTitle());
            }
        }
    }

    @Nullable
    public MainView getMainView() {
        return _mainView;
    }

    @Nullable
    public Toolbar getToolbar() {
        return _mainView != null ? _mainView.getToolBar() : null;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * @return true when the header list exists and got the background
     */
    public boolean setListBackground(Drawable background) {
        ListView listView = getListView();
        if (listView != null) {
            listView.setBackground(background);
            return true;
        }
        return false;
    }

    public NativeAdViewFactory getNativeTorvavik() {
        return AdFactories.getNativeTorvavik();
    }

    /**
     * Loads the headers of the resource into the list and remembers their fragments as the ones
     * allowed to open.
     */
    protected void tryFillFragments(int headersResId, List<Header> target) {
        loadHeadersFromResource(headersResId, target);
        List<String> fragments = new ArrayList<>();
        for (Header header : target) {
            if (header != null && header.fragment != null) {
                fragments.add(header.fragment);
            }
        }
        _validFragmentList = fragments;
    }

    /**
     * @return fragment class names of the last headers filled, null before any
     */
    protected List<String> getValidFragmentList() {
        return _validFragmentList;
    }

    public ExtendedPreferenceManager getExtendedPreferenceManager() {
        if (_extendedPreferenceManager == null) {
            _extendedPreferenceManager = new ExtendedPreferenceManager(this);
        }
        return _extendedPreferenceManager;
    }

    /**
     * Results go to the preferences registered with the extended preference manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_extendedPreferenceManager != null) {
            _extendedPreferenceManager.dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
