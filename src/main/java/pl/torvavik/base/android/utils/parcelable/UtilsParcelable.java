package pl.torvavik.base.android.utils.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcelables to bytes and back, e.g. to keep them in a database. The bytes are only good on the
 * same Android version (the parcel format is not stable across versions).
 */
public class UtilsParcelable {

    @NonNull
    public static byte[] marshall(@NonNull Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Reads the bytes with the class's CREATOR, found by reflection.
     *
     * @throws IllegalStateException if the class has no readable CREATOR
     */
    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T unmarshallViaReflections(@NonNull byte[] bytes, @NonNull Class<T> parcelableClass) throws IllegalStateException {
        Parcelable.Creator<T> creator;
        try {
            creator = (Parcelable.Creator<T>) parcelableClass.getField("CREATOR").get(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
