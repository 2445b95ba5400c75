package pl.torvavik.base.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

/**
 * Tracks its own registration, so callers can register and unregister without knowing the current
 * state.
 */
public abstract class SelfRegisteringReceiver extends BroadcastReceiver {

    private IntentFilter _intentFilterForRegister;
    boolean _isRegistered;



    protected static Logger getLogger() {return RootLogger.get().getRootLogger(); }

    /**
     * Debug logging in this class runs only when strict debug is enabled. Warnings always log.
     */
    protected static boolean isStrictDebugEnabled() {
        return RootLogger.get().isStrictDebugEnabled();
    }

    protected IntentFilter getIntentFilterForRegister(){
        return _intentFilterForRegister;
    }

    public SelfRegisteringReceiver()  {
        if(isStrictDebugEnabled()) {
            getLogger().debug("Creating {} receiver.", getClass().getSimpleName());
        }
    }

    /**
     * Tworzy filtr wiadomości dla broadcast receiver'a
     * @return obiekt filtra intencji
     */
    protected IntentFilter createIntentFilter(String action) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("...{} receiver intent filter.", getClass().getSimpleName());
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        return intentFilter;
    }

    /**
     * Rejestruje broadcast receiver z podanym kontekstem, jeśli nie jest już zarejestrowany
     * @param context kontekst (dostęp aplikacji) w którym zarejestrować
     * @param intentFilter filtr dla rejestrowania
     * @return true rejestracja wykonana
     */
    public boolean tryRegister(Context context, IntentFilter intentFilter) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("call to try register {} receiver...", getClass().getSimpleName());
        }
        boolean done = false;
        // Registers only once. A second call returns false and ignores the new filter.
        if(!isRegistered()) {
            registerReceiver(context, intentFilter);
            done = true;
        }
        else {
            if(isStrictDebugEnabled()) {
                getLogger().debug("... {} receiver already registered...", getClass().getSimpleName());
            }
        }
        return done;
    }

    /**
     * Rejestruje broadcast receiver z podanym kontekstem
     * (również gdy jest już zarejestrowany) oraz zwraca wynik rejestracji
     * @param context kontekst (dostęp aplikacji) w którym zarejestrować
     * @param intentFilter filtr wiadomości dla rejestrowania
     * @return sticky broadcast intent lub null
     */
    public Intent tryRegisterReturningIntent(Context context, IntentFilter intentFilter) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("call to try register {} receiver...", getClass().getSimpleName());
        }
        // Registers again even when already registered, so the sticky intent can be returned. Only
        // a warning is logged.
        if(isRegistered()) {
            getLogger().warn("... {} receiver already registered but request return sticky intent...", getClass().getSimpleName());
        }
        // The sticky broadcast matching the filter, or null when there is none.
        Intent intent = registerReceiver(context, intentFilter);
        return intent;
    }

    /**
     * Wyrejestrowuje receiver
     * @param context kontekst (dostęp aplikacji) w którym wyrejestrować
     * @return true - operacja wyrejestrowania powiodła się
     */
    public boolean tryUnregister(Context context) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("call to try unregister {} receiver...", getClass().getSimpleName());
        }
        boolean done = false;
        if(isRegistered()) {
            unnregisterReceiver(context);
            done = true;
        }
        else {
            if(isStrictDebugEnabled()) {
                getLogger().debug("... {} receiver not registered...", getClass().getSimpleName());
            }
        }

        return done;
    }

    public boolean isRegistered(){
        return _isRegistered;
    }

    protected Intent registerReceiver(Context context, IntentFilter intentFilter) {
        if(isStrictDebugEnabled()) {
            getLogger().debug("Registering finishable activity {} receiver...",getClass().getSimpleName());
        }
        // Kept so subclasses can read the filter in use. It is cleared on unregister.
        _intentFilterForRegister = intentFilter;
        Intent intent = context.registerReceiver(this, _intentFilterForRegister);
        // Set only after registerReceiver returns, so an exception leaves the receiver marked
        // unregistered.
        _isRegistered = true;
        return intent;
    }

    protected void unnregisterReceiver(Context context) {
        if(isRegistered()) {
            if(isStrictDebugEnabled()) {
                getLogger().debug("Un-registering {} receiver",getClass().getSimpleName());
            }
            // Must be the context used to register. Android throws IllegalArgumentException
            // otherwise.
            context.unregisterReceiver(this);
            _intentFilterForRegister = null;
            // Filter and flag are cleared only after unregistering succeeded.
            _isRegistered = false;
        }
        else {
            if(isStrictDebugEnabled()) {
                getLogger().debug("... {} receiver not registered skipping.",getClass().getSimpleName());
            }
        }
    }
}
