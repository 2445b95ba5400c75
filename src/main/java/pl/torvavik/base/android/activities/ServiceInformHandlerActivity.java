package pl.torvavik.base.android.activities;

import pl.torvavik.os.android.crash.InformHandler;

/**
 * Activity owning the {@link InformHandler} that shows service messages and errors (snacks,
 * progress) on it and its fragments.
 */
public abstract class ServiceInformHandlerActivity extends RegistrableActivity {

    private InformHandler _serviceInformHandler;

    /**
     * The handler is made on first use, bound to the main looper and this activity.
     */
    public InformHandler getServiceInformHandler() {
        if (_serviceInformHandler == null) {
            _serviceInformHandler = new InformHandler(this);
        }
        return _serviceInformHandler;
    }
}
