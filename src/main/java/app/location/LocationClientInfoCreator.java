/*
 * Rebuilds a ClientIdentity from a safe-parcel stream. The header yields the end position. Within
 * it, each field header's low 16 bits choose a field id: known ids are read into locals and
 * unknown ids are skipped. After the end check, the locals go to the ClientIdentity constructor.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.location.ClientIdentity;

import java.util.List;

import safeparcel.ParcelReader;

public final class LocationClientInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // End position of this object's data. The loop reads fields until the parcel position
        // reaches it, and checkEnd is then called with it.
        int end = ParcelReader.readHeader(parcel);
        int packageVersionCode = 0;
        String packageName = null;
        String attributionTag = null;
        int clientVersion = 0;
        ClientIdentity impersonation = null;
        ImmutableListIterator featureId = ImmutableLists.EMPTY_ITERATOR;
        int versionCode = 0;
        // Fields absent from the parcel keep these defaults: 0 for the ints, null for the strings
        // and impersonation, and ArrayImmutableList.EMPTY for features.
        List features = ArrayImmutableList.EMPTY;
        String attributionId = null;
        while (parcel.dataPosition() < end) {
            int param = parcel.readInt();
            // The char cast keeps only the low 16 bits as the id, while the full header goes to
            // the reader. For example, a header of 0x00100008 gives id 8, which reads the features
            // list.
            switch ((char) param) {
                case 1: {
                    versionCode = ParcelReader.readInt(parcel, param);
                    break;
                }
                case 2: {
                    packageVersionCode = ParcelReader.readInt(parcel, param);
                    break;
                }
                case 3: {
                    packageName = ParcelReader.readString(parcel, param);
                    break;
                }
                case 4: {
                    attributionTag = ParcelReader.readString(parcel, param);
                    break;
                }
                case 5: {
                    clientVersion = ParcelReader.readInt(parcel, param);
                    break;
                }
                // Id 6 fills attributionId, yet the constructor takes attributionId before
                // clientVersion, so ids do not follow constructor argument order.
                case 6: {
                    attributionId = ParcelReader.readString(parcel, param);
                    break;
                }
                case 7: {
                    impersonation = ParcelReader.readParcelable(parcel, param, ClientIdentity.CREATOR);
                    break;
                }
                case 8: {
                    features = ParcelReader.readTypedList(parcel, param, Feature.CREATOR);
                    break;
                }
                default: {
                    // An unknown id is passed to skipField instead of ending the read, so the
                    // remaining known fields are still filled.
                    ParcelReader.skipField(parcel, param);
                }
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new ClientIdentity(versionCode, packageVersionCode, packageName, attributionTag, attributionId, clientVersion, features, impersonation);
    }

    @Override  // android.os.Parcelable$Creator
    public final Object[] newArray(int size) {
        // Array factory required by Parcelable.Creator; its elements start as null.
        return new ClientIdentity[size];
    }
}
