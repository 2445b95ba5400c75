package pl.torvavik.os.client;

import android.content.Context;

import pl.torvavik.os.android.firebase.IFirebaseAuth;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.location.UserData;
import pl.torvavik.os.login.WebSession;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.os.user.auth.Credentials;
import pl.torvavik.projects.android.datezone.dao.basic.IContainer;
import pl.torvavik.projects.android.datezone.dao.usr.IBaseData;
import pl.torvavik.projects.android.datezone.dao.usr.ILocation;
import pl.torvavik.projects.android.datezone.dao.usr.IReCallable;
import pl.torvavik.projects.android.datezone.dao.usr.IUserSet;
import pl.torvavik.projects.android.datezone.dao.usr.IUserVirtualDisc;
import pl.torvavik.projects.android.datezone.dao.usr.Request;

/**
 * A user of the app: the container of the user's parts (base data, session, web part, profile,
 * avatar, virtual currency account, location, activation, registration data and password
 * storage), which share the user's lock.
 *
 * @param <IS> the user type itself
 */
public interface User2<IS extends User2<IS>> extends IContainer<IS>, UserDataProvider {

    IBaseData<IS> getBaseData();

    void setBaseData(IBaseData<IS> baseData);

    Session<IS> getSession();

    WebSession<IS> getUserWebPart();

    UserData<IS> getProfile();

    @Override
    Avatar<IS> getAvatar();

    Account<IS> getVirtualCurrencyAccount();

    ILocation<IS> getLocationSettings();

    ActivationRepository<IS> getActivation();

    void setActivation(ActivationRepository<IS> activation);

    RegistrationData2<IS> getRegistrationData();

    void setRegistrationData(RegistrationData2<IS> registrationData);

    PasswordStorage2<IS> getPasswordStorage();

    void setPasswordStorage(PasswordStorage2<IS> passwordStorage);

    /**
     * Gets the user's virtual disc (the user's directories and files).
     *
     * @param context context used when the disc is made
     */
    IUserVirtualDisc<IS> getVirtualDisc(Context context) throws InstantiationException;

    /**
     * Updates the user from the user set (stores it and reloads the saved account data).
     */
    void update(IUserSet set);

    /**
     * @return true when emoji are enabled in the settings and the user's emoji packet is valid
     */
    boolean isEmoji(AppConfig settings);

    /**
     * @return true when ads are shown to the user
     */
    boolean showAds();

    /**
     * @return the bus of the user's requests
     */
    IReCallable<Request<IS>, IS> getCallBus();

    Credentials getMqtt();

    IFirebaseAuth.IBaseAuthProvider getFirebaseWebIdAuth();
}
