/*
 * Creates a "BKS" type KeyStore and loads it from an Android raw resource with a password.
 * Construction fails with an IOException when loading fails, so a constructed loader holds a
 * loaded store. loadIntoStore reports failure as false and logs the message through RootLogger.
 */
package pl.torvavik.base.android.crypto.keystore;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.logging.core.RootLogger;

public class KeyStoreLoader {

    static final private int NO_RESOURCE_ID = -1;
    private final Context _context;
    @Nullable
    private final KeyStore _keyStore;

    @NonNull
    public KeyStore getBKS() {
        return _keyStore;
    }

    private KeyStoreLoader(Context context) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        this(context, NO_RESOURCE_ID, null);
    }

    public KeyStoreLoader(Context context, int resourceId, String keyStorePassword) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        _context = context;
        // The store must be assigned before loadIntoStore runs, because that method reads it
        // through getBKS.
        _keyStore = getBKSInstance();
        if (!loadIntoStore(resourceId, keyStorePassword)) {
            throw new IOException("Unable to load key store from resource " + resourceId);
        }
    }

    public KeyStore getBKSInstance() throws KeyStoreException {
        // KeyStore.getInstance throws KeyStoreException when no installed provider supports the
        // BKS type.
        return KeyStore.getInstance("BKS");
    }

    public boolean loadIntoStore(int resourceId, String keyStorePassword) throws IOException {
        String errorMessage;
        InputStream in = _context.getResources().openRawResource(resourceId);
        try {
            (getBKS()).load(in, keyStorePassword.toCharArray());
            return true;
        } catch (IOException io) {
            io.printStackTrace();
            errorMessage = io.getMessage();
        } catch (CertificateException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        } finally {
            // The resource stream is closed on success and on every failure path.
            in.close();
        }
        // Only reached after a caught exception, so errorMessage has been assigned by then.
        RootLogger.get().getRootLogger().error(errorMessage);
        return false;
    }
}
