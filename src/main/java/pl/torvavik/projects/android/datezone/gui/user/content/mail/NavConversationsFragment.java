/*
 * Navigation container for the mail section. It creates the received and all-conversations pages
 * once and hands them to the NavigationFragment base. It owns the single loader callback object
 * that those pages fetch through DefaultConversationFragment.getLoaderCallback. Showing the
 * section dismisses a notification, and invalidate pushes a full list reset with reload into every
 * page.
 */
package pl.torvavik.projects.android.datezone.gui.user.content.mail;

import android.app.LoaderManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

import pl.torvavik.base.android.fragments.NavigationFragment;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.R;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments.AllConversationsFragment;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.fragments.ReceivedConversationFragment;
import pl.torvavik.projects.android.datezone.services.ServiceController;
import pl.torvavik.projects.android.datezone.uncleaned.loaders.ConversationLoaderCallbacks;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class NavConversationsFragment extends NavigationFragment {

    /**
     * root view
     */

    private View rootView;
    private Vector<DefaultConversationFragment> conversationFragments;
    /**
     * Created lazily on the first getLoaderCallback call and shared by both pages.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallback;

    /**
     * Only the first successful call uses its context, root view and session manager; later calls
     * return the cached object whatever they pass. If the callbacks constructor throws
     * InstantiationException, the trace is printed, null is returned and the next call tries
     * again.
     */
    public LoaderManager.LoaderCallbacks<Cursor> getLoaderCallback(@NonNull Context context, @NonNull View rootView, SessionManager2 sessionManager2) {
        /**
         * create loader callback
         */
        if(loaderCallback == null) {
            try {
                /** get view pager for fragments*/
                ViewPager viewPager = UtilsActivities.getDefaultViewPager(rootView);
                loaderCallback =  new ConversationLoaderCallbacks(context,viewPager, sessionManager2);
            } catch (java.lang.InstantiationException e){
                e.printStackTrace();
            }
        }
        return loaderCallback;
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);

        // Pages are built only while the vector is null: received conversations first, then all
        // conversations.
        if (conversationFragments == null) {
            conversationFragments = new Vector<DefaultConversationFragment>();
            conversationFragments.add(new ReceivedConversationFragment());
            conversationFragments.add(new AllConversationsFragment());
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated once and returned on later calls, so the view pager found in it stays the one
        // the loader callbacks were built with.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.nav_conversation_fragment_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onGuardViewCreatedSuccess(View view, @Nullable Bundle savedInstanceState) {
        super.onGuardViewCreatedSuccess(view, savedInstanceState);
    }

    @Override
    public Vector returnFragmentsVector() {
        return conversationFragments;
    }

    @Override
    public void onFragmentShow(int reason) {
        super.onFragmentShow(reason);
        // Passes 111 and messages.all to ServiceController.dismissNotification each time the
        // section is shown.
        ServiceController.dismissNotification(getActivity(), 111, "messages.all");
    }

    @Override
    public String onGetTitle(Context context) {
        return context.getResources().getString(R.string.conversation_fragment_tittle);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // A failed guard logs and stops after the base invalidation, so the pages keep their
        // lists.
        if(SessionManager.guardExceptSession(this)){
            getLogger().error("Guard invalidated failed by {}, from  {}",
                    StackTraceInfo.getInvokingClassName(), StackTraceInfo.getCurrentClassName());
            return;
        }

        // Each page clears its chunks, flags its adapter and restarts its loader through
        // invalidateList with andNotify true.
        Vector<DefaultConversationFragment> fragments = returnFragmentsVector();
        if (fragments != null) {
            for (DefaultConversationFragment dcf : fragments) {
                dcf.invalidateList(true, getFragmentSessionManager());
            }
        }
    }
}
