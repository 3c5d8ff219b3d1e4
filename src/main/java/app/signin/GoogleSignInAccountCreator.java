/*
 * Rebuilds a GoogleSignInAccount from a safe-parcel stream. The header yields the end position.
 * Each field header's low 16 bits then select one of twelve ids, which are read into locals, and
 * unknown ids are skipped. The locals finally go to the constructor in an order that differs from
 * their ids.
 */
package app.signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

import safeparcel.ParcelReader;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readHeader(parcel);
        int version = 0;
        String id = null;
        String email = null;
        String displayName = null;
        String givenName = null;
        String familyName = null;
        Uri photoUrl = null;
        String clientId = null;
        // Fields absent from the parcel keep these defaults: 0 for version and expirationTime, and
        // null for the strings, photoUrl and grantedScopes.
        long expirationTime = 0L;
        String token = null;
        ArrayList grantedScopes = null;
        String serverAuthCode = null;
        while (parcel.dataPosition() < end) {
            int param = parcel.readInt();
            // For example, a header of 0x00200008 casts to id 8, which is read as the long
            // expiration time.
            switch ((char) param) {
                case 1: {
                    version = ParcelReader.readInt(parcel, param);
                    break;
                }
                case 2: {
                    id = ParcelReader.readString(parcel, param);
                    break;
                }
                case 3: {
                    email = ParcelReader.readString(parcel, param);
                    break;
                }
                case 4: {
                    displayName = ParcelReader.readString(parcel, param);
                    break;
                }
                case 5: {
                    givenName = ParcelReader.readString(parcel, param);
                    break;
                }
                // Id 6 is the photo Uri and id 7 the family name, yet the constructor takes
                // photoUrl after givenName and before familyName.
                case 6: {
                    photoUrl = ParcelReader.readParcelable(parcel, param, Uri.CREATOR);
                    break;
                }
                case 7: {
                    familyName = ParcelReader.readString(parcel, param);
                    break;
                }
                case 8: {
                    expirationTime = ParcelReader.readLong(parcel, param);
                    break;
                }
                case 9: {
                    token = ParcelReader.readString(parcel, param);
                    break;
                }
                case 10: {
                    grantedScopes = ParcelReader.readTypedList(parcel, param, Scope.CREATOR);
                    break;
                }
                case 11: {
                    serverAuthCode = ParcelReader.readString(parcel, param);
                    break;
                }
                // Id 12 fills clientId, which the constructor takes last, after serverAuthCode.
                case 12: {
                    clientId = ParcelReader.readString(parcel, param);
                    break;
                }
                default: {
                    // An unrecognized id goes to skipField and does not end the loop.
                    ParcelReader.skipField(parcel, param);
                }
            }
        }
        // Called with the header's end position once the loop has reached it.
        ParcelReader.checkEnd(parcel, end);
        return new GoogleSignInAccount(version, id, email, displayName, givenName, photoUrl, familyName, expirationTime, token, grantedScopes, serverAuthCode, clientId);
    }

    @Override
    public final Object[] newArray(int size) {
        // Array factory for the Parcelable.Creator contract; its elements start as null.
        return new GoogleSignInAccount[size];
    }
}
