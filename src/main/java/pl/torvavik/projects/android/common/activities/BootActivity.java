/*
 * Boot screen that goes on only when it was started with an instrumented intent and otherwise
 * finishes itself. On a successful guarded create it shows the boot layout, registers the activity
 * receiver and builds a ServiceManager for ExchangeService with a MainActivityExchangeHandler,
 * then registers a listener with BootThread to react as boot components initialize. Resume and
 * pause send visible and invisible messages to that client. Destroy unbinds it, and a window
 * detach while finishing asks SessionManager to de-initialize. The client and listener are created
 * once per instance and reused on later creates.
 */
package pl.torvavik.projects.android.common.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;

import pl.torvavik.base.android.instrumentations.BaseAppInstrumentation;
import pl.torvavik.base.android.messaging.service.ServiceManager;
import pl.torvavik.base.android.listener.EmptyComponentListener;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.os.android.threads.BootThread;
import pl.torvavik.os.android.threads.InitializationListener;
import pl.torvavik.os.android.threads.PermissionsInfo;
import pl.torvavik.os.client.SessionManager2;
import pl.torvavik.os.hooks.Hooks;
import pl.torvavik.os.settings.AppConfig;
import pl.torvavik.projects.android.datezone.activities.BaseDatezoneActivity;
import pl.torvavik.projects.android.datezone.activities.handlers.MainActivityExchangeHandler;
import pl.torvavik.projects.android.datezone.services.ExchangeService;
import pl.torvavik.projects.android.datezone.usermgm.SessionManager;

public class BootActivity extends BaseDatezoneActivity {

    /**
     * Stays null until the create path passes the instrumentation check, so later lifecycle
     * methods check for null before use.
     */
    private ServiceManager exchangeClient;

    /**
     * Kept in a field so that the same instance is re-registered from onInvalidated and on later
     * creates.
     */
    private EmptyComponentListener bootListener;

    @Override
    protected boolean isGuarded() {
        return false;
    }

    @Override
    protected boolean isSessionGuarded() {
        return false;
    }

    @Override
    protected void onGuardNewIntentFailed(Intent intent) {
        super.onGuardNewIntentFailed(intent);
        checkDebugSession();
    }

    @Override
    protected void onGuardNewIntentSuccess(Intent intent) {
        super.onGuardNewIntentSuccess(intent);
        if (!checkIsInstrumentedOrFinish()) {
            getLogger().warn("BOOT ACTIVITY GUARD RESUME SUCCESS DROPPING AS INTENT NOT INSTRUMENTED");
        } else {
            checkDebugSession();
        }
    }

    @Override
    protected void onGuardCreateSuccess(@Nullable Bundle savedInstanceState) {
        super.onGuardCreateSuccess(savedInstanceState);
        // On failure finish() has already been called, so none of the setup below runs: no layout,
        // receiver, service client or listener.
        if (!checkIsInstrumentedOrFinish()) {
            getLogger().warn("BOOT ACTIVITY GUARD CREATE SUCCESS  DROPPING AS INTENT NOT INSTRUMENTED");
        } else {
            checkDebugSession();
            setContentView(R.layout.boot_activity_layout);
            //register main receiver
            getBaseActivityReceiver().tryRegisterWithActivityContext(1112223333);
            //get client SVM
            if (exchangeClient == null) {
                // Built only once; a repeated create on this instance reuses the existing client.
                exchangeClient = new ServiceManager(this,
                        ExchangeService.class, new MainActivityExchangeHandler(this));
            }
            //notify SVM that on create was called
            exchangeClient.getClientHandler().handleMessage(
                    MainActivityExchangeHandler.getMsgOnCreateCalled());

            //watch boot components initialization
            if (bootListener == null) {
                bootListener = new EmptyComponentListener() {

                    @Override
                    public void sessionManagerInitialized(SessionManager2 sessionManager) {
                        super.sessionManagerInitialized(sessionManager);
                        if (sessionManager != null) {
                            sessionManager.setWeakBootActivityContext(BootActivity.this);
                        }
                    }

                    @Override
                    public void settingsInitialized(AppConfig settings) {
                        super.settingsInitialized(settings);
                        if (settings != null) {
                            // Reads the stored proxy flag and applies it as the global Ion proxy
                            // setting.
                            boolean proxyType = settings.getProxyEnabled();
                            settings.setGlobalIonProxy(proxyType);
                        }
                    }

                    @Override
                    public void permissionsInfoInitialized(PermissionsInfo permissionsInfo) {
                        super.permissionsInfoInitialized(permissionsInfo);
                        // Passes the current method name, this activity, the permissions info and
                        // the value 4 to the hook.
                        Hooks.exec(StackTraceInfo.getCurrentMethodName(), BootActivity.this, permissionsInfo, 4);
                    }

                    @Override
                    public void onInvalidated(Integer[] components, int bootListener) {
                        super.onInvalidated(components, bootListener);
                        // The int parameter hides the field of the same name, so the field is
                        // reached through BootActivity.this; only the code -1 causes
                        // re-registration.
                        if (bootListener == -1) {
                            BootActivity.this.addComponentStateWatcher(BootActivity.this.bootListener);
                        }
                    }
                };
            }
            // Runs on every successful create, even when the listener already existed.
            addComponentStateWatcher(bootListener);

        }

    }

