package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.os.client.Session;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.projects.android.datezone.dao.basic.Container;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;

/**
 * The app session of a user, made by the session manager when the user becomes current and
 * destroyed when the user leaves. It is valid while it exists and the user is logged in, and, for
 * users who log in to the site, while the web part is authorized. The owner gives the web part.
 */
public abstract class UserSession<C extends IContainer<C>> extends Container<C> implements Session<C> {

    private boolean _sessionFlag;
    private boolean _loggedIn;
    private boolean _cleanSessionRequested;
    private boolean _requiresWebParts = true;

    public UserSession(C owner) {
        super(owner);
    }

    @Override
    public void initialize(SessionManager2 sessionManager) {
        setSessionFlag(true);
    }

    @Override
    public void destroy(SessionManager2 sessionManager) {
        setSessionFlag(false);
        setLoggedIn(false);
        requestCleanSession(false);
    }

    public void setSessionFlag(boolean hasSession) {
        _sessionFlag = hasSession;
    }

    @Override
    public boolean hasSession() {
        return _sessionFlag;
    }

    @Override
    public boolean isLoggedIn() {
        return _loggedIn;
    }

    @Override
    public void setLoggedIn(boolean loggedIn) {
        _loggedIn = loggedIn;
    }

    @Override
    public boolean isValid() {
        if (!hasSession() || !isLoggedIn()) {
            return false;
        }
        if (!_requiresWebParts) {
            return true;
        }
        WebSession<C> webPart = getWebPart();
        return webPart != null && webPart.isAuthorized();
    }

    @Override
    public void requestCleanSession(boolean requestClean) {
        _cleanSessionRequested = requestClean;
    }

    @Override
    public boolean cleanSessionRequested() {
        return _cleanSessionRequested;
    }

    @Override
    public void setRequiresWebParts(boolean requiresWebParts) {
        _requiresWebParts = requiresWebParts;
    }

    @Override
    public abstract WebSession<C> getWebPart();
}
