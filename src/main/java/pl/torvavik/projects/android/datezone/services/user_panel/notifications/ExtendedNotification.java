/*
 * Abstract base for app notifications built on the Android Notification class, adding an assigned
 * id, read and delete-marked flags, and a parcel layout that subclasses extend. getId prefers the
 * id given at construction and falls back to one injected into the notification extras. Subclasses
 * supply text, tag, properties, pending intent and actions. The static helpers turn Parcelable
 * arrays and lists back into typed notifications, and the map helpers let subclasses append string
 * maps to the parcel.
 */
package pl.torvavik.projects.android.datezone.services.user_panel.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.torvavik.base.android.utils.notifications.UtilsNotifications;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.arrays.ArraysManipulation;
import pl.torvavik.os.android.adapters.actions.ActionItem;
import pl.torvavik.os.android.ui.actions.ActionItemCreator;

public abstract class ExtendedNotification extends Notification implements Parcelable,ActionItemCreator {

    private static final String INJECTED_ID_KEY = "injected_id";

    /**
     * Sentinel for an id that was never assigned.
     */
    public static final int NO_ID = -999;

    public static final String INTENT_KEY="intentKey";
    public static final String UNDEFINED_TAG = "undefinedTag";
    public static final String MESSAGE_TYPE  = "message";
    public static final String ALL_MESSAGES_TAG = "messages.all";
    public static final String NOTIFICATION_TYPE = "notification";
    public static final String MESSAGE_TAG_PREFIX = MESSAGE_TYPE+ ByteSymbols.DOT_STRING;

    private int defaultId;
    public int getUntouchedId() {
        return this.assignedId;
    }
    public int getId() {
        // Built with 7, this returns 7; built with NO_ID, it returns the id injected into the
        // extras, or NO_ID if there is none.
        return getUntouchedId() == NO_ID ? checkAdrReturnInjectedId() : getUntouchedId();
    }
    private int checkAdrReturnInjectedId() {
        Bundle extrasBundle = UtilsNotifications.getNotificationExtrasOrNull(this);
        int foundId = extrasBundle != null ? extrasBundle.getInt(INJECTED_ID_KEY) : NO_ID;
        // Bundle.getInt returns 0 for a missing key, and defaultId is always 0, so 0 is read as
        // never injected; an injected 0 is therefore also reported as NO_ID.
        if(foundId == defaultId) {
            foundId = NO_ID;
        }
        return foundId;
    }

    public void injectIdToExtras(int id) {
        Bundle extrasBundle = UtilsNotifications.getNotificationExtrasOrNull(this);
        // With no extras bundle the id is silently dropped.
        if(extrasBundle != null) {
            extrasBundle.putInt(INJECTED_ID_KEY,id);
        }
    }

    public boolean wasRead() {
        return this.read;
    }

    public void markAsRead() {
        this.read = true;
    }

    private int assignedId;
    private boolean read;
    private boolean markedToDelete;

    public ExtendedNotification() {
        this.defaultId = 0;
        this.assignedId = NO_ID;
    }

    public void markToDelete() {
        this.markedToDelete = true;
    }

    public boolean isMarkedToDelete() {
        return this.markedToDelete;
    }

    public ExtendedNotification(int assignedId) {
        this.defaultId = 0;
        this.assignedId = assignedId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the Notification fields in this order; the parcel constructor reads them
        // back in the same order, and subclasses append their own data afterwards.
        dest.writeInt(assignedId);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(markedToDelete ? 1 : 0);
    }
    public ExtendedNotification(Parcel in) {
        super(in);
        assignedId= in.readInt();
        read = in.readInt() != 0;
        markedToDelete = in.readInt() != 0;
    }

    @Nullable
    public abstract String getTitle();

    @Nullable
    public abstract String getMessage();

    @Nullable
    public abstract String getMessage(Context forContext);

    @Nullable
    public abstract String getSubMessage();

    public abstract String getTag();

    /**
     * For example, type message with request code 5 gives t=message:rq=5.
     */
    public String constructNotificationServiceTag(String type, int requestCode) {
        return "t="+type+":rq="+requestCode;
    }

    public abstract boolean hasProperty(String propName);

    public abstract String getPropertyValue(String propName);

    public abstract PendingIntent asPendingIntent(Context context);

    @Override
    public abstract List<ActionItem> buildActions(Context context);

    /**
     * checks if notification may be added
     * @return true if it can be added, false if it should be skipped
     */
    public abstract boolean isApplicableToAdd();

    /**
     * extended map writer helper  (write this one after all)
     */
    public void writeMapToParcel(Map<String,String> map, Parcel parcel) {
        Set<Map.Entry<String,String>> set = map.entrySet();
        int size = set.size();
        // The entry count goes first so readMapFromParcel knows how many key/value pairs follow.
        parcel.writeInt(size);
        Iterator<Map.Entry<String, String>> setvEnums = set.iterator() ;
        while (setvEnums.hasNext()) {
            Map.Entry<String, String> timestamp = setvEnums.next();
            parcel.writeString(timestamp.getKey());
            parcel.writeString(timestamp.getValue());
        }
    }

    /**
     * read map from parcel helper (read after all)
     * do it as this one
     */
    public Map<String,String> readMapFromParcel(Parcel parcel) {
        // Must be called at the parcel position where writeMapToParcel wrote; the result is always
        // a new HashMap, so the source map's iteration order is not kept.
        Map<String,String> map = new HashMap<>();
        int size = parcel.readInt();
        String k,v;
        for(int s =0; s < size; s++) {
            k = parcel.readString();
            v = parcel.readString();
            map.put(k,v);
        }
        return map;
    }



    public static List<ExtendedNotification> getAsList(@NonNull List<Parcelable> parcelables) {
        int count = parcelables.size();
        Parcelable [] defParcelables = parcelables.toArray(new Parcelable[count]);
        // Empty lists are handled here because getAsPrimList throws on an empty array.
        return defParcelables.length == 0 ? new ArrayList<ExtendedNotification>() : getAsList(defParcelables);
    }




    public static ExtendedNotification[] getAsPrimList(Parcelable [] parcelables) throws UnsupportedOperationException {
        int count = parcelables.length;
        // Only the first element's class is checked; System.arraycopy throws ArrayStoreException
        // if a later element is not an ExtendedNotification.
        if(count > 0 && ExtendedNotification.class.isAssignableFrom(parcelables[0].getClass())) {
            ExtendedNotification [] array = new ExtendedNotification[count];
            System.arraycopy(parcelables,0,array,0,count);
            return array;
        } else {
            throw new UnsupportedOperationException("Parcelable empty or not ExtendedNotificationType!");
        }
    }

    /**
     * converts Parcelable [] to list
     */
    public static List<ExtendedNotification> getAsList(Parcelable [] parcelables) throws UnsupportedOperationException {
        ExtendedNotification[] array = getAsPrimList(parcelables);
        return ArraysManipulation.asListImpl(array);
    }
}
