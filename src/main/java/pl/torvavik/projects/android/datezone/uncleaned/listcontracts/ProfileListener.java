/*
 * Extends the raw serializable response listener with profile results: the outcome of a fetch
 * together with its Profile, and generation of a friends list for a UserProfile and the current
 * Profile.
 */
package pl.torvavik.projects.android.datezone.uncleaned.listcontracts;

import pl.torvavik.base.common.network.runnables.GetRawSerializableResponse;
import pl.torvavik.projects.android.datezone.dao.Profile;
import pl.torvavik.projects.android.datezone.dao.usr.UserProfile;

public interface ProfileListener extends GetRawSerializableResponse.ResponseListener {
    void onProfileInfo(boolean fetchSuccess, Profile toInfo);
    void onNewFriendsListGeneration(UserProfile user, Profile currentUser);
}
