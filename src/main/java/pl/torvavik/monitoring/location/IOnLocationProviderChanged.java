package pl.torvavik.monitoring.location;

import android.content.Context;

import pl.torvavik.os.client.User2;

/**
 * Provider change event
 */
public interface IOnLocationProviderChanged {
    /**
     * event whenever provider status has changed
     * @param providerName provider
     * @param enabled at event state
     * @return true if need switch
     */
    boolean checkIfNeedSwitchProvider(String providerName, boolean enabled);

    /**
     * Switch provider for passed context to user
     * @param context context
     * @param user user
     * @param enabled enabled state
     */
    void switchProvider(Context context, User2 user, boolean enabled);
}
