/*
 * Represents one friend-list entry whose type name string selects its dialog title and the actions
 * offered for it, sends a chosen action to the server, and updates the hosting list when the reply
 * arrives. buildActions picks a builder by type name and stores the context. Each builder adds a
 * show-profile action and, for most types, sub-actions made by createForSubAction. A sub-action
 * click runs a GetRawSerializableResponse on the pool executor, tagged with a request code, and
 * the reply reaches onRawResponseSerializable, which removes this element from the adapter found
 * through the parent view. The parent must be a ListView set through setParentView, and
 * buildActions must run before any click, because the executor and request context come from the
 * stored context.
 */
package pl.torvavik.projects.android.datezone.dao;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.applications.PoolApp;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.network.http.HttpRawResponse;
import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.base.common.threads.executor.PriorityExecutor;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.adapters.actions.BasicActionItem;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.location.UserData;
import pl.torvavik.projects.android.datezone.adapters.FriendListAdapter;
import pl.torvavik.projects.android.datezone.adapters.InvitationsAdapter;
import pl.torvavik.projects.android.datezone.runnables.GenerateList;
import pl.torvavik.projects.android.datezone.uncleaned.listeners.ITypedElement;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * The element is its own request callback, so it receives the server replies and supplies the
 * cookies, settings, context and executor for each request.
 */
public class TypedFriendElement extends FriendElement implements GetRawSerializableResponse.RawResponseCallback, ITypedElement {
    private final String _typeName;
    /**
     * Set only by buildActions and null until then; getRRContext and getExecutorProcessor read it.
     */
    private Context _context;
    private String _cookies;
    /**
     * Weak, so this list element does not keep the settings object reachable; getSettings returns
     * null once it is cleared or if it was never set.
     */
    private WeakReference<AppConfig> _settingsRef;
    /**
     * Only a ListView parent enables sub-actions and list updates; see getListView.
     */
    private ViewParent _parentView;

    /**
     * Request codes sent with each sub-action request and handed back to onRawResponseSerializable
     * to choose how the list reacts.
     */
    public static final int DELETE_FOLLOWING_CODE = 1;
    public static final int DELETE_FOLLOWER_CODE = 2;
    public static final int DELETE_FRIEND_CODE = 3;
    public static final int DELETE_INVITATION_CODE = 4;
    public static final int ACCEPT_INVITATION_CODE = 5;
    private static final int DELETE_INVITATION_SENT_CODE = 6;


    public String getTypeName() {
        return _typeName;
    }


    public TypedFriendElement(String typeName, String img, String friendNameDot, int status, String addedDate, String acceptLink, String rejectLink) {
        super(img, friendNameDot, status, addedDate, acceptLink, rejectLink);
        _typeName = typeName;
    }

    public TypedFriendElement(String typeName, String friendAvatarImgSrc,
                              String friendName, int friendStatus, String online,
                              String plec, String ostatnioKiedyOdwiedzil,
                              String znajomyOdKiedy, String subActionName) {
        super(friendAvatarImgSrc, friendName, friendStatus,
                online, plec, ostatnioKiedyOdwiedzil,
                znajomyOdKiedy, subActionName);
        _typeName = typeName;
    }

    @Override
    public String getTitleForDialog(Context context) {
        // Fallback prefix kept when the type name matches no case; the friend name is appended
        // directly with no separator, unlike createShowProfileAction, which inserts a space.
        String _base = "unkown element type";
        Resources res = context.getResources();
        int strId;
        switch (getTypeName()) {
            case "&mode=znajomi&i":
                strId = R.string.invitation_action_base_title;
                _base = res.getString(strId);
                break;
            case "&mode=znajomi&f":
            // Online entries share the friends title, so "&mode=znajomi&o" and "&mode=znajomi&f"
            // give the same prefix.
            case "&mode=znajomi&o":
                strId = R.string.friends_action_base_title;
                _base = res.getString(strId);
                break;
            case "&mode=ulubione_kto_mnie_lubi":
                strId = R.string.follower_action_base_title;
                _base = res.getString(strId);
                break;
            case "&mode=ulubione_profile":
                strId = R.string.following_action_base_title;
                _base = res.getString(strId);
                break;
            case "&mode=wyslane_zaproszenia":
                strId = R.string.invitation_sent_action_base_title;
                _base = res.getString(strId);
                break;
        }
        return _base + getFriendName();
    }

