/*
 * Rebuilds GoogleSignInOptions from a safe-parcel stream and indexes its extensions. Ids 1 to 10
 * are read into locals and other ids are skipped. After the end check, the extension list becomes
 * a HashMap keyed by each extension's b field, and that map is passed to the constructor together
 * with the other values.
 */
package app.signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import safeparcel.ParcelReader;

public final class GoogleSignInOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        boolean idTokenRequested = false;
        boolean serverAuthRequested = false;
        String hostedDomain = null;
        String serverClientId = null;
        ArrayList extensions = null;
        int versionCode = 0;
        ArrayList scopes = null;
        // Fields absent from the parcel keep these defaults: false for the three flags, 0 for
        // versionCode, and null for the lists, strings and account.
        boolean forceCodeForRefreshToken = false;
        String accountName = null;
        Account account = null;
        while (parcel.dataPosition() < end) {
            int param = parcel.readInt();
            // Only the low 16 bits of the header select the field. For example, 0x00040004 gives
            // id 4, the idTokenRequested flag.
            switch ((char) param) {
                case 1: {
                    versionCode = ParcelReader.readInt(parcel, param);
                    break;
                }
                case 2: {
                    scopes = ParcelReader.readTypedList(parcel, param, Scope.CREATOR);
                    break;
                }
                case 3: {
                    account = ParcelReader.readParcelable(parcel, param, Account.CREATOR);
                    break;
                }
                case 4: {
                    // Ids 4, 5 and 6 are read as booleans, filling idTokenRequested,
                    // serverAuthRequested and forceCodeForRefreshToken in that order.
                    idTokenRequested = ParcelReader.readBoolean(parcel, param);
                    break;
                }
                case 5: {
                    serverAuthRequested = ParcelReader.readBoolean(parcel, param);
                    break;
                }
                case 6: {
                    forceCodeForRefreshToken = ParcelReader.readBoolean(parcel, param);
                    break;
                }
                case 7: {
                    accountName = ParcelReader.readString(parcel, param);
                    break;
                }
                case 8: {
                    serverClientId = ParcelReader.readString(parcel, param);
                    break;
                }
                case 9: {
                    extensions = ParcelReader.readTypedList(parcel, param, GoogleSignInOptionsExtensionParcelable.CREATOR);
                    break;
                }
                case 10: {
                    hostedDomain = ParcelReader.readString(parcel, param);
                    break;
                }
                default: {
                    ParcelReader.skipField(parcel, param);
                }
            }
        }
        ParcelReader.checkEnd(parcel, end);
        Object ignored = GoogleSignInOptions.l;
        // Created even when no extensions arrive, so the constructor always receives a map, never
        // null.
        HashMap extensionMap = new HashMap();
        if (extensions != null) {
            Iterator iterator_hashMaps = extensions.iterator();
            while (iterator_hashMaps.hasNext()) {
                GoogleSignInOptionsExtensionParcelable googleSignInOptionsExtensionParcelable = (GoogleSignInOptionsExtensionParcelable) iterator_hashMaps.next();
                // Extensions sharing a b value overwrite one another, so the later one in the list
                // is kept. Two such entries leave a single map entry.
                extensionMap.put(googleSignInOptionsExtensionParcelable.b, googleSignInOptionsExtensionParcelable);
            }
        }
        // The constructor receives the HashMap instead of the list, so the order the extensions
        // arrived in is not kept.
        return new GoogleSignInOptions(versionCode, scopes, account, idTokenRequested, serverAuthRequested, forceCodeForRefreshToken, accountName, serverClientId, extensionMap, hostedDomain);
    }

    @Override
    public final Object[] newArray(int size) {
        // Array factory for the Parcelable.Creator contract; its elements start as null.
        return new GoogleSignInOptions[size];
    }
}
