/*
 * Contract for signing the user of a given session manager into Firebase.
 */
package pl.torvavik.os.android.firebase;

import pl.torvavik.os.client.SessionManager2;

public interface IFirebaseAppCreator{
    void authUser(SessionManager2 sessionManager2);
}
