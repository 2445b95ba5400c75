package pl.torvavik.base.android.activities;

import pl.torvavik.os.android.crash.InformHandler;
import pl.torvavik.os.client.ServicesConnection;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

/**
 * Activity owning the {@link InformHandler} that shows service messages and errors (snacks,
 * progress) on it and its fragments.
 */
public abstract class ServiceInformHandlerActivity extends RegistrableActivity {

    private InformHandler _serviceInformHandler;

    /**
     * The handler the app's services report to, the session manager's, once there is one (the
     * resumed activity is its default); before that one of this activity's own, bound to the main
     * looper and this activity.
     */
    public InformHandler getServiceInformHandler() {
        SessionManager2 sessionManager = SessionManager.getInstanceNoThrow();
        ServicesConnection services = sessionManager != null ? sessionManager.getSessionManagerServicesConnection() : null;
        if (services != null) {
            return (InformHandler) services.getHandler();
        }
        if (_serviceInformHandler == null) {
            _serviceInformHandler = new InformHandler(this);
        }
        return _serviceInformHandler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getServiceInformHandler().setDefaultActivity(this);
    }
}
