package pl.torvavik.projects.android.datezone.firebase;

import android.content.Context;

import pl.torvavik.os.android.ads.cepheus.anads.AnBaseDelegate;

/**
 * Configuration of one of the app's secondary Firebase apps. A subclass names the app and its
 * storage bucket; the rest of the configuration (api key, app id, database url, GCM sender and
 * the common user) is read from the app's string resources named as the
 * {@link AnBaseDelegate.CommonNames} keys (e.g. {@code firebase_api_key}), null when absent.
 */
public abstract class FirebaseAppDelegate extends AnBaseDelegate {

    @Override
    public void initialize(Context appContext) {
        // The getters read resources, so the context is kept before the common module is built.
        keepContext(appContext);
        super.initialize(appContext);
    }

    @Override
    protected abstract String getFirebaseAppName();

    @Override
    protected abstract String getFirebaseStorageBucket();

    @Override
    protected String getFirebaseApiKey() {
        return key(CommonNames.FIREBASE_API_KEY);
    }

    @Override
    protected String getFirebaseAppId() {
        return key(CommonNames.FIREBASE_APP_ID);
    }

    @Override
    protected String getFirebaseDbUrl() {
        return key(CommonNames.FIREBASE_DB_URL);
    }

    @Override
    protected String getGcmSenderId() {
        return key(CommonNames.GCM_SENDER_ID);
    }

    @Override
    protected String getGcmSenderKey() {
        return key(CommonNames.GCM_SERVER_KEY);
    }

    @Override
    protected String getOAuth2ClientId() {
        return key(CommonNames.OAUTH2_CLIENT_ID);
    }

    @Override
    protected String getCommonUserEmail() {
        return key(CommonNames.COMMON_USER_EMAIL);
    }

    @Override
    protected String getCommonUserPassword() {
        return key(CommonNames.COMMON_USER_PASSWORD);
    }
}
