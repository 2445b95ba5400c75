package pl.torvavik.os.client;

/**
 * Marks objects that depend on the current user's state and may be guarded by
 * SessionManager.SessionGuard (restarted when that state is illegal). It has no members.
 */
public interface UserStateMarker {
}