    @Override
    public List<ActionItem> buildActions(Context context) {
        // Stored before building so that later clicks, the request context and the executor lookup
        // can use it.
        _context = context;
        // Stays null for an unknown type name, so callers get null rather than an empty list.
        List<ActionItem> items = null;
        switch (getTypeName()) {
            case "&mode=znajomi&i":
                items = buildInvitationActions(context);
                break;
            case "&mode=znajomi&f":
                items = buildFriendActions(context);
                break;
            case "&mode=wyslane_zaproszenia":
                items = buildInvitationsSentActions(context);
                break;
            case "&mode=znajomi&o":
                items = buildOnlineActions(context);
                break;
            case "&mode=ulubione_kto_mnie_lubi":
                items = buildFollowersActions(context);
                break;
            case "&mode=ulubione_profile":
                items = buildFollowingActions(context);
                break;
        }
        return items;
    }

    private List<ActionItem> buildInvitationsSentActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // Ids run from 1 in the order the actions are added, here show profile then delete.
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        // Shares the "delete_friends_inviting" sub-action with received invitations, but its own
        // request code makes the reply be handled as a sent invitation.
        ActionItem delete = createForSubAction(2, context, "delete_friends_inviting", DELETE_INVITATION_SENT_CODE);
        actions.add(delete);
        return actions;
    }

    private List<ActionItem> buildFollowingActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // 1. showProfile
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        // 2. delete
        ActionItem delete = createForSubAction(2, context, "delete_favorite", DELETE_FOLLOWING_CODE);
        actions.add(delete);
        return actions;
    }

    /**
     * Same actions as buildFollowingActions except for the request code, and
     * onRawResponseSerializable handles both codes the same way.
     */
    private List<ActionItem> buildFollowersActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // 1. showProfile
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        // 2. delete
        ActionItem delete = createForSubAction(2, context, "delete_favorite", DELETE_FOLLOWER_CODE);
        actions.add(delete);
        return actions;
    }


    private List<ActionItem> buildInvitationActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // 1. showProfile, 2. del, 3. accept
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        ActionItem delete = createForSubAction(2, context, "delete_friends_inviting", DELETE_INVITATION_CODE);
        actions.add(delete);
        // Accept is the only action whose reply also updates the stored invitations list before
        // this element is removed.
        ActionItem accept = createForSubAction(3, context, "accept_friends_inviting", ACCEPT_INVITATION_CODE);
        actions.add(accept);
        return actions;
    }

    /**
     * Online entries get no server action, only the profile view.
     */
    private List<ActionItem> buildOnlineActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // 1. onlyShowProfile
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        return actions;
    }

    private List<ActionItem> buildFriendActions(Context context) {
        List<ActionItem> actions = new ArrayList<>();
        // 1. showProfile.
        actions.add(createShowProfileAction(1, context, getFriendName(), getListView()));
        ActionItem delete = createForSubAction(2, context, "delete_friends", DELETE_FRIEND_CODE);
        actions.add(delete);
        return actions;
    }

    /**
     * Static so it can be used without an element; the title is the localized show-profile label,
     * a space and the name.
     */
    public static ActionItem createShowProfileAction(long id, final Context context, final String profileName, final View view) {
        String title = context.getResources().getString(R.string.itemShowProfile_title) + ByteSymbols.SPACE_STRING + profileName;
        ActionItem showProfile = new BasicActionItem(id, title, new ActionItem.ActionCallback() {
            @Override
            public boolean onActionItemClick(View anchorView, ActionItem actionsItem) {
                ShowProfileByName profileByName = new ShowProfileByName(context, profileName);
                // With a view, the profile runnable is posted to that view's message queue and
                // runs later on the UI thread; without one, it runs at once on the clicking
                // thread. The builders pass getListView(), which is null whenever the parent is
                // not a ListView.
                if (view != null) {
                    view.post(profileByName);
                } else {
                    profileByName.run();
                }
                // The click is reported as handled in both branches.
                return true;
            }
        });
        return showProfile;
    }


    private ActionItem createForSubAction(long id, final Context context, final String fieldValSubAction, final int responseCode) {
        // Captured at build time, so the request URL follows the type name the action was built
        // for.
        final String _mode = getTypeName();
        String title = getActionTitleForSubAction(context, fieldValSubAction);
        ActionItem action = new BasicActionItem(id, title, new ActionItem.ActionCallback() {
            @Override
            public boolean onActionItemClick(View anchorView, ActionItem actionsItem) {
                boolean processed = false;
                ListView listView = getListView();
                // Without a ListView parent nothing is sent and false is returned; the reply
                // handler also looks up this same list to update it.
                if (listView != null) {
                    // The sub-action is recorded on the element before the query is built from the
                    // same value.
                    setSubAction(fieldValSubAction);
                    String subAction = getActionQuery(fieldValSubAction);
                    String url = GenerateList.getUrlFor(_mode);
                    // This element is both the callback and the serializable payload; responseCode
                    // travels with the request so that onRawResponseSerializable can branch on it.
                    GetRawSerializableResponse<TypedFriendElement> sendSign = new GetRawSerializableResponse<>(TypedFriendElement.this, TypedFriendElement.this, url, subAction, responseCode);
                    getExecutorProcessor().execute(sendSign);
                    processed = true;
                }
                return processed;
            }
        });
        return action;
    }

    private String getActionTitleForSubAction(Context context, String fieldValSubAction) {
        // Returned for any sub-action string that has no case here.
        String _return = "unknown sub action";
        Resources res = context.getResources();
        int strId;
        switch (fieldValSubAction) {
            case "delete_friends_inviting":
                strId = R.string.delete_invitation_title;
                _return = res.getString(strId);
                break;
            case "delete_friends":
            // Friend deletes and favorite deletes share one generic delete title.
            case "delete_favorite":
                strId = R.string.delete_title;
                _return = res.getString(strId);
                break;
            case "accept_friends_inviting":
                strId = R.string.accept_invitation_title;
                _return = res.getString(strId);
                break;
        }
        return _return;
    }

    @Override
    public void setParentView(ViewParent parent) {
        this._parentView = parent;
    }

    @Override
    public ViewParent getParentView() {
        return _parentView;
    }

    private ListView getListView() {
        ViewParent parent = getParentView();
        // Any other parent type, or null, gives null, which turns off sub-actions and list
        // updates.
        if (!(parent instanceof ListView)) {
            parent = null;
        }
        return (ListView) parent;
    }

    @Override
    public void onRawResponseSerializable(int requestCode, HttpRawResponse response, Serializable sendSignSerial) {
        // DELETE_FRIEND_CODE and any other unlisted code have no case, so those replies leave the
        // list as it is.
        switch (requestCode) {
            case DELETE_FOLLOWING_CODE:
            case DELETE_FOLLOWER_CODE: {
                ListView listView = getListView();
                if (listView != null) {
                    ListAdapter listAdapter = listView.getAdapter();
                    // Only a FriendListAdapter is updated; any other adapter is left unchanged.
                    if (listAdapter != null && listAdapter instanceof FriendListAdapter) {
                        FriendListAdapter adapter = (FriendListAdapter) listAdapter;
                        adapter.removeAndNotify(this);
                    }
                }
            }
            break;
            case ACCEPT_INVITATION_CODE: {
                UserData currentUser = SessionManager.getInstance().getCurrentUser().getProfile();
                // Marks the signed-in user's friend list for revalidation, because accepting an
                // invitation changes it.
                currentUser.setRequestToValidateFriendList();
                List<IFriendElement> list = getInvitationsListAdapter().getList();
                // The adapter's invitations list is stored under the invitations type name before
                // the cases below remove this element from the adapter.
                currentUser.setList("&mode=znajomi&i", list);
            }
            // falls through: an accepted invitation is also removed from the list
            case DELETE_INVITATION_CODE:
            case DELETE_INVITATION_SENT_CODE:
                getInvitationsListAdapter().removeAndNotify(this);
                break;
        }
    }

    @Nullable
    private InvitationsAdapter getInvitationsListAdapter() {
        ListAdapter listAdapter = getListView().getAdapter();
        InvitationsAdapter adapter = null;
        // Gives null when the adapter is missing or is of another type.
        if (listAdapter != null && listAdapter instanceof InvitationsAdapter) {
            adapter = (InvitationsAdapter) listAdapter;
        }
        return adapter;
    }

    @Override
    public void onError(int requestCode, Serializable sendSignSerial, Exception ex) {

    }

    @Override
    public Context getRRContext() {
        return _context;
    }

    @Override
    public String getCookies() {
        return _cookies;
    }

    @Override
    public PriorityExecutor getExecutorProcessor() {
        // Looked up on each call from the context stored by buildActions.
        return PoolApp.pEx(_context);
    }

    @Override
    public void setCookies(String value) {
        _cookies = value;
    }

    @Override
    public void setSettings(AppConfig settings) {
        this._settingsRef = new WeakReference<>(settings);
    }

    @Override
    public AppConfig getSettings() {
        return _settingsRef != null ? _settingsRef.get() : null;
    }
}
