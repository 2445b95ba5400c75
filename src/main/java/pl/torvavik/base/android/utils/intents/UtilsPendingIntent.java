package pl.torvavik.base.android.utils.intents;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.core.RootLogger;

public class UtilsPendingIntent {

    private static final int NO_FLAGS = 0;

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Selector values for createPendingIntent; they are plain ints, so any other int reaches its
     * default branch.
     */
    public interface IntentForType {
        int Activity = 1, Broadcast = 2;
    }

    /**
     * create a pending intent to target Broadcast receiver with flags
     *
     * @param context       context to create pending intent
     * @param target        our intent to trigger broadcast receiver
     * @param requestCode   code for pending broadcast intent
     * @param updateCurrent UPDATE_CURRENT or FLAG_CANCEL_CURRENT or FLAG_ONE_SHOT
     * @return PendingIntent instance to trigger our intent
     */
    public static PendingIntent createBroadcastPendingIntent(Context context, Intent target, int requestCode, int updateCurrent) {
        // Flags are passed through unchanged. An existing PendingIntent with the same request code
        // and an equal intent is reused and changed as the flags say, so distinct request codes
        // keep broadcasts apart.
        return PendingIntent.getBroadcast(context, requestCode, target, updateCurrent);
    }

    public static PendingIntent createBroadcastUpdatePendingIntent(Context context, Intent target, int requestCode) {
        return createBroadcastPendingIntent(context, target, requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createBroadcastCancelPendingIntent(Context context, Intent target, int requestCode) {
        return createBroadcastPendingIntent(context, target, requestCode, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent createBroadcastOneShotPendingIntent(Context context, Intent target, int requestCode) {
        return createBroadcastPendingIntent(context, target, requestCode, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * create a pending intent to target activity with flags
     *
     * @param context       context to create pending intent
     * @param target        our intent to trigger activity
     * @param requestCode   code for pending activity intent
     * @param updateCurrent UPDATE_CURRENT or FLAG_CANCEL_CURRENT or FLAG_ONE_SHOT
     * @return PendingIntent instance to trigger our intent
     */
    public static PendingIntent createActivityPendingIntent(Context context, Intent target, int requestCode, int updateCurrent) {
        // The null Bundle means no activity start options are supplied.
        return PendingIntent.getActivity(context, requestCode, target, updateCurrent, null);
    }

    public static PendingIntent createUpdateActivityPendingIntent(Context context, Intent target, int requestCode) {
        return createActivityPendingIntent(context, target, requestCode, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * create generic pending intent where type is defined by {@link IntentForType}
     *
     * @param context       context to create pending intent by intent type
     * @param target        our intent to trigger broadcast or activity receiver
     * @param forIntentType type of pending intent activity or broadcast intent
     * @param requestCode   code for pending intent
     * @param flags         flags for pending intent
     * @return PendingIntent instance to target our intent
     */
    public static PendingIntent createPendingIntent(Context context, Intent target, int forIntentType, int requestCode, int flags) throws UnsupportedOperationException {
        // Only the two IntentForType values are accepted; any other value throws
        // UnsupportedOperationException, not null.
        switch (forIntentType) {
            case IntentForType.Activity:
                return createActivityPendingIntent(context, target, requestCode, flags);
            case IntentForType.Broadcast:
                return createBroadcastPendingIntent(context, target, requestCode, flags);
            default:
                throw new UnsupportedOperationException("Supplied unsupported type for intent to create pending intent");

        }
    }

    /**
     * send intent to broadcast receiver
     *
     * @param context     context
     * @param resultCode  result code supplied when sending the pending intent
     * @param intentToTag our intent we want to send
     * @param reqCode     request code for pending intent
     * @return true if sent, false otherwise
     */
    public static boolean sendBroadcastIntentManually(Context context, int resultCode, Intent intentToTag, int reqCode) {
        try {
            if (context != null) {
                // FLAG_ONE_SHOT lets this token be sent once only; after it fires, the system
                // cancels it, so each call builds a new one.
                PendingIntent pendingIntent = createBroadcastOneShotPendingIntent(context, intentToTag, reqCode);
                // Throws CanceledException if the token was already cancelled; that case also ends
                // with false.
                pendingIntent.send(resultCode);
                return true;
            } else {
                // A null context is turned into a CanceledException so that the one catch below
                // logs it and the method returns false instead of throwing.
                throw new PendingIntent.CanceledException("Sending Broadcast one shot failed null context");
            }
        } catch (PendingIntent.CanceledException e) {
            getLogger().info("Sending Broadcast one shot Pending Intent for intent {} failed {}.. ", intentToTag != null ? intentToTag.getClass().getSimpleName() : "null", e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
