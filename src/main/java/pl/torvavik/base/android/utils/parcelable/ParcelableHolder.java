/*
 * Lets a Parcelable travel through Java serialization by storing it as marshalled Parcel bytes
 * together with its class. getData rebuilds the object through that class's public static CREATOR,
 * so setData must run first.
 */
package pl.torvavik.base.android.utils.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

public class ParcelableHolder implements Serializable {
    private byte[] mParcelableData;
    private Class<?> mParcelableClass;


    /**
     * @param parcelable Must be an instance of Parcelable
     */
    public ParcelableHolder setData(Object parcelable, Class<?> parcelableClass) {
        mParcelableClass = parcelableClass;
        // With a null object only the class is stored, and bytes from an earlier call are kept.
        if (parcelable != null) {
            Parcelable p = (Parcelable) parcelable;
            Parcel parcel = Parcel.obtain();
            p.writeToParcel(parcel, 0);
            mParcelableData = parcel.marshall();
            parcel.recycle();
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public Object getData() {
        Object data = null;
        if (mParcelableClass != null)
            try {
                Parcelable.Creator<?> c = (Parcelable.Creator<?>)
                        mParcelableClass.getField("CREATOR").get(null);

                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(mParcelableData, 0, mParcelableData.length);
                // unmarshall leaves the position at the end, so it is reset before reading.
                parcel.setDataPosition(0);
                data = c.createFromParcel(parcel);
            } catch (Exception e) {
                // A missing CREATOR or absent bytes end up here, and null is returned.
                Log.d("DataProxy", "Could convert back to parcelable", e);
            }
        return data;
    }
}
