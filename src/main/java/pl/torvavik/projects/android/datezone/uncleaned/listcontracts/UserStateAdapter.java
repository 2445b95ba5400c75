/*
 * Gives empty onUserPaused and onUserResumed bodies, and stays abstract, so subclasses implement
 * only login and logout.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.os.client.User2;

public abstract class UserStateAdapter implements SessionUserEvents.UserStateListener {
	@Override
	public void onUserPaused(User2 currentUser) {

	}

	@Override
	public void onUserResumed(User2 currentUser) {

	}

}
