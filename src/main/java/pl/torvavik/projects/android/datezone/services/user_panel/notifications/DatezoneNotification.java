/*
 * Models one notification received from the web server as JSON, kept as a map of string properties
 * looked up by dotted keys such as message_data.url. The JSON constructor rejects a body
 * containing the timed-out text and otherwise fills the map. The parcel constructor and
 * writeToParcel move the same map after the base-class fields. Message text comes from formatting
 * the content template with the comma-separated replace values, and the same two properties drive
 * the profile actions in buildActions. The message and notification counts decide the tag and
 * whether a pending intent to the message view is built, and an update property keeps the
 * notification from being added.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import ch.qos.logback.classic.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.torvavik.base.android.utils.intents.UtilsIntent;
import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.common.R;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.base.common.utils.json.JsonMap;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.ui.actions.ActionItemImpl;
import pl.torvavik.projects.android.datezone.uncleaned.parsers.IHtmlParts;
import pl.torvavik.projects.android.datezone.uncleaned.runnable.ShowProfileByName;

public class DatezoneNotification extends ExtendedNotification implements Parcelable {

    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The map goes after everything the base class writes, so the parcel constructor must read
        // it back at that same position.
        writeMapToParcel(this.properties,dest);
    }

    @Override
    public boolean isApplicableToAdd() {
        getLogger().debug(".. checking if datezone ex not is applicable to add...");
        // don't add updates ...
        boolean iAmUpdate = hasProperty(UPDATE_KEY);
        if (iAmUpdate) getLogger().debug("... datezone ex not is  not applicable to add - it's update request...");
        return !iAmUpdate;
    }

    @Override
    public PendingIntent asPendingIntent(Context forContext) {
        return tryBuildPendingIntent(forContext);
    }

    @Override
    public List<ActionItem> buildActions(final Context context) {
        List<ActionItem> actuionsList = new ArrayList<ActionItem>();
        String preMsg  = getMessagePreReplace();
        String allReplacements = getReplace();
        if(preMsg != null && allReplacements != null) {
            // Action ids count up from 0 only for created items, so they stay consecutive.
            int itemId = 0;
            // Each part of the template before a %s placeholder is matched against the user
            // keywords; when a part matches, the replacement at the same index is the user name.
            // For example, template "user %s liked you" with replace ["anna"] splits into "user "
            // and " liked you", so part 0 trims to user and yields one action for anna.
            String [] splitted = preMsg.split(PLACEHOLDER);
            String [] cleanReplacements = cleanSplitReplace();
            int mover = 0;
            // mover is the index of the current part, so it advances for every part whether or not
            // an action was made.
            for(String spliited : splitted) {
                ActionItemImpl item = null;
                // Lowercased and trimmed first, so a part like "User " matches too.
                switch (spliited.toLowerCase().trim()) {
                    case USER_KEY:
                    case USER_LABEL: {
                        // the replacement following this part is the user name
                        final String userName = cleanReplacements[mover];
                        // The title is the show-profile string resource, a space, then the name.
                        item = new ActionItemImpl(itemId++,context.getResources().getString(R.string.itemShowProfile_title)+ByteSymbols.SPACE_STRING+userName,new ActionItem.ActionCallback() {
                            @Override
                            public boolean onActionItemClick(View v,ActionItem actionsItem) {
                                Activity activity = UtilsActivities.getActivityOnContext(context);
                                ShowProfileByName showProfile = new ShowProfileByName(context,userName);
                                // Posts to the UI thread when the context resolves to an activity;
                                // otherwise the profile lookup runs directly on the calling
                                // thread.
                                if(activity != null) {
                                    activity.runOnUiThread(showProfile);
                                } else {
                                  showProfile.run();
                                }
                                return true;
                            }
                        });
                    }break;
                }
                // invoked itemId was consumed
                if(item != null) {
                    actuionsList.add(item);
                }
                // next iteration
                mover++;
            }
        }
        // Empty when the template or replace property is missing.
        return actuionsList;
    }

    /**
     * The timeout check runs on the raw text before parsing, so a body containing the timed-out
     * text anywhere fails with TimeoutException instead of JSONException; foundId becomes the base
     * class's assigned id.
     */
    public DatezoneNotification(String jsonString, int foundId) throws JSONException, TimeoutException {
        super(foundId);
        if(isTimedOut(jsonString)) {
            throw new TimeoutException("WebServer Site returned notification get Time Out");
        }
        JSONObject object = new JSONObject(jsonString);
        properties  = JsonMap.get(object);
    }

    /**
     * Reads the base fields first, then the map, mirroring writeToParcel.
     */
    public DatezoneNotification(Parcel in) {
        super(in);
        this.properties = readMapFromParcel(in);

    }

    private static boolean isTimedOut(String jsonInQuestion) {
        return jsonInQuestion.contains(TIMED_OUT_MESSAGE);
    }


    @Override
    public String getTitle() {
        return null;
    }



    /**
     * Strips the JSON array brackets and quotes from the replace property and splits on the comma,
     * so ["anna","5"] becomes anna,5 and then {anna, 5}; returns null when the property is absent.
     */
    private String [] cleanSplitReplace() {
        String allReplacements = getReplace();
        return allReplacements != null ? allReplacements
                .replaceAll("\\[\"",ByteSymbols.EMPTY)
                .replaceAll("\"]",ByteSymbols.EMPTY)
                .replaceAll("\"",ByteSymbols.EMPTY)
                .split(REPLACE_SEPARATOR) : null;
    }

    @Nullable
    @Override
    public String getMessage() {
        try {
            // The formatted text is computed once and cached; cachedMessage is not written to the
            // parcel, so it is rebuilt after unparcelling.
            if(cachedMessage == null) {
               String messageToApply = getMessagePreReplace();
                String[] replaceSplit = cleanSplitReplace();
                // Each %s in the template takes the next replacement in order; without
                // replacements the template is returned as is.
                cachedMessage =  replaceSplit != null ? String.format(messageToApply, (Object[]) replaceSplit) : messageToApply;
            }
            return cachedMessage;
        } catch (Exception e) {
            getLogger().error(e.getMessage());
        }
        return null;
    }

    @Nullable
    @Override
    public String getMessage(Context context) {
        String msg = getMessage();
        Resources res = (context != null) ? context.getResources() : null;
        // Only when there is no formatted message does the context supply generic text, preferring
        // the new-notification string over the new-message string when both flags are set.
        if(msg == null && res != null) {
            return isNotificationYes() ?
                        res.getString(R.string.new_notification_text) :
                      isMessageYes() ?
                        res.getString(R.string.new_message_text) : ByteSymbols.EMPTY;
        } else {
            // the formatted message when there is one (empty only with neither message nor resources)
            return msg != null ? msg : ByteSymbols.EMPTY;
        }
    }

    public boolean isNotificationYes() {
        // True when the notification property's text contains yes or tak.
        return getPropertyValue(NOTIFICATION_COUNT_KEY).contains("yes") || getPropertyValue(NOTIFICATION_COUNT_KEY).contains("tak");
    }

    public boolean isMessageYes() {
        // the message flag, like isNotificationYes reads the notification flag
        return getPropertyValue(MESSAGE_COUNT_KEY).contains("yes") || getPropertyValue(MESSAGE_COUNT_KEY).contains("tak");
    }

    @Override
    public String getSubMessage() {
        return null;
    }

    @Override
    public String getTag() {
        // A message count wins over a notification count; message tags carry the id taken from the
        // URL, so messages with different ids get different tags, while all notifications share
        // one tag.
        return isMessage() ? ExtendedNotificationWrapper.MESSAGE_TAG_PREFIX+getMessageId() : isNotification() ? NOTIFICATION_TYPE : UNDEFINED_TAG;
    }

    public boolean isMessage() {
        // Any parsable count except -1 marks a message, including 0.
        return getMessageCount() != NO_COUNT;
    }

    public boolean isNotification() {
        return getNotificationCount() != NO_COUNT;
    }
    public int getMessageCount() {
        return getAsIntOrNoCount(MESSAGE_COUNT_KEY);
    }
    public int getNotificationCount() {
        return getAsIntOrNoCount(NOTIFICATION_COUNT_KEY);
    }

    private int getAsIntOrNoCount(String propName) {
        String msgCount  = properties != null ? properties.get(propName) : null;
        try {
            // A missing property or a non-numeric value makes parseInt throw, which maps to
            // NO_COUNT; for example "3" gives 3 and "yes" gives -1.
            return Integer.parseInt(msgCount);
        } catch (Exception e) {
            return NO_COUNT;
        }
    }



    private String getMessagePreReplace() {
        // A null map yields ByteSymbols.EMPTY, but a missing key yields null, which buildActions
        // treats as no template.
        return properties != null ? properties.get(MESSAGE_CONTENT_KEY) : ByteSymbols.EMPTY;
    }

    private String getReplace() {
        return properties != null ? properties.get(REPLACE_CONTENT_KEY) : ByteSymbols.EMPTY;
    }

    public String getUrl() {
        return properties != null ? properties.get(MESSAGE_URL_KEY) : ByteSymbols.EMPTY;
    }

    private String getMessageId() {
        // The id is the part of the URL after the message-id marker.
        return UtilsManipulation.getStringAfter(getUrl(), IHtmlParts.MESSAGE_ID_URL_PART);
    }


    @Override
    public boolean hasProperty(String propertyName) {
        return properties != null && properties.containsKey(propertyName);
    }

    @Override
    public String getPropertyValue(String propertyName) {
        // Missing keys give ByteSymbols.EMPTY rather than null.
        return hasProperty(propertyName) ? properties.get(propertyName) : ByteSymbols.EMPTY;
    }

    /**
     * builds the pending intent
     * @param forCtx the context to retrieve intent
     * @return the pending intent or null
     */
    public PendingIntent  tryBuildPendingIntent(Context forCtx) {
        // Only messages with a URL get an intent; everything else returns null, so asPendingIntent
        // has nothing to attach.
        if(isMessage() && getUrl() != null) {
            String messageId = getMessageId();
            // cv view intent
            Intent cvInt = UtilsIntent.getCVIntent(forCtx,messageId,true);
            // FLAG_UPDATE_CURRENT keeps a matching pending intent and replaces its extras with
            // those of the new intent, so a later message id overwrites an earlier one built with
            // the same arguments.
            PendingIntent pi = UtilsPendingIntent.createPendingIntent(
                    forCtx,cvInt, 1, 111, PendingIntent.FLAG_UPDATE_CURRENT);
            return pi;
        } else {
            return null;
        }
    }




    /**
     * Matched as a substring of the raw response by isTimedOut.
     */
    public static final String TIMED_OUT_MESSAGE = "Timed out";
    private static final String PLACEHOLDER = "%s";
    private static final String USER_LABEL = "u\u017cytkownik";
    private static final String USER_KEY = "user";
    private static final String MESSAGE_CONTENT_KEY = "message_data.content.message";
    private static final String REPLACE_CONTENT_KEY = "message_data.content.replace";
    private static final String MESSAGE_URL_KEY = "message_data.url";
    private static final String UPDATE_KEY = "update";
    private static final String MESSAGE_COUNT_KEY = "message";
    private static final String NOTIFICATION_COUNT_KEY = "notification";

    
    /**
     * Sentinel for a count that is absent or not a number.
     */
    public static final int NO_COUNT =-1;

    private static final String REPLACE_SEPARATOR = ByteSymbols.COMMA_STRING;

    transient String cachedMessage;

    /**
     * Accessors such as getUrl and hasProperty check it for null before use.
     */
    private Map<String, String> properties;

    /**
     * Required by Parcelable; rebuilds instances through the parcel constructor.
     */
    public static final Parcelable.Creator<DatezoneNotification> CREATOR
            = new Parcelable.Creator<DatezoneNotification>() {

        public DatezoneNotification createFromParcel(Parcel in) {
            return new DatezoneNotification(in);
        }

        public DatezoneNotification[] newArray(int size) {
            return new DatezoneNotification[size];
        }
    };
}
