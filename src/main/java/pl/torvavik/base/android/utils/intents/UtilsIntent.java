/*
 * Static helpers that build and start Intents and PendingIntents: task-flag combinators,
 * auto-finish activity intents, conversation and notification intents, browser and store
 * launchers, and launcher-intent resolution. The flag helpers change the Intent they are given and
 * return that same object, so calls can be chained and nested. The auto-finish builders all start
 * from getAutoFinishIntent, which marks the intent with two extras under fixed keys, and then
 * layer task flags on top. The notification PendingIntents share one broadcast builder and differ
 * only by action string and optional extras.
 */
package pl.torvavik.base.android.utils.intents;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.appinvite.AppInviteInvitation;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.R;
import pl.torvavik.base.common.utils.reflections.ReflectionsBase;
import pl.torvavik.projects.android.Classes;
import pl.torvavik.projects.android.datezone.network.URLS;
import pl.torvavik.projects.android.datezone.receivers.RequestParseUserProfileReceiver;
import pl.torvavik.projects.android.datezone.uncleaned.utils.DialogFragmentHelper;

@SuppressWarnings("unused")
public class UtilsIntent {

    /**
     * Leanback launcher category, used to find the activity a TV home screen would start for a
     * package.
     */
    private static final String CATEGORY_LEANBACK_LAUNCHER = "android.intent.category.LEANBACK_LAUNCHER";


    @SuppressWarnings({"unused", "WeakerAccess"})
    public static Intent addAsMultiNewTask(Intent dialogIntent, boolean preventFromRecent) {
        Intent intent = addNewTask(dialogIntent, preventFromRecent);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return addExcludeRecent(intent, preventFromRecent);
    }

    /**
     * SINGLE_TOP makes an instance already at the top of the task receive onNewIntent instead of a
     * new instance being created; NEW_TASK is always added through addNewTask.
     */
    public static Intent addOnNewIntent(Intent dialogIntent, boolean preventFromRecent, boolean addAsNewTask) {
        Intent intent = addNewTask(dialogIntent, preventFromRecent);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return addExcludeRecent(intent, preventFromRecent);
    }

    /**
     * give new task flag to intent and exclude from recent if required
     */
    public static Intent addNewTask(Intent intent, boolean preventFromRecent) {
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK;
        // A new-task flag is needed when startActivity is called from a Context that is not an
        // Activity, such as a service or receiver.
        intent.addFlags(flag);
        return addExcludeRecent(intent, preventFromRecent);
    }

    public static Intent addNoHistory(Intent intent) {
        // NO_HISTORY keeps the activity off the back stack once the user navigates away from it.
        int flag = Intent.FLAG_ACTIVITY_NO_HISTORY;
        intent.addFlags(flag);
        return intent;
    }


