/*
 * Wraps an Android Notification as a parcelable record entry. The constructor copies the
 * notification's display fields and a fresh Bundle of its extras, and keeps the tag, the request
 * code and an optional intent with its type and flags. Title, message, sub-message and properties
 * are all read back from that extras bundle. Opening goes through asPendingIntent, which builds a
 * pending intent from the stored intent or falls back to the copied content intent; buildActions
 * wraps this in a single open action. writeToParcel and the Parcel constructor must keep the same
 * field order, so they have to change together.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pl.torvavik.base.android.utils.intents.UtilsPendingIntent;
import pl.torvavik.base.common.R;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import ch.qos.logback.classic.Logger;
import pl.torvavik.base.common.logging.core.RootLogger;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.ui.actions.ActionItemImpl;

/**
 * A plain notification the app sent through {@link pl.torvavik.projects.android.datezone.services.ServiceController}
 * (e.g. "new messages"), kept in the notifications service's record. It carries the wrapped
 * notification's content, its tag and request code, and the intent (with its type and flags) the
 * pending intent is built from when the record entry is opened.
 */
public class ExtendedNotificationWrapper extends ExtendedNotification implements Parcelable {

    /**
     * Looked up from the root logger on each call rather than held in a static field.
     */
    private static Logger getLogger() {
        return RootLogger.get().getRootLogger();
    }

    /**
     * Tag prefix of the new-messages notification of one conversation; the conversation id
     * follows. Like {@link #ALL_MESSAGES_TAG} it is a "messages" tag: one entry per tag is kept.
     */
    public static final String CONVERSATION_TAG_PREFIX = "messages" + ByteSymbols.DOT_STRING + "cv"
            + ByteSymbols.DOT_STRING;

    /**
     * May be null; getTag then reports UNDEFINED_TAG instead.
     */
    private final String tag;
    private final int requestCode;
    @Nullable
    private final Intent intent;
    /**
     * Passed unchanged to UtilsPendingIntent.createPendingIntent, together with requestCode and
     * intentFlags.
     */
    private final int intentForType;
    private final int intentFlags;

    public ExtendedNotificationWrapper(Notification notification,
                                       String tag,
                                       int requestCode,
                                       @Nullable Intent intent,
                                       int intentForType,
                                       int intentFlags) {
        // copyContent fills the inherited fields after the base constructor runs; a null
        // notification leaves them at the base defaults.
        super();
        copyContent(notification);
        this.tag = tag;
        this.requestCode = requestCode;
        this.intent = intent;
        this.intentForType = intentForType;
        this.intentFlags = intentFlags;
    }

    public ExtendedNotificationWrapper(Parcel in) {
        // The base fields come first, then this class's fields, in exactly the order writeToParcel
        // writes them.
        super(in);
        this.tag = in.readString();
        this.requestCode = in.readInt();
        // An int marker comes first: nonzero means an Intent follows in the parcel, 0 means none
        // was written.
        this.intent = in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null;
        this.intentForType = in.readInt();
        this.intentFlags = in.readInt();
    }

    /**
     * Base fields first, then this wrapper's in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tag);
        dest.writeInt(requestCode);
        // The 1/0 marker tells the reader whether Intent data follows; without it a null intent
        // could not be read back.
        if (intent != null) {
            dest.writeInt(1);
            intent.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(intentForType);
        dest.writeInt(intentFlags);
    }

    private void copyContent(Notification notification) {
        if (notification == null) {
            return;
        }
        this.when = notification.when;
        this.icon = notification.icon;
        this.number = notification.number;
        this.tickerText = notification.tickerText;
        // Copies the reference to the PendingIntent; no new one is created.
        this.contentIntent = notification.contentIntent;
        this.deleteIntent = notification.deleteIntent;
        this.flags = notification.flags;
        this.color = notification.color;
        this.category = notification.category;
        this.priority = notification.priority;
        this.visibility = notification.visibility;
        // The copy in a new Bundle means the record never shares the notification's bundle object;
        // null extras become an empty Bundle, so later lookups find keys missing rather than
        // extras null.
        this.extras = notification.extras != null ? new Bundle(notification.extras) : new Bundle();
    }

    @Nullable
    private String getExtraText(String key) {
        // A missing bundle or key gives null; styled CharSequence values lose their spans in
        // toString.
        CharSequence text = extras != null ? extras.getCharSequence(key) : null;
        return text != null ? text.toString() : null;
    }

    @Nullable
    @Override
    public String getTitle() {
        return getExtraText(Notification.EXTRA_TITLE);
    }

    @Nullable
    @Override
    public String getMessage() {
        return getExtraText(Notification.EXTRA_TEXT);
    }

    @Nullable
    @Override
    public String getMessage(Context forContext) {
        String message = getMessage();
        // The Context is not used; a missing text comes back as an empty string instead of null.
        return message != null ? message : ByteSymbols.EMPTY;
    }

    @Nullable
    @Override
    public String getSubMessage() {
        return getExtraText(Notification.EXTRA_SUB_TEXT);
    }

    @Override
    public String getTag() {
        return tag != null ? tag : UNDEFINED_TAG;
    }

    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public boolean hasProperty(String propName) {
        // True even when the key is present but mapped to null.
        return extras != null && extras.containsKey(propName);
    }

    @Override
    public String getPropertyValue(String propName) {
        // For example, extras {"count": 3} gives "3" for "count"; a missing key or a null value
        // gives "".
        Object value = hasProperty(propName) ? extras.get(propName) : null;
        return value != null ? String.valueOf(value) : ByteSymbols.EMPTY;
    }

    /**
     * The pending intent of the stored intent, with the request code, type and flags it was sent
     * with; the wrapped notification's own content intent when there is no intent.
     */
    @Override
    public PendingIntent asPendingIntent(Context context) {
        if (intent == null) {
            // This may itself be null when the wrapped notification had no content intent.
            return contentIntent;
        }
        return UtilsPendingIntent.createPendingIntent(context, intent, intentForType, requestCode,
                intentFlags);
    }

    /**
     * One action: open what the notification points to.
     */
    @Override
    public List<ActionItem> buildActions(final Context context) {
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItemImpl(0, context.getResources().getString(R.string.notification_open_action),
                new ActionItem.ActionCallback() {
                    @Override
                    public boolean onActionItemClick(View v, ActionItem actionItem) {
                        // Built anew on each click, from the current fields.
                        PendingIntent pendingIntent = asPendingIntent(context);
                        if (pendingIntent == null) {
                            // With no pending intent, false reports the action as not done.
                            return false;
                        }
                        try {
                            pendingIntent.send();
                            return true;
                        } catch (PendingIntent.CanceledException e) {
                            getLogger().warn("notification intent cancelled: " + e.getMessage());
                            return false;
                        }
                    }
                }));
        return actions;
    }

    /**
     * A wrapped notification always goes into the record.
     */
    @Override
    public boolean isApplicableToAdd() {
        return true;
    }

    /**
     * Parcelable needs this static creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ExtendedNotificationWrapper> CREATOR
            = new Parcelable.Creator<ExtendedNotificationWrapper>() {

        public ExtendedNotificationWrapper createFromParcel(Parcel in) {
            return new ExtendedNotificationWrapper(in);
        }

        public ExtendedNotificationWrapper[] newArray(int size) {
            return new ExtendedNotificationWrapper[size];
        }
    };
}
