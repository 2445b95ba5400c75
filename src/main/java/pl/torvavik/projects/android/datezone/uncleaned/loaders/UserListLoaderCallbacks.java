/*
 * Loads every row of the users content URI through a CursorLoader built on the session manager's
 * app context. When the load finishes, it rebuilds the session manager's user set from the cursor.
 * If a Handler was given, it then posts MESSAGE_CURSOR_LOADED so the receiving thread can react. A
 * reset only drops the held cursor reference.
 */
package pl.torvavik.projects.android.datezone.uncleaned.loaders;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import pl.torvavik.projects.android.datezone.providers.AppContentProvider;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class UserListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final int MESSAGE_CURSOR_LOADED = 1;
    private final Handler handler;
    private final SessionManager sessionManager;
    private CursorLoader cursorLoader;
    private Cursor cursor;

    public UserListLoaderCallbacks(SessionManager sessionManager, Handler handler) {
        this.handler = handler;
        this.sessionManager = sessionManager;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = AppContentProvider.USERS_CONTENT_URI;
        cursorLoader = new CursorLoader(sessionManager.getAppContext(), uri, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.cursor = data;
        try {
            // A null cursor throws here. The catch below prints it, and neither the user list
            // update nor the handler message happens.
            if(this.cursor.getCount()!=-1) {
                sessionManager.getUserSet().setNewUserListFromCursor(
                        sessionManager, this.cursor
                );
            }
            if(handler!=null) {
                sendMessageCursorLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh Message for each load, carrying only the what code.
     */
    synchronized private void sendMessageCursorLoaded()
    {
        Message msg = new Message();
        msg.what = MESSAGE_CURSOR_LOADED;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.cursor = null;
        Uri uri = AppContentProvider.USERS_CONTENT_URI;
    }
}