    //add new component listener watcher
    private void addComponentStateWatcher(InitializationListener bootListener) {
        // An IllegalStateException from anywhere in this block finishes the activity instead of
        // propagating.
        try {
            checkDebugSession();
            getLogger().info("trying to add to boot thread component state watcher  in {}", StackTraceInfo.getCurrentClassName());
            BootThread bootThread = BootThread.get();
            // With no BootThread the listener is silently not registered.
            if (bootThread != null) {
                bootThread.addOnBootComponentInitializedWeakListener(bootListener);
            }
        } catch (IllegalStateException ise) {
            getLogger().error(ise.getMessage());
            getLogger().info("checking if we are not already finishing in {}", StackTraceInfo.getCurrentClassName());
            // Skips finish() when the activity is already finishing, so it is not called twice.
            if (!this.isFinishing()) {
                getLogger().info("no so calling finish() in {}", StackTraceInfo.getCurrentClassName());
                this.finish();
            } else {
                getLogger().info("we are already finishing in {} so dropping to call finish() ", StackTraceInfo.getCurrentClassName());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.checkDebugSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.checkDebugSession();
        //on destruction unbind service
        this.unbind();

        // Runs after super.onDestroy() and after the client has been unbound.
        Hooks.exec(StackTraceInfo.getCurrentMethodName(), this);
    }

    private void unbind() {
        //on destruction unbind service
        if (exchangeClient != null) {
            getLogger().debug("BOOT-ACTIVITY-CALLING-UNBIND-SVM");
            exchangeClient.unbind();
        }
    }

    @Override
    protected void onGuardResumeSuccess() {
        super.onGuardResumeSuccess();
        // Resume repeats the instrumentation check, so a non-instrumented start finishes here too
        // and sends no visible message.
        if (!checkIsInstrumentedOrFinish()) {
            getLogger().warn("BOOT ACTIVITY GUARD RESUME SUCCESS DROPPING AS INTENT NOT INSTRUMENTED");
        } else {
            checkDebugSession();
            getLogger().debug("BOOT-ACTIVITY-RESUME");
            //send visible message to service
            if (exchangeClient != null) {
                // The client is null when the create path was skipped, and then no message is
                // sent.
                exchangeClient.getClientHandler().handleMessage(MainActivityExchangeHandler.getMsgVisible());
            }
        }

    }

    private boolean checkIsInstrumentedOrFinish() {
        boolean isIntentInstrumented = BaseAppInstrumentation.isIntentInstrumented(
                this,
                this.getIntent(),
                true);
        //check if intent guards are satisfied
        if (!isIntentInstrumented) {
            getLogger().warn("INTENT NOT INSTRUMENTED FINISHING BOOT ACTIVITY AS BOOT WITH NO INSTRUMENTATION NOT ALLOWED !!!");
            // Finishing here and returning false lets each caller skip its remaining work.
            this.finish();
        }
        return isIntentInstrumented;
    }

    @Override
    protected void onGuardPauseSuccess() {
        // Unlike resume, pause does not check instrumentation and sends the invisible message
        // whenever a client exists.
        super.onGuardPauseSuccess();
        this.checkDebugSession();
        getLogger().debug("BOOT-ACTIVITY-PAUSE");
        //get invisible message to service
        if (exchangeClient != null) {
            exchangeClient.getClientHandler().handleMessage(MainActivityExchangeHandler.getMsgInVisible());
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.checkDebugSession();
        // A detach while the activity is not finishing leaves the session manager as it is.
        if (this.isFinishing()) {
            getLogger().debug("BOOT-ACTIVITY-CALLING-DETACHED_DEINITIALIZE-SM");
            SessionManager.requestDeInitializedState(isFromInstrumentation());
        }
    }

    @Override
    public <A> int requestToGetActivityRegisteredCode(A context) {
        // Only a non-null context that is a MainActivityExchangeHandler or a subclass of it gets
        // this activity's registered code; null and every other context go to the superclass.
        return context != null && MainActivityExchangeHandler.class.isAssignableFrom(context.getClass()) ? getActivityRegisteredCode() : super.requestToGetActivityRegisteredCode(context);
    }
}
