// Stand-in for Play services' SafeParcelReader: reads the SafeParcel format (a header int whose
// low 16 bits are the field id and high 16 bits the size, or 0xFFFF and the size in the next int).
package safeparcel;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ParcelReader {
    private static final int OBJECT_HEADER = 0x4F45;

    private ParcelReader() {
    }

    private static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? (header >> 16) & 0xFFFF : parcel.readInt();
    }

    /** Reads the object header and gives the end position of the object. */
    public static int readHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if ((char) header != OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readInt(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        String value = parcel.readString();
        parcel.setDataPosition(position + size);
        return value;
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(position + size);
        return value;
    }

    public static <T> List<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int position = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        List<T> value = parcel.createTypedArrayList(creator);
        parcel.setDataPosition(position + size);
        return value;
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }
}
