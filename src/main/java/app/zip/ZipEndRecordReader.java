package app.zip;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipException;

/**
 * Locates the end of central directory record of a zip file by scanning backwards from the end of the file.
 */
public final class ZipEndRecordReader {
    /**
     * End of central directory signature.
     */
    private static final int ZIP_ENDSIG = 0x06054b50;

    /**
     * Not implement spanning support.
     *
     * <tt>int</tt> signature (4 bytes) (0x06054b50)
     * <tt>short</tt> number of this disk (2 bytes)
     * <tt>short</tt> disk where central directory starts (2 bytes)
     * <tt>short</tt> number of central directory records on this disk (2 bytes)
     * <tt>short</tt> total number of central directory records (2 bytes)
     * <tt>int</tt> size of central directory (4 bytes), at offset 12
     * <tt>int</tt> offset of first central directory record (4 bytes), at offset 16
     * <tt>short</tt> zip file comment length (2 bytes)
     * <tt>byte[]</tt> zip file comment (variable size)
     */
    public static class EndRecord {
        // Central Directory size
        public long centralDirectorySize;
        // Central Directory offset
        public long centralDirectoryOffset;
    }

    /**
     * Finds the end of central directory record.
     *
     * @param raf the zip file
     * @return EndRecord
     * @throws IOException When raf read error or no record is found
     */
    public static EndRecord findEndRecord(RandomAccessFile raf) throws IOException {
        // The comment length field is two bytes, so this distance covers every comment length it
        // can hold.
        final int maxCommentSize = 0x10000; // 65536
        final int endRecordSize = 22; // size of the end record without its comment

        final long rafLength = raf.length();
        // A file shorter than the end record cannot hold one; seeking to a negative position would fail.
        if (rafLength < endRecordSize) {
            throw new ZipException("File too short to be a zip file: " + raf.length());
        }
        // Last offset where a 22-byte record still fits; a 100-byte file starts the scan at 78.
        long endLocator = rafLength - endRecordSize;
        // The comment limits how far before the last possible position the record may start.
        final long maxCommentStart = endLocator - maxCommentSize;
        // Clamped to 0 for small files; for a 100-byte file 78 - 65536 is negative, so the scan
        // runs down to offset 0.
        final long minLocator = maxCommentStart < 0 ? 0 : maxCommentStart;
        // readInt reads big endian, so compare against the byte-reversed signature
        final int endSig = Integer.reverseBytes(ZIP_ENDSIG);

        // The check above keeps endLocator at 0 or more here. The first match walking backwards,
        // the one nearest the end of the file, wins.
        do {
            raf.seek(endLocator);
            if (raf.readInt() == endSig) {
                // number of this disk
                raf.skipBytes(2); // 1
                // disk where central directory starts
                raf.skipBytes(2); // 2
                // number of central directory records on this disk
                raf.skipBytes(2); // 3
                // total number of central directory records
                raf.skipBytes(2); // 4

                // After the four skips the file pointer is at record offset 12, the central
                // directory size.
                final EndRecord endRecord = new EndRecord();

                // The values are stored little endian and unsigned.
                endRecord.centralDirectorySize = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;

                // Record offset 16. The mask keeps values of 2^31 and above positive; stored bytes
                // 00 00 00 80 give 2147483648, not a negative number.
                endRecord.centralDirectoryOffset = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
                return endRecord;
            }
            // step one byte backwards
            --endLocator;
        } while (endLocator >= minLocator);
        // Reached only when no offset from the last possible position down to minLocator starts
        // with the signature.
        throw new ZipException("End Of Central Directory signature not found");
    }
}
