/*
 * Base of the delegate chain. It keeps an initialized flag and one shared table of common
 * settings, built from abstract getters under the CommonNames keys. initialize builds and stores
 * that table, then sets the flag. Every key lookup in this layer and in the subclasses goes
 * through getSafe, which returns null instead of failing when a table is absent and can fall back
 * to a second table.
 */
package pl.torvavik.os.android.ads.cepheus.anads;

import android.content.Context;


public abstract class AnBaseDelegate extends AnBaseNaming {

    /**
     * False until initialize or setInitialized changes it. The lookup methods do not check it.
     */
    private boolean _initialized;

    public boolean isInitialized() {
        return _initialized;
    }

    public void setInitialized(boolean initialized) {
        this._initialized = initialized;
    }

    public void initialize(Context appContext) {
        // The table is stored before the flag is raised, so a reader that checks isInitialized
        // first finds the common table already in place.
        setCommonModule(getCommonModules());
        setInitialized(true);
    }

    public Modules getCommonModules() {
        Modules module = new Modules();
        module.put(CommonNames.FIREBASE_APP_NAME, getFirebaseAppName());
        module.put(CommonNames.FIREBASE_API_KEY, getFirebaseApiKey());
        module.put(CommonNames.FIREBASE_APP_ID, getFirebaseAppId());
        module.put(CommonNames.FIREBASE_STORAGE_BUCKET, getFirebaseStorageBucket());
        module.put(CommonNames.FIREBASE_DB_URL, getFirebaseDbUrl());
        module.put(CommonNames.GCM_SENDER_ID, getGcmSenderId());
        module.put(CommonNames.GCM_SERVER_KEY, getGcmSenderKey());
        module.put(CommonNames.OAUTH2_CLIENT_ID,getOAuth2ClientId());
        module.put(CommonNames.COMMON_USER_EMAIL,getCommonUserEmail());
        module.put(CommonNames.COMMON_USER_PASSWORD,getCommonUserPassword());
        return module;
    }

    private Modules _common;
    public void setCommonModule(Modules common) {
        _common = common;
        logWasSet("CommonNames");
    }

    /**
     * Empty here, so the setters only store their table. A subclass can override it to report each
     * label.
     */
    protected void logWasSet(String moduleName) {

    }

    public String getCommonModule(String key) {
        return getSafe(_common, key);
    }

    protected String getSafe(Modules modules, String key) {
        return getSafe(modules, null, key);
    }

    protected String getSafe(Modules modules, Modules spareModule, String key) {
        return getSafe(modules, spareModule, key, false);
    }

    // falls back to the spare module when the primary one is missing or lacks the key
    protected String getSafe(Modules modules, Modules spareModule, String key, boolean requiresKey) {
        // With requiresKey false, the primary answers only when contains(key) is true. With
        // requiresKey true, any non-null primary answers. Example: primary {a=1}, spare {b=2}, key
        // b: false gives spare.get(b), which is 2, while true gives primary.get(b). If both tables
        // are null, the result is null.
        return modules != null && (requiresKey || modules.contains(key)) ?
                        modules.get(key) : spareModule != null ? spareModule.get(key) : null;
    }

    protected abstract String getFirebaseAppName();

    protected abstract String getFirebaseApiKey();

    protected abstract String getFirebaseAppId();

    protected abstract String getFirebaseStorageBucket();

    protected abstract String getFirebaseDbUrl();

    protected abstract String getGcmSenderId();

    protected abstract String getGcmSenderKey();

    protected abstract String getOAuth2ClientId();

    protected abstract String getCommonUserEmail();

    protected abstract String getCommonUserPassword();

    /**
     * Holds the constant key strings. Fields in an annotation type are implicitly public, static
     * and final.
     */
    public @interface CommonNames {
        String FIREBASE_APP_NAME = "firebase_app_name";
        String FIREBASE_API_KEY = "firebase_api_key";
        String FIREBASE_APP_ID = "firebase_app_id";
        String FIREBASE_STORAGE_BUCKET = "firebase_storage_bucket";

        String FIREBASE_DB_URL = "firebase_db_url";
        String GCM_SENDER_ID = "gcm_sender_id";

        String GCM_SERVER_KEY = "gcm_server_key";

        String OAUTH2_CLIENT_ID = "oauth2_client_id";
        String COMMON_USER_EMAIL = "common_user_email";
        String COMMON_USER_PASSWORD = "common_user_password";
    }
}