    /**
     * exclude from recents if required
     */
    public static Intent addExcludeRecent(Intent intent, boolean preventFromRecent) {
        // addFlags returns the same Intent, so both branches hand back the argument itself.
        return preventFromRecent ? intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) : intent;
    }

    public static Intent addReorderToFront(Intent intent, boolean preventFromRecent) {
        // REORDER_TO_FRONT brings an existing instance of the activity to the top of its task
        // instead of creating another one.
        int flag = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        intent.addFlags(flag);
        return addExcludeRecent(intent, preventFromRecent);
    }

    /**
     * Marks the intent for the launched activity: for code 5 the extras become
     * registerReceiverOnCreateKey=true and registerReceiverOnCreateCodeKey=5. Whatever reads them
     * must use the same keys.
     */
    public static Intent addFinishableActivityRegisterReceiverCode(Intent intent, int code) {
        intent.putExtra("registerReceiverOnCreateKey", true);
        intent.putExtra("registerReceiverOnCreateCodeKey", code);
        return intent;
    }


    public static int getNewDocument() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document task in the recents
        // list.
        return Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
    }

    @SuppressWarnings("rawtypes")
    public void startActivityAsFinishable(Context context, Class cls, int appCode) {
        Intent intent = getAutoFinishIntent(context, cls, appCode);
        context.startActivity(intent);
    }

    @SuppressWarnings("unused")
    public static Intent getAutoFinishIntent(Context context, Class cls, int appCode) {
        Intent intent = new Intent(context, cls);
        addFinishableActivityRegisterReceiverCode(intent, appCode);
        return intent;
    }

    public static Intent getAutoFinishOnNewIntentIntent(Context context, Class cls, int appCode) {
        return getAutoFinishOnNewIntentIntent(context, cls, appCode, false);
    }

    public static Intent getAutoFinishOnNewIntentIntent(Context context, Class cls, int appCode, boolean startInExistingActivity) {
        // Recents exclusion is passed as false, so the result is the auto-finish extras plus
        // NEW_TASK and SINGLE_TOP.
        return addOnNewIntent(getAutoFinishIntent(context, cls, appCode), false, startInExistingActivity);
    }

    @SuppressWarnings("unused")
    public static Intent getAutoFinishNewTaskIntent(Context context, Class cls, int appCode) {
        // Adds only NEW_TASK; recents exclusion is off.
        return addNewTask(getAutoFinishIntent(context, cls, appCode), false);
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static Intent getAutoFinisReorderToFrontIntent(Context context, Class cls, int appCode) {
        // Both flags are set directly rather than through the helpers, so the exclude-from-recents
        // flag is never added here.
        return getAutoFinishIntent(context, cls, appCode)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void startActivityClearTop(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // CLEAR_TOP finishes every activity above an existing instance of the target in its task,
        // so that instance ends up on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openURL(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setData(uri);
        // BROWSABLE restricts the candidates to activities that accept links opened from a
        // browser; the chooser lets the user pick among them each time.
        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        Intent chooser = Intent.createChooser(viewIntent, "Wybierz przeglądarkę:");
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            // Having no app able to open the URL shows a short toast built from two string
            // resources instead of crashing.
            DialogFragmentHelper.threadShortToast(context, R.string.no_application_to_open_resource_found, R.string.internet_browser);
        }
    }

    public static void dumpExtras(Logger logger, Bundle extras) {
        // Null extras log nothing at all, not even the start and end markers.
        if (extras != null) {
            Set<String> ks = extras.keySet();
            Iterator<String> iterator = ks.iterator();
            logger.info("Dumping Intent start");
            while (iterator.hasNext()) {
                String key = iterator.next();
                logger.info("[" + key + "=" + extras.get(key) + "]");
            }
            logger.info("Dumping Intent end");
        }
    }

    public static Intent getFinishIntentWithAppCode(Context context, Class cls) {
        // Fixed code shared with getHomeIntent, which passes the same literal 1112223333, so both
        // produce the same auto-finish extras.
        int code = 1112223333;
        return getAutoFinishIntent(context, cls, code);
    }

    @SuppressWarnings("unused")
    public static PendingIntent getNotificationServicePendingIntent(Context context, int serviceNotificationId, String action, Bundle extras) {
        // The intent has only an action and no component; extras are copied in only when a Bundle
        // is supplied.
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // serviceNotificationId is passed straight through to the shared broadcast builder
        // together with the prepared intent.
        return UtilsPendingIntent.createBroadcastUpdatePendingIntent(context, intent, serviceNotificationId);
    }

    public static PendingIntent getUpdateNotificationServicePendingIntent(Context context, int serviceNotificationId, Bundle extras) {
        // The three notification wrappers differ only in the action string, and only this one
        // forwards extras.
        return getNotificationServicePendingIntent(context, serviceNotificationId,
                "pl.torvavik.UPDATE_NOTIFICATION_RECORDS_ACTION", extras);
    }

    public static PendingIntent getShowNotificationServicePendingIntent(Context context, int serviceNotificationId) {
        return getNotificationServicePendingIntent(context, serviceNotificationId,
                "pl.torvavik.SHOW_NOTIFICATION_RECORDS_ACTION", null);
    }

    public static PendingIntent getShutDownNotificationServicePendingIntent(Context context, int serviceNotificationId) {
        return getNotificationServicePendingIntent(context, serviceNotificationId,
                "pl.torvavik.SHUTDOWN_NOTIFICATION_RECORDS_ACTION", null);
    }

    public static Intent getFinishIntentWithAppCodeNewTask(Context context, Class cls) {
        // Result: auto-finish extras with code 1112223333 plus NEW_TASK.
        return addNewTask(getFinishIntentWithAppCode(context, cls), false);
    }

    public static Intent getFinishIntentWithAppCodeOnNewIntent(Context context, Class cls, boolean newActivityMustBeNewTask) {
        // Result: auto-finish extras with code 1112223333 plus NEW_TASK and SINGLE_TOP.
        return addOnNewIntent(getFinishIntentWithAppCode(context, cls), false, newActivityMustBeNewTask);
    }

    @SuppressWarnings("unused")
    public static Intent getOnInvitationIntent(Context context) {
        Resources resources = context.getResources();
        String title = resources.getString(R.string.invitation_message);
        String message = resources.getString(R.string.invitation_message);
        title = resources.getString(R.string.invitation_title);
        // The deep link and call-to-action text come from string resources, and the image from a
        // fixed server address.
        Intent intent = new AppInviteInvitation.IntentBuilder(title)
                .setMessage((CharSequence) message)
                .setDeepLink(Uri.parse(resources.getString(R.string.invitation_deep_link)))
                .setCustomImage(Uri.parse(URLS.Torvavik.ClientServiceAddresses.GET_COLLAGE_URL))
                .setCallToActionText((CharSequence) resources.getString(R.string.invitation_cta))
                .build();
        return intent;
    }


    /**
     * The conversation activity and its CV_NOTIFICATION_ID key are resolved by class name at run
     * time through ReflectionsBase; finish is passed on as the isNewTask argument, and a null idCV
     * yields the home intent instead.
     */
    public static Intent getCVIntent(Context ctx, String idCV, boolean finish) {
        Class<?> cls = Classes.CLASS_HOME_ACTIVITY;
        String conversationActivityName = "pl.torvavik.projects.android.datezone.gui.user.content.mail.ConversationActivityMainView";
        Class<?> conversationActivityClass = ReflectionsBase.getForClass(conversationActivityName);
        String newMailAction = "pl.torvavik.projects.android.datezone.user_panel.mail.NEW_MAIL";
        String messageIdKey = ReflectionsBase.getClassStaticField(conversationActivityName, "CV_NOTIFICATION_ID", String.class);

        Intent intent = createConversationNotificationOnNewIntent(ctx, cls, conversationActivityClass, messageIdKey, newMailAction, idCV, finish);

        return intent;
    }

    public static Intent createConversationNotificationOnNewIntent(Context context, Class<?> cls, Class<?> conversationActivityClass, String messageIdKey, String action, String messageToUserId, boolean isNewTask) {
        return createConversationNotificationOnNewIntent(context, cls, conversationActivityClass, messageIdKey, action, messageToUserId, isNewTask, false);
    }


    /**
     * With a message id the result targets the conversation activity, carrying code 1112223333,
     * NEW_TASK, SINGLE_TOP and NEW_DOCUMENT, plus NO_HISTORY and MULTIPLE_TASK when asked, the
     * action, and the id under messageIdKey. Without an id it is the home intent with the action
     * set.
     */
    public static Intent createConversationNotificationOnNewIntent(Context context, Class<?> cls, Class<?> conversationActivityClass, String messageIdKey, String action, String messageToUserId, boolean isNewTask, boolean isFinishableActivity) {
        Intent intent;
        if (messageToUserId != null) {
            intent = getFinishIntentWithAppCodeOnNewIntent(context, conversationActivityClass, false);
            if(isFinishableActivity) {
                intent = addNoHistory(intent);
            }
            if (isNewTask) {
                // MULTIPLE_TASK lets each conversation open in its own task rather than reusing an
                // existing one.
                intent = addAsMultiNewTask(intent, false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            }
            intent.setAction(action);
            // The id is stored under the key given by the caller, so the receiving activity must
            // read it with that same key.
            intent.putExtra(messageIdKey, messageToUserId);

        } else {
            // With true, getHomeIntent adds no NEW_TASK flag, so this intent carries SINGLE_TOP
            // and REORDER_TO_FRONT on top of the auto-finish extras.
            intent = getHomeIntent(cls, context, true);
            intent.setAction(action);
        }

        return intent;
    }

    /**
     * Uses the fixed code 1112223333, and SINGLE_TOP plus REORDER_TO_FRONT reuse an existing home
     * instance; FLAG_ACTIVITY_NEW_TASK is added only when isAsNewTask is false.
     */
    public static Intent getHomeIntent(Class<?> cls, Context context, boolean isAsNewTask) {
        Intent intent = getAutoFinishIntent(context, cls, 1112223333);
        if (!isAsNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public static Intent createParseUserProfileReceiverIntent(Context context) {
        // Explicit component plus action, so the broadcast reaches only
        // RequestParseUserProfileReceiver in this app.
        Intent intent = new Intent(context, RequestParseUserProfileReceiver.class);
        intent.setAction("pl.torvavik.dat3us.RequestParseUserProfileReceiver.ACTION");
        return intent;
    }

    public static void openAppInGoogleMarket(Context context, String url) {
        if (context != null) {
            // A null launch intent means the store package is not installed, and the method
            // returns without doing anything, as it also does for a null context.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            // no Play Store installed
            if (intent == null) {
                return;
            }
            String location0 = "com.android.vending";
            String location1 = "com.google.android.finsky.activities.LaunchUrlHandlerActivity";
            ComponentName comp = new ComponentName(location0, location1);
            // Swapping the component points the launch intent at the store's URL handler activity,
            // which then receives the URL as data.
            intent.setComponent(comp);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the activity was started; a null context, a missing app or an
     * ActivityNotFoundException all give false.
     */
    public static boolean openAppInAmazonMarket(Context context, String url) {
        if (context != null) {
            String amazon = "com.amazon.mShop.android.shopping";
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(amazon);
            if (intent != null) {
                String location0 = amazon;
                String location1 = "com.amazon.mShop.home.HomeActivity";
                ComponentName comp = new ComponentName(location0, location1);
                intent.setComponent(comp);
                intent.setData(Uri.parse(url));
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException ignored) {
                    // false is returned
                }
            }
        }
        return false;
    }


    public static Intent getLaunchingIntentForPackage(PackageManager pm, String package_name) {
        Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
        // CATEGORY_INFO is tried first; only when nothing matches is it swapped for
        // CATEGORY_LAUNCHER, and when neither finds an activity the result is null.
        intentToResolve.addCategory(Intent.CATEGORY_INFO);
        intentToResolve.setPackage(package_name);
        List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);

        if (ris == null || ris.size() <= 0) {
            intentToResolve.removeCategory(Intent.CATEGORY_INFO);
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
            intentToResolve.setPackage(package_name);
            ris = pm.queryIntentActivities(intentToResolve, 0);
        }

        if (ris == null || ris.size() <= 0) {
            return null;
        }

        // The copy keeps the query's action, category and package; setFlags replaces all flags
        // with NEW_TASK, and setClassName pins the result to the first resolved activity.
        Intent intent = new Intent(intentToResolve);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(ris.get(0).activityInfo.packageName,
                ris.get(0).activityInfo.name);
        return intent;
    }

    /**
     * Same resolution as above but for the leanback category only, with no fallback category; null
     * when the package has no TV launcher activity.
     */
    public static Intent getLeanbackLaunchIntentForPackage(PackageManager pm, String package_name) {
        Intent intentToResolve = new Intent(Intent.ACTION_MAIN);
        intentToResolve.addCategory(CATEGORY_LEANBACK_LAUNCHER);
        intentToResolve.setPackage(package_name);
        List<ResolveInfo> ris = pm.queryIntentActivities(intentToResolve, 0);

        if (ris == null || ris.size() <= 0) {
            return null;
        }

        Intent intent = new Intent(intentToResolve);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName(ris.get(0).activityInfo.packageName,
                ris.get(0).activityInfo.name);
        return intent;
    }


}
