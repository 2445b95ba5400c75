/*
 * Lets a group of activities that share a registration code close each other through a broadcast.
 * Each activity owns one receiver that holds it by weak reference and registers with a code.
 * closeAllActivities sends an ordered broadcast of the finish action with a code, and each
 * registered receiver whose code matches finishes its own activity in onReceive. The calling
 * activity can spare itself by setting a block flag, which the next finish broadcast it receives
 * clears instead of finishing it. The registered flag and the code are set on registration and
 * reset on unregistration.
 */
package pl.torvavik.base.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import ch.qos.logback.classic.Logger;

import java.lang.ref.WeakReference;

import pl.torvavik.base.android.activities.RegistrableActivity;
import pl.torvavik.base.common.logging.core.RootLogger;

/**
 *
 * Receiver closing finishable activities.
 *
 */

public class BaseActivityReceiver
        extends BroadcastReceiver {

    /**
     * Action broadcast to finish all registered finishable activities.
     */
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "pl.example.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    /**
     * Stands in for a null action so that the switch in onReceive never switches on null, which
     * would throw NullPointerException.
     */
    private static final String NO_ACTION = "noAction";

    /**
     * Registration code of a receiver that is not registered.
     */
    public final static int NO_REGISTER_CODE = -1;
    public final static int REGISTER_CODE_NOT_ALLOWED = -2;
    /**
     * Built once per receiver while the object is created, and matches only the finish action.
     */
    public final IntentFilter INTENT_FILTER = createIntentFilter();

    /**
     * Set by closeAllActivities when the calling activity must survive its own broadcast; cleared
     * by onReceive the next time it skips a finish broadcast.
     */
    boolean _blockThis;
    boolean _isRegistered;
    /**
     * Set when this receiver's activity is being closed, either by a matching broadcast or by
     * closeAllActivities with withCallingActivity true; nothing in this class clears it.
     */
    private boolean _isClosingSelf;
    /**
     * Holds 0 until registration, then the given code, and NO_REGISTER_CODE after unregistration.
     */
    private int _regCode;
    /**
     * A weak reference, so the receiver does not keep the activity alive; get() may return null
     * once the activity is collected.
     */
    private WeakReference<Activity> _activityRef;

    private static Logger getLogger()
    {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Kostruktor klasy
     * @param activity obiekt dostępu do interfejsu użytkownika.
     */
    public BaseActivityReceiver(Activity activity)
    {
        _activityRef = new WeakReference<>(activity);
        getLogger().debug("Creating finishable activity {} receiver.",getClass().getSimpleName());
    }

    public boolean isRegistered(){
        return _isRegistered;
    }
    public boolean isClosing(){
        return _isClosingSelf;
    }

    public int getRegistrationCode(){
        return _regCode;
    }
    /**
     * Tworzy filtr intencji dla broadcast receiver'a, tak by nasłuchiwać na bazową
     * akcję zamykającą wszystkie aktywnośći.
     * @return obiekt filtra intencji
     */
    private IntentFilter createIntentFilter() {
        getLogger().debug("Creating finishable activity {} receiver intent filter.",getClass().getSimpleName());
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * Rejestruje broadcast receiver przeciw zamykaniu aktywności
     * @param regCode kod rejestracji aktywności z pool'a aktywności
     * @return true rejestracja udana
     */
    public boolean tryRegisterWithActivityContext(final int regCode) {
        // Unlike tryRegisterWithContext, this does not check isRegistered and always registers
        // with the activity.
        Activity activity = _activityRef.get();
        return registerReceiverWithContext(activity, regCode);
    }
    /**
     * Rejestruje broadcast receiver przeciw zamykaniu aktywności
     * z podanym kontekstem
     * @param context kontekst (dostęp aplikacji) w którym zarejestrować
     * @param regCode kod rejestracji aktywności z pool'a aktywności
     * @return true rejestracja udana
     */
    public boolean tryRegisterWithContext(final Context context, final int regCode) {
        getLogger().debug("call to try register finishable activity {} receiver with context {} ...",getClass().getSimpleName(),context.toString());
        boolean registered = false;
        // Returns false without registering when this receiver is already registered.
        if(!isRegistered()) {
            registered = registerReceiverWithContext(context, regCode);
        } else {
            getLogger().debug("... finishable activity {} receiver already registered...",getClass().getSimpleName());
        }
        return registered;
    }

    private boolean registerReceiverWithContext(Context context, int regCode) {
        getLogger().debug("Registering finishable activity {} receiver...",getClass().getSimpleName());
        // From TIRAMISU on, the receiver is registered as not exported, so broadcasts sent by
        // other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, INTENT_FILTER, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, INTENT_FILTER);
        }
        // This code is what onReceive compares against the code carried by the broadcast.
        _regCode = regCode;
        getLogger().debug("... with registration code: {}", regCode);
        _isRegistered = true;
        return true;
    }

    /**
     * Wyrejestrowuje receiver
     * @return true - operacja wyrejestrowania powiodła się
     */
    public boolean unRegisterWithActivityContext() {
        Activity activity = _activityRef.get();
        return unRegisterWithContext(activity);
    }

    private boolean unRegisterWithContext(Context context) {
        boolean done = false;
        // Unregistering a receiver that is not registered makes unregisterReceiver throw
        // IllegalArgumentException; the flag check avoids that and returns false instead.
        if(isRegistered()) {
            getLogger().debug("Un-registering finishable activity receiver");
            context.unregisterReceiver(this);
            _isRegistered = false;
            getLogger().debug("... clearing activity receiver registration code");
            _regCode = NO_REGISTER_CODE;
            done = true;
        }
        else {
            getLogger().debug("... finishable activity {} receiver not registered skipping.",getClass().getSimpleName());
        }
        return done;
    }



    /**
     * Zamyka wszystkie aktywności zarejestrowane z podanym kodem rejestracji.
     */
    public void closeAllActivities(final Context context, boolean withCallingActivity, final int registrationCode){
        getLogger().debug("Executing close all finishable activities from {}... ",getClass().getSimpleName());
        // The caller's own receiver also gets the broadcast if it is registered with the same
        // code, so the block flag makes it skip that one delivery.
        if(!withCallingActivity) {
            getLogger().debug("... setting this.block(to finish) in {} finishable activity receiver from activity close... ",getClass().getSimpleName());
            _blockThis = true;
        } else {
            _isClosingSelf=true;
        }
        getLogger().debug("... sending broadcast to registered finishable activities receivers to self close activities.");
        // The extra key must match the one read in onReceive. With registrationCode 5, each
        // registered receiver whose code is 5 and whose block flag is off finishes its activity.
        context.sendOrderedBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)
                .putExtra("registerReceiverOnCreateCodeKey",registrationCode),null,null,null, -1,null,null);

    }

    /**
     * Obsługuje otrzymane zdarzenia.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        getLogger().info("Reached on receive in finishable activity {} receiver...",getClass().getSimpleName());
        String action = intent.getAction();
        getLogger().debug("... checking action in finishable activity receiver... ");
        if(action==null) {
            action = NO_ACTION;
        }
        switch(action){
            case FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION:
                getLogger().debug("... finish finishable activity action was detected in activity receiver... ");
                // A broadcast without the extra yields NO_REGISTER_CODE.
                int broadcastedCode = intent.getIntExtra("registerReceiverOnCreateCodeKey", NO_REGISTER_CODE);
                getLogger().debug("... checking if finish is applicable to this activity in receiver block flag & if registration code match ... ");
                // Example: a receiver with code 3 and no block flag finishes its activity on a
                // broadcast carrying 3, and ignores one carrying 4.
                if(!_blockThis && _regCode==broadcastedCode){
                    getLogger().debug("... receiver block flag allowing finish activity & registration code match broadcasted one so finishing finishable activity. ");
                    _isClosingSelf = true;
                    Activity activity = _activityRef.get();
                    // The activity given to the constructor must be a RegistrableActivity, or
                    // these casts throw ClassCastException.
                    if(activity!=null) {
                        ((RegistrableActivity) activity).setScheduleStatus(RegistrableActivity.SCHEDULE_STATUS_PENDING); // pending
                        getLogger().info("... finish finishable activity {}...",activity.getClass().getSimpleName());
                        // finish is called only if the activity is not already finishing, yet the
                        // status is set to finished in both cases.
                        if(!activity.isFinishing()) {
                            activity.finish();
                        }
                        ((RegistrableActivity) activity).setScheduleStatus(RegistrableActivity.SCHEDULE_STATUS_FINISHED); // finished
                    }
                    else {
                        getLogger().debug("... finishable activity {} / null while trying to finish it...",getClass().getSimpleName());
                    }
                }
                else {
                    // The block flag is used up by a single broadcast, whether or not the codes
                    // matched, so later broadcasts can finish this activity.
                    if(_blockThis) {
                        getLogger().debug("... receiver block flag not allowing to finish this activity!");
                        _blockThis = false;
                    }
                    if(_regCode!=broadcastedCode) {
                        getLogger().debug("... broadcasted code don't match registered one so will not finish this activity!");
                    }
                }
                break;
            case NO_ACTION:
            default:
                getLogger().debug("... no action was detected in finishable activity receiver - so no action will be taken. ");
                break;
        }
    }
}
