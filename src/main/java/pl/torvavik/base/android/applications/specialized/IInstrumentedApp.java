package pl.torvavik.base.android.applications.specialized;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;

/**
 * Interface for an bootInstrumentation aware application
 */
@Keep
public interface IInstrumentedApp {

    /**
     * Checks if is from instrumentation
     * @return if is from instrumentation
     */
    boolean isFromInstrumentation();

    /**
     * Gets bootInstrumentation aware application instrumentation if exists
     * @return nullable ref to boot instrumentation
     */
    @Nullable BaseAppInstrumentation getInstrumentation();

    /**
     * Sets the instrumentation of the application
     * @param instrumentation the bootInstrumentation instance
     */
    void setFromInstrumentation(BaseAppInstrumentation instrumentation);

    /**
     * onContextAttachedWithInstrumentation app with instrumentation ref while attachBaseContext(Context)
     * @param base context before creating
     * @param instrumentation the bootInstrumentation instance
     */
    void onContextAttachedWithInstrumentation(Context base, BaseAppInstrumentation instrumentation);

    /**
     * onContextAttachedWithoutInstrumentation app without instrumentation ref while attachBaseContext(Context)
     * @param base context before creating
     */
    void onContextAttachedWithoutInstrumentation(Context base);

    /**
     * Called while entering onCreate(), with BaseInstrumentation
     * @param instrumentation the bootInstrumentation instance
     */
    void onCreateWithInstrumentation(BaseAppInstrumentation instrumentation);


    /**
     * Called while entering onCreate(), without BaseInstrumentation
     */
    void onCreateWithoutInstrumentation();

    /**
     * Called while exiting onCreate()
     * @param instrumented is instrumented on post create
     * @return bootInstrumentation status
     */
    boolean onPostCreate(boolean instrumented);


    /**
     * Handles the boot completed signal
     * @param intent the boot completed intent
     * @param instrumented signals if comes from instrumentation
     */
    void onBootCompleteReceived(Intent intent, boolean instrumented);

    /**
     * gets activity creation class names allowed while dispatching
     * @return allowed class names for activity creation handlers
     */
    String[] getAllowedActivityCreationClassesDuringErrorHandling();
}
