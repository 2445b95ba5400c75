package pl.torvavik.os.client;

import java.util.List;
import java.util.Map;

import pl.torvavik.base.common.refs.WeakStateRef;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;

/**
 * The user's account in the virtual currency (ecoins) service: credentials, domain, tier level, ad
 * settings and the counts of gathered actions that are synced to the service. It shares the user's
 * lock.
 *
 * @param <C> the container (user) type
 */
public interface Account<C> extends IContainer<C> {

    /**
     * Listener of account changes.
     */
    interface AccountListener {

        void onUserNameChanged(String oldUserName, String newUserName);
    }

    List<WeakStateRef<? extends AccountListener>> getStateRefHolder();

    /**
     * Adds a listener of account changes.
     *
     * @param onUserStateChanged the listener
     * @param asWeak             true to hold it by weak reference
     */
    void addIOnUserStateChanged(AccountListener onUserStateChanged, boolean asWeak);

    int getLevel();

    /**
     * Sets the level from its text; a text that is not a number is ignored.
     */
    void setLevel(String level);

    /**
     * @return true when the level is one of the given levels
     */
    boolean isLevel(int... levels);

    boolean isAccountSet();

    String getUserName();

    void setUserName(String value);

    String getUserPassword();

    void setPassword(String value);

    String getAccountDomain();

    void setAccountDomain(String domain);

    String getAccountDomainVersion();

    void setAccountDomainVersion(String version);

    /**
     * @return the domain as "version.domain"
     */
    String getAccountDomainWithVersion();

    boolean isAdDisablingEnabled();

    void setAdDisabling(boolean enableDisabling);

    boolean isForceAdWithPacketValid();

    void setAdForceWithValidAdvertPacket(boolean adForce);

    Map<String, Integer> getGatheringActionsMap();

    void addGatheringAction(String name);

    void addGatheringAction(String actionName, int addToCount);

    int getCount(String name);

    /**
     * @return the gathered action counts as query pairs
     */
    String getSyncState();

    boolean isInBindMode();

    void setIsInBindMode(boolean bindMode);

    /**
     * Gets the tracking query of an action, with device and account data.
     */
    String getTrackingQuery(AppConfig settings, String action);

    /**
     * Copies the data of another account.
     *
     * @param account  the account to copy from
     * @param preserve true to keep this account's actions and listeners
     */
    void mapFromExistingAccount(Account<? extends C> account, boolean preserve);

    void mapFromExistingAccountPreserveRest(Account<? extends C> account);

    /**
     * Stores the account of the user in the user set.
     */
    void update(IUserSet set);
}
