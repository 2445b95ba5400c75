/*
 * Holds the application context through a weak reference, together with an optional activation
 * repository. Callers store the repository with setAppActivation. When none is stored,
 * getAppActivation falls back to ActivationFactory.DEFAULT_ACTIVATION. The package id is read from
 * the context while it is still reachable; otherwise it is ByteSymbols.EMPTY.
 */
package pl.torvavik.os.config.application;

import android.content.Context;

import java.lang.ref.WeakReference;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.os.config.activation.ActivationRepository;
import pl.torvavik.os.activation.ActivationFactory;

/**
 * Application info holding a weak reference to the application context.
 */
public class ApplicationImpl implements ApplicationInfo {

    /**
     * Weak, so this holder does not keep the context alive, and get() returns null once the
     * context is collected.
     */
    private final  WeakReference<Context> contextRef;
    private ActivationRepository appActivation;

    protected Context getApplicationContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    /**
     * Gets package id.
     *
     * @return the package id
     */
    public String getPackageId() {
        // Each call to getApplicationContext reads the weak reference again.
        return getApplicationContext() != null ? getApplicationContext().getPackageName() : ByteSymbols.EMPTY;
    }

    public ApplicationImpl(Context appContext) {
        contextRef = new WeakReference<>(appContext);
    }


    @Override
    public void setAppActivation(ActivationRepository iAppActivation) {
        appActivation = iAppActivation;
    }

    @Override
    public ActivationRepository getAppActivation() {
        return hasAppActivation() ? appActivation : ActivationFactory.DEFAULT_ACTIVATION;
    }

    @Override
    public boolean hasAppActivation() {
        return appActivation != null;
    }
}
