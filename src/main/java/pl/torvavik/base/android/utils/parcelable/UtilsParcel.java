/*
 * Private helpers that move data between byte arrays, Parcel objects and Bundles. Each helper that
 * obtains a Parcel either recycles it or hands it to the caller.
 */
package pl.torvavik.base.android.utils.parcelable;

import android.os.Bundle;
import android.os.Parcel;

/**
 * parcelable nasty tips
 */
public class UtilsParcel {

    private Bundle getBundleFrombytesViaParcel(byte[] data)  {

        Parcel parcel = getParcelFromBytes(data);

        Bundle out = parcel.readBundle();

        out.putAll(out);
        parcel.recycle();

        return out;

    }


    private Parcel getParcelFromBytes(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // Rewinds so reads start at the first byte; the caller must recycle the returned parcel.
        parcel.setDataPosition(0);
        return parcel;
    }

    private byte[] getBytesFromParcel(Parcel parcel,boolean recycle) {
        byte[] bytes = parcel.marshall();
        // With recycle false, the caller keeps ownership of the parcel.
        if(recycle) {
            parcel.recycle();
        }
        return bytes;
    }

    private Parcel createParcelFromObject(Object fromObject) {
        Parcel parcel = Parcel.obtain();

        parcel.writeValue(fromObject);

        // Rewound so the written value can be read back straight away.
        parcel.setDataPosition(0);

        return parcel;
        }


}
