/*
 * Shared base for pager tabs that each show one named friend list from the current user's profile.
 * Once the session guard passes, the view inflated from the common layout gets an adapter, which
 * is kept across view recreation. On an update, force() from the subclass decides whether to
 * reload. If it does, generateList queues a profile request with this fragment as the listener,
 * and onRecall later posts onUpdateFragmentDone to the UI thread. That method copies the named
 * list from the profile into the tab count and the adapter. If force() declines,
 * onUpdateFragmentDone runs at once with whatever the profile already holds.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.exceptions.UpdateException;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.FriendElement;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.User;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.FilterProvider;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.LinerListener;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.NotifyingListAdapter;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class CommonListFragment extends PagerFragment implements RecallListener<Request, User>,
        LinerListener {

    /**
     * Created on the first view creation and kept for the fragment's life, so the list data
     * survives a rebuilt view; it is cleaned up when a request cannot be queued.
     */
    private NotifyingListAdapter adapter;

    /**
     * Set by onRecall when a request completes and cleared when queuing fails; subclasses read it
     * in force() so they reload until a first list has arrived.
     */
    private boolean listGenerated;

    private NotifyingListAdapter getAdapterInternal() {
        return adapter;
    }

    protected boolean wasListGenerated() {
        return listGenerated;
    }

    /**
     * Returns a copy of the profile list stored under this tab's list type name; subclasses may
     * override it. A null result skips both the tab count and the adapter refresh.
     */
    protected List<FriendElement> getListForAdapter(UserData userProfile) {
        return userProfile.getFriendListCopy(getListTypeName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_friends_fragment_layout, container, false);
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
        // The adapter is attached only when this session guard passes; otherwise the list view is
        // left without one.
        if (SessionManager.guardNullOrIllegalSettings(this, true)) {
            attachAdapterToListView(view);
        }
    }

    protected void attachAdapterToListView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.lvCommonFriendsFragment);
        // The adapter kept by this fragment is reused, so recreating the view keeps its data;
        // otherwise a fresh one is made.
        NotifyingListAdapter adapter = this.adapter;
        if (adapter == null) {
            adapter = this.getNewAdapter(view);
        }
        this.adapter = adapter;
        listView.setAdapter(adapter);
        addViewToRefreshLayout(listView.getId());
        // Search is enabled only for adapters that also implement FilterProvider.
        if (adapter instanceof FilterProvider) {
            setSearchableListVew(listView);
            enableSearch(true);
        }
    }


    @Override
    public void onUpdateFragment(boolean fragmentInit, int reason) {
        // A failed guard only logs the calling class; neither the reload nor the done step runs,
        // so the tab keeps its previous content.
        if (SessionManager.guardExceptSession(this)) {
            getLogger().error("Guard onUpdateFragment failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
        } else {
            try {
                User2 user = getFragmentSessionManager().getCurrentUser();
                    // On a yes, the base update runs and a request is queued, and the list is
                    // filled later through onRecall; on a no, the list already in the profile is
                    // pushed into the adapter straight away.
                    if (force(fragmentInit,reason,user)) {
                        super.onUpdateFragment(fragmentInit, reason);
                        generateList(user,tryGetSettingsNotThrow(), getListTypeName());
                    } else {
                        onUpdateFragmentDone(fragmentInit, reason);
                    }
            } catch (UpdateException e) {
                getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * requestList reports whether the request was queued. When it was not, the tab count is
     * cleared, the generated flag is reset so the next update tries again, the last error is reset
     * and any existing adapter is cleaned up.
     */
    protected void generateList(User2 user,  AppConfig settings, String listTypeName) {
        boolean inQue = user.getProfile().requestList(getAsIActivity(),
                user, settings, this, listTypeName);
        if (!inQue) {

            clearTabCount(this);
            this.listGenerated = false;
            resetLastError();
            if (this.adapter!=null) {
                this.adapter.cleanup();
            }
        }
    }

    @Override
    public void onUpdateFragmentDone(boolean fragmentInit, int reason) {
        try {
            if (SessionManager.guardExceptSession(this)) {
                getLogger().error("Guard onUpdateFragmentDone failed by {}, from  {}",
                        StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
                return;
            } else {
                UserData profile = getFragmentSessionManager().getCurrentUser().getProfile();
                List<FriendElement> listForAdapter = getListForAdapter(profile);
                // The count is set for any non-null list, even an empty one, which shows 0. The
                // adapter is refreshed only for a non-empty list, so an empty result does not call
                // refresh.
                if (listForAdapter != null) {
                    setCountToTab(this, listForAdapter.size());
                }
                if (listForAdapter != null && !listForAdapter.isEmpty() && this.adapter!=null) {
                    this.adapter.refresh(listForAdapter);
                }
            }
        } catch (IllegalStateException ex) {
            getLogger().error(ex.getMessage());
        }
        super.onUpdateFragmentDone(fragmentInit, reason);
    }

    @Override
    public boolean showForceUpdateButton() {
        return false;
    }

    @NonNull
    protected abstract NotifyingListAdapter getNewAdapter(View view);

    /**
     * Decides whether an update queues a new request: true leads to generateList, false leads to
     * an immediate onUpdateFragmentDone.
     */
    protected abstract boolean force(boolean fragmentInit, int reason, User2 user
    ) throws UpdateException;

    /**
     * The same key is used for the profile request and for reading the list back in
     * getListForAdapter.
     */
    protected abstract  String getListTypeName();
    @Override
    public boolean onRecall(Request request, User resource, boolean complete) {
        this.listGenerated = true;
        boolean error = true;
        if ((error = isAttached())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUpdateFragmentDone(true, 97);
                }
            });
        }
        return error ? false : true ;
    }

    @Override
    public String onLinerShow(Liner liner) {
        return null;
    }

    @Override
    public boolean onLinerClick(Liner liner) {
        return false;
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
    }

    @Override
    public void onFragmentHide(int reason) {
        super.onFragmentHide(reason);
        // Hiding the tab also hides its search field.
        setSearchVisible(false);
    }
}
