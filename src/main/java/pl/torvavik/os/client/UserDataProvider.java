package pl.torvavik.os.client;

/**
 * Gives access to the user data needed to render user content, e.g. the avatar cache used for
 * emoji spans.
 */
public interface UserDataProvider {

    Avatar<?> getAvatar();
}
