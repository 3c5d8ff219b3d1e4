/*
 * Decodes FusedLocationProviderResult parcels, the result type that FusedLocationCallbackStub
 * reads on code 1.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.FusedLocationProviderResult;

import safeparcel.ParcelReader;

/**
 * Reads a parcel whose only known field is id 1, a Status, into FusedLocationProviderResult.
 */
public final class StatusResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        Status status = null;
        while (parcel.dataPosition() < end) {
            int param = parcel.readInt();
            // A repeated id 1 overwrites the earlier status, so the last one wins. A parcel
            // without id 1 yields a result whose status is null.
            if ((char) param != 1) {
                ParcelReader.skipField(parcel, param);
            } else {
                status = ParcelReader.readParcelable(parcel, param, Status.CREATOR);
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new FusedLocationProviderResult(status);
    }

    @Override  // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        // Array factory for the Parcelable.Creator contract; its elements start as null.
        return new FusedLocationProviderResult[size];
    }
}
