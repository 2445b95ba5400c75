/*
 * Base for notification tabs in a pager: it inflates a list layout, attaches a
 * NotificationsAdapter, and on each update either reuses notifications already received or
 * requests them again. requestNotifications posts a ProfileRequest that carries this fragment as
 * its RecallListener, then starts a NotificationThread for the same type. When onRecall is called
 * it marks notifications as generated and, if attached, runs a forced onUpdateFragmentDone on the
 * UI thread. That method copies the profile's notifications of the subclass's type into the
 * adapter. Subclasses pick that type through getNotificationType.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.notifications;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import pl.torvavik.base.android.fragments.PagerFragment;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.location.Notification2;
import pl.torvavik.projects.android.datezone.adapters.NotificationsAdapter;
import pl.torvavik.projects.android.datezone.dao.usr.ProfileRequest;
import pl.torvavik.projects.android.datezone.dao.usr.Request;
import pl.torvavik.projects.android.datezone.dao.usr.RequestCallable;
import pl.torvavik.projects.android.datezone.threads.NotificationThread;
import pl.torvavik.projects.android.datezone.uncleaned.listcontracts.RecallListener;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public abstract class CommonNotificationsFragment
    extends PagerFragment
        implements RecallListener<Request,User2>
{

    /**
     * Created on the first view creation and kept by the fragment, so a recreated ListView is
     * bound to the same adapter and its entries.
     */
    private NotificationsAdapter _all_notifications_adapter = null;

    /**
     * Set when onRecall receives a result and cleared when a new request starts. While it is set,
     * a non-forced update skips the request.
     */
    private boolean _notificationGenerated = false;

    @Override
    public @Nullable View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate(R.layout.notification_fragment_layout, container,false);
    }

    @Override
    public void onGuardViewCreatedSuccess( View view, Bundle savedInstanceState )
    {
        super.onGuardViewCreatedSuccess( view, savedInstanceState );
        attachAdapterToListView(view);
    }

    private void attachAdapterToListView( View view )
    {
        ListView notificationListView =  (ListView) view.findViewById(R.id.lvAllNotifications );

        // The list view's id is replaced with the id mapped from the notification type. The same
        // id is then registered with the refresh layout, so the two must stay in step.
        int idByTypeName = NotificationThread.getByTypeName(getNotificationType() );
        notificationListView.setId( idByTypeName );
        if (_all_notifications_adapter == null)
        {
            _all_notifications_adapter = new NotificationsAdapter( view.getContext(), getFragmentSessionManager() );
        }
        notificationListView.setAdapter( _all_notifications_adapter);
        addViewToRefreshLayout( idByTypeName );
        setSearchableListVew(notificationListView);
        enableSearch( true );
    }

    @Override
    public boolean onRecall( Request request, User2 resource, boolean isOnForeground )
    {
        // The flag is set before the attach check. A later non-forced onUpdateFragment therefore
        // uses the stored notifications even when this result arrived while detached.
        _notificationGenerated = true;
        boolean isAttached = isAttached();
        if(isAttached)
        {
            getActivity().runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    onUpdateFragmentDone( true,97);
                }
            });
        }
        // Returns the negation of isAttached: true when the fragment was detached and no UI update
        // was posted.
        return !isAttached;
    }

    @Override
    public void onUpdateFragment( boolean forceUpdate, int reason )
    {
        super.onUpdateFragment( forceUpdate , reason);
        // guardExceptSession returning true means the session guard failed; the update is then
        // only logged and nothing is requested.
        if(SessionManager.guardExceptSession(this))
        {
            getLogger().error("Guard onUpdateFragment failed by {}, from  {}", StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
        }
        else
        {
            if(isAttached())
            {
                // Example: after a result has arrived, a non-forced update goes straight to
                // onUpdateFragmentDone with forceUpdate false, which leaves the adapter untouched.
                // A forced update, or one made before any result, sends a new request instead.
                if(_notificationGenerated && !forceUpdate)
                    onUpdateFragmentDone(forceUpdate,reason);
                else
                    requestNotifications(getFragmentSessionManager(),getNotificationType());
            }
            else
            {
                getLogger().warn("Fragment not attached to activity while onUpdateFragmentCalled!!!");
            }
        }
    }

    @Override
    public void onUpdateFragmentDone( boolean forceUpdate , int reason)
    {
        List<Notification2> friendsListCopy = getFragmentSessionManager().getCurrentUser()
                                                                          .getProfile()
                                                                          .getNotificationsListCopy( getNotificationType() );
        // The adapter's entries are replaced only on a forced update. An empty list clears the
        // old entries.
        if(forceUpdate) {
            _all_notifications_adapter.clear();
            _all_notifications_adapter.addAll(friendsListCopy);
            _all_notifications_adapter.notifyDataSetChanged();
        }
        super.onUpdateFragmentDone( forceUpdate , reason );
    }

    @Override
    public boolean showForceUpdateButton()
    {
        return false;
    }

    private void requestNotifications( SessionManager2 sessionManager,  @NotificationThread.NotificationTypeName String notificationType)
    {
        // Cleared first, so a non-forced update that comes before the reply sends another request
        // instead of reusing old entries.
        _notificationGenerated = false;
        // The same type-to-id mapping used for the list view id becomes the request subtype.
        int notId = NotificationThread.getByTypeName(notificationType);
        Request<User2>  profileRequest =
                new ProfileRequest<>(this, 2 , RequestCallable.RemainsType.SINGLE )
                        .setRequestSubtype( notId );
        // The request is queued on the current user's call bus, and a NotificationThread for the
        // same type is started right after it.
        sessionManager.getCurrentUser()
                .getCallBus()
                .requestCall( profileRequest );
        (new NotificationThread(
                getActivity(), sessionManager,
                notificationType)).start();
    }

    /**
     * Each subclass returns one of the NotificationTypeName names. The value is mapped by
     * NotificationThread.getByTypeName and selects the profile's notification list.
     */
    @NotificationThread.NotificationTypeName
    protected abstract String getNotificationType();
}
