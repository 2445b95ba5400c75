package pl.torvavik.base.android.providers.security;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

/**
 * Security providers for TLS connections.
 */
public class SecurityProviders {

    private static final String CONSCRYPT = "Conscrypt";
    /**
     * Name the platform's own Conscrypt is installed under on Android.
     */
    private static final String ANDROID_OPEN_SSL = "AndroidOpenSSL";
    private static final String TLS = "TLS";

    /**
     * @return the installed Conscrypt provider, null when there is none
     */
    @Nullable
    public static Provider getConscryptProvider() {
        Provider provider = Security.getProvider(CONSCRYPT);
        return provider != null ? provider : Security.getProvider(ANDROID_OPEN_SSL);
    }

    /**
     * @return a not yet initialized TLS context of the provider, of the default provider when the
     * given one is null or has no TLS
     */
    @NonNull
    public static SSLContext newContext(@Nullable Provider provider) {
        try {
            if (provider != null) {
                try {
                    return SSLContext.getInstance(TLS, provider);
                } catch (NoSuchAlgorithmException ignore) {
                    // falls back to the default provider
                }
            }
            return SSLContext.getInstance(TLS);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS context available", e);
        }
    }
}
