/*
 * A base preference screen that picks its header list from a resource chosen by the session state,
 * wraps those headers in a custom adapter styled from the app settings, applies theme and list
 * background from the same settings, and may add a native ad footer to the list. The session
 * manager and settings are reached through peek methods that turn IllegalStateException into null,
 * so each step tolerates a missing session. During super.onCreate the headers are built and their
 * adapter stored, and onCreate then reinstates that adapter before theming and ads are applied.
 */
package pl.torvavik.base.android.activities.preferences;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.android.adapters.headers.ExtendedHeaderWrapper;
import pl.torvavik.base.android.adapters.headers.HeaderAdapter;
import pl.torvavik.base.android.views.MainView;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.os.android.ads.cepheus.anads.AdsInterfaces;
import pl.torvavik.os.android.events.EventSender;
import pl.torvavik.os.client.Validatable;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class SessionPreferenceActivity extends BasePreferenceActivity implements SessionManager.SessionGuard.IActivityGuarded {


    /**
     * Both interface getters go through peekSettings, so they return null instead of throwing when
     * the session manager or its settings cannot be reached.
     */
    @Nullable
    protected AdsInterfaces getAdsInterface(Context context) {
        return peekSettings() != null ? peekSettings().getAdsInterface() : null;
    }

    @Nullable
    protected EventSender getEventsInterface(Context context) {
        return peekSettings() != null ? peekSettings().getEventsInterface() : null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Nullable
    public final AppConfig peekSettings() {
        // An IllegalStateException from getSessionManager or getSettings leaves the result null;
        // any other exception still propagates to the caller.
        AppConfig iSettings = null;
        try {
            iSettings = getSessionManager().getSettings();
        } catch (IllegalStateException ignore) {
        }
        return iSettings;
    }

    private SessionManager2 _sessionManager;

    /**
     * The cached manager is replaced by SessionManager.getInstance() whenever it is null or
     * reports itself uninitialized, so a manager that lost its initialization is fetched again on
     * the next call; the fetched instance is returned as it is.
     */
    public SessionManager2 getSessionManager() throws IllegalStateException {
        if (_sessionManager == null || !_sessionManager.isInitialized()) {
            _sessionManager = SessionManager.getInstance();
        }
        return _sessionManager;
    }

    @Nullable
    protected SessionManager2 peekSessionManager() {
        SessionManager2 sessionManager = null;
        try {
            sessionManager = getSessionManager();
        } catch (IllegalStateException ignore) {
        }
        return sessionManager;
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A asker) {
        // Registration is keyed by this activity's class and instance; the asker argument takes no
        // part in it.
        return RegistrableActivity.requestToGetActivityRegisteredCode(getActivity() != null ? getActivity().getClass() : null, getActivity());
    }

    /**
     * All three MainView setters receive the same settings, which may be null when peekSettings
     * found none; without a main view nothing changes and false is returned.
     */
    protected boolean applyThemeFromSettings(AppConfig iSettings) {
        boolean applied = false;
        MainView mMainView = getMainView();
        if (mMainView != null) {
            mMainView.setToolbarExDrawable(iSettings)
                    .setProgressIndeterminateDrawable(iSettings)
                    .setBackground(iSettings);
            applied = true;
        }
        return applied;
    }

    protected boolean applyBackGroundToListFromSettings(AppConfig iSettings) {
        if (iSettings != null && iSettings.getTheme().getThirdExDrawable().getBoundedTransExDrawable() != null) {
            iSettings.getTheme().getThirdExDrawable().getBoundedTransExDrawable().getColorOfDrawable();
        }
        // The list background is the drawable of the theme's bounded transparent drawable, or null
        // when the settings or that drawable are absent; the result of setListBackground is passed
        // back.
        return setListBackground(iSettings != null && iSettings.getTheme().getThirdExDrawable().getBoundedTransExDrawable() != null ?
                iSettings.getTheme().getThirdExDrawable().getBoundedTransExDrawable().getDrawable() : null);
    }

    /**
     * A null session manager, user or activation repository counts the same as a missing packet.
     */
    protected void addAdsToView(SessionManager2 sessionManager){
        Validatable mActivation = null;
        User2 currentUser = sessionManager !=null?sessionManager.getCurrentUser():null;
        ActivationRepository activationRepository = currentUser != null? currentUser.getActivation():null;
        if(activationRepository !=null){
            mActivation = activationRepository.getPacket(330);
        }
        // Ads are added only when packet 330 is absent or reports itself invalid.
        if(mActivation == null || !mActivation.isValid()){
            ListView listView = getListView();
            if(listView !=null) {
                NativeAdViewFactory factory = getNativeTorvavik();
                // Without a list view or an ad factory no footer and no row ads are added.
                if(factory!=null){
                    ViewProvider provider = factory.makeNewNativeView(listView.getContext());
                    // The view the provider wraps is added as the footer.
                    listView.addFooterView(provider.asView());
                    factory.addRowAds(provider.asView(), listView);
                }
            }
        }
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PreferenceActivity.onCreate sets its own header adapter after onBuildHeaders, over the
        // one built there: that one is put back
        if (_headerAdapter != null) {
            setListAdapter(_headerAdapter);
        }
        applyThemeFromSettings(peekSettings());
        applyBackGroundToListFromSettings(peekSettings());
        addAdsToView(peekSessionManager());
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        SessionManager2 mSession = peekSessionManager();
        // The header resource depends on the session, which is null here when the manager cannot
        // be reached.
        loadHeadersFromResource(getValidHeaderResId(mSession), target);
        AppConfig iSettings = mSession != null ? mSession.getSettings() : null;
        // Subclasses inject their headers before wrapping, so injected headers get the same
        // settings-based wrapping and layout as those loaded from the resource.
        onInjectHeaders(target);
        List<ExtendedHeaderWrapper> hList = ExtendedHeaderWrapper.to(target, iSettings);
        HeaderAdapter hAdapter = new HeaderAdapter(this, hList, R.layout.preference_header_list_layout, true);
        setListAdapter(hAdapter);
        // Kept so onCreate can put it back after the superclass replaces the list adapter.
        _headerAdapter = hAdapter;
    }

    /**
     * The header adapter onBuildHeaders built last.
     */
    private HeaderAdapter _headerAdapter;

    /**
     * The rows of the header adapter are wrappers, which PreferenceActivity does not take for
     * headers: the header a tapped row wraps is handed on to onHeaderClick.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object item = l.getItemAtPosition(position);
        if (item instanceof ExtendedHeaderWrapper) {
            onHeaderClick(((ExtendedHeaderWrapper) item).getHeader(), position);
        }
    }


    @Override
    protected boolean isValidFragment(String fragmentName) {
        ArrayList<Header> _somePrev = new ArrayList<>();
        tryFillFragments(getValidHeaderResId(peekSessionManager()),_somePrev);
        return getValidFragmentList()!=null && getValidFragmentList().contains(fragmentName);
    }

    /**
     * Empty by default; a subclass overrides it to add headers to target before they are wrapped.
     */
    protected void onInjectHeaders(List<Header> target) {
    }
}
