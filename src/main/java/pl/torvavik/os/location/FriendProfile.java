/*
 * Serializable view of a favorite: date added, avatar source and name.
 */
package pl.torvavik.os.location;

import java.io.Serializable;

public interface FriendProfile extends Serializable {
    String getAddedDate();

    String getAvatarImgSrc();

    String getProfileName();
}
