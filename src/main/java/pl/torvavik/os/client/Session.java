package pl.torvavik.os.client;

import pl.torvavik.os.login.WebSession;

/**
 * The app session of one user: whether the user is logged in and whether the web session must be
 * made again.
 *
 * @param <IS> the user type
 */
public interface Session<IS> {

    /**
     * Starts the session for the session manager.
     */
    void initialize(SessionManager2 sessionManager);

    /**
     * Ends the session for the session manager.
     */
    void destroy(SessionManager2 sessionManager);

    boolean isLoggedIn();

    void setLoggedIn(boolean loggedIn);

    /**
     * @return true when the session is usable for requests to the site
     */
    boolean isValid();

    /**
     * @return true when a session was set up
     */
    boolean hasSession();

    /**
     * Requests (or cancels the request) that a clean session is made at the next login.
     */
    void requestCleanSession(boolean requestClean);

    boolean cleanSessionRequested();

    /**
     * Sets whether the session needs the user's web parts (false for users without login).
     */
    void setRequiresWebParts(boolean requiresWebParts);

    /**
     * @return the web part (site login state) the session uses
     */
    WebSession<IS> getWebPart();
}
