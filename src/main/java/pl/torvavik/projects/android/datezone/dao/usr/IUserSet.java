/*
 * Declares the set of known users: default, empty and current entries, lookup by login or id,
 * removal, a login list, and filling the list from a database Cursor through a SessionManager2.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

import pl.torvavik.os.client.PasswordStorage2;
import pl.torvavik.os.client.User2;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.settings.AppConfig;

public interface IUserSet {
    User2 getDefault();
    User2 getEmpty();
    User2 getCurrent();
    User2 getUserByLogin(String login);

    User2 getUserById(long uniqueId);
    User2 getUserCopyById(SessionManager2 sessionManager, long uniqueId);

    /**
     * Declared to throw IllegalStateException, unlike removeUserById.
     */
    boolean removeUser(Context appCtx,User2 user) throws IllegalStateException;
    boolean removeUserById(Context appCtx,long uniqueId);

    String[] generateLoginList(Context context);

    List<User2> getUserList();

    void setCurrent(User2 user);

    void setNewUserListFromCursor(SessionManager2 sessionManager, Cursor cursor);

    SessionManager2 getSessionManager();
    AppConfig getSettings();
    boolean isNewUserCreationAllowed(AppConfig settings);
    // factory constructor
    <IS extends User2>IS createNew(PasswordStorage2<IS> initiator);

    /**
     * Callback that is handed a set; no method of this interface accepts one.
     */
    interface OnUserSetInitialized {
        void onNewSet(IUserSet set);
    }

    void initializeStaticUsers(SessionManager2 sessionManager);

    boolean updateUserInSet(AppConfig settings, User2 user);

    void initializeUserList(SessionManager2 sessionManager);
}
