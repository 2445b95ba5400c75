/*
 * Creates CursorLoaders for the current session user's conversation lists. When a load finishes,
 * it finds the pager page whose DefaultConversationFragment reports the same loader id and passes
 * that page the cursor. Sent and unread share ids with conversations and received, so they load
 * the same URIs. Archived and drafts ids get no loader. Lookup failures are caught and printed,
 * leaving pages unchanged.
 */
package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import pl.torvavik.base.android.adapters.pager.PagerFragmentAdapter;
import pl.torvavik.base.android.views.ViewPager;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.gui.user.content.mail.DefaultConversationFragment;
import pl.torvavik.projects.android.datezone.providers.AppContentProvider;

public class ConversationLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int RECEIVED_LOADER_ID = 1;
    public static final int CONVERSATIONS_LOADER_ID = 0;
    /**
     * Aliases: SENT is 0 like CONVERSATIONS and UNREAD is 1 like RECEIVED, so a switch cannot tell
     * them apart.
     */
    public static final int SENT_LOADER_ID = CONVERSATIONS_LOADER_ID;
    public static final int UNREAD_LOADER_ID = RECEIVED_LOADER_ID;
    public static final int ARCHIVED_LOADER_ID = 2;
    public static final int DRAFTS_LOADER_ID = 3;
    private final Context context;
    private final ViewPager pager;
    private final SessionManager2 sessionProvider;

    public ConversationLoaderCallbacks(Context context,@NonNull ViewPager viewPager, SessionManager2 sessionManager) {
        this.pager = viewPager;
        this.context = context;
        this.sessionProvider = sessionManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        User2 currentUser = sessionProvider.getCurrentUser();
        // Selection arguments are the user id and login, passed with a null selection, so the
        // provider decides how they apply. A current user must exist, or this line throws.
        String[] selectionArgs = new String[]{String.valueOf(currentUser.getBaseData().getId()),
                currentUser.getBaseData().getLogin()};
        Uri uri = null;
        // Any id other than 0 or 1, including ARCHIVED 2 and DRAFTS 3, leaves uri null, so null is
        // returned.
        switch(id){
            case CONVERSATIONS_LOADER_ID:
                uri = AppContentProvider.CONVERSATIONS_CONTENT_URI;
                break;
            case RECEIVED_LOADER_ID:
                uri = AppContentProvider.RECEIVED_CONVERSATIONS_CONTENT_URI;
                break;
        }
        if(uri!=null){
            loader = new CursorLoader(context, uri, null, null, selectionArgs, null);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        tryUpdateAdapterChildFragmentWithCursorDataForLoaderId(loaderId,data);
    }

    private DefaultConversationFragment getConversationFragmentForLoaderId(int loaderId) throws InstantiationException
    {
        PagerFragmentAdapter adapter = UtilsActivities.getAdapter(pager);
        // The finder throws IndexOutOfBoundsException when no page matches, and the update method
        // catches it.
        DefaultConversationFragment conversationFragment = new PagerFragmentFinder<>().getByLoaderId
                (loaderId,adapter.getPagerFragmentsVector());
        if(conversationFragment!=null && DefaultConversationFragment.class.isAssignableFrom(conversationFragment.getClass())){
            return conversationFragment;
        }
        // Thrown when the finder returns null; the caller only logs it.
        throw new InstantiationException("No such conversation fragment associated with given id");
    }

    private void tryUpdateAdapterChildFragmentWithCursorDataForLoaderId(int loaderId,Cursor cursor)
    {
        try {
            DefaultConversationFragment defaultConversationFragmentForLoader = getConversationFragmentForLoaderId(loaderId);
            defaultConversationFragmentForLoader.updateWithCursor(cursor);
        }catch (InstantiationException e){
            e.printStackTrace();
        }catch (NullPointerException | IndexOutOfBoundsException npX){ // no page for the loader id
            npX.printStackTrace();
        }
    }

    /**
     * Nothing is released here, so pages keep the last cursor they received.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
