/*
 * Adds invitation sending and its result code to ProfileListener, and redeclares getCookies, which
 * it already inherits from a supertype.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.projects.android.datezone.dao.Profile;

public interface InvitationListener extends ProfileListener {

    void sendInvitationOrAddToFollowing(Profile toInvite, int mode);
    void onInvitationSend(int code);
    @Override
    String getCookies();
}
