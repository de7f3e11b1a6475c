/*
 * Finds a JPEG's rotation in degrees from an ExifInterface, a file path, a content or file Uri, or
 * raw JPEG bytes. Paths go through ExifInterface and getOrientationFromExif, and other Uris
 * through a media store query. Bytes go through a hand-written scan of the markers and the first
 * image directory, using readBytesAsInt. Missing or unreadable values give 0.
 */
package app.util6;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class ExifUtils {
    /**
     * The single column the Uri query reads; the first row's value is returned as stored.
     */
    public static final String[] ORIENTATION_PROJECTION = new String[] { MediaStore.Images.Media.ORIENTATION };

    public static int getOrientationFromExif(ExifInterface exifInterface) {
        int orientation = 0;
        if (exifInterface != null) {
            // -1 marks an absent tag. It, and any value other than the three rotations (mirrored
            // ones included), leaves 0.
            int value = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (value != -1) {
                if (value == ExifInterface.ORIENTATION_ROTATE_180) {
                    orientation = 180;
                } else if (value == ExifInterface.ORIENTATION_ROTATE_90) {
                    orientation = 90;
                } else if (value == ExifInterface.ORIENTATION_ROTATE_270) {
                    orientation = 270;
                }
            }
        }
        return orientation;
    }

    public static int getOrientationFromUri(Uri uri, Context context) {
        int orientation = 0;
        String scheme = uri.getScheme();
        // file: Uris skip the resolver and read EXIF from the path. For other Uris, an exception
        // or an empty cursor gives 0.
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return getOrientationFromPath(path);
        }

        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, ORIENTATION_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    orientation = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            // 出现异常，说明抓取不到orientation
            orientation = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orientation;
    }


    public static int getOrientationFromPath(String path) {
        int orientation = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(path);
            orientation = getOrientationFromExif(exifInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }


    public static int getOrientationFromBytes(byte[] jpegData) {
        if (jpegData == null) {
            return 0;
        }
        int index = 0;
        boolean exifFound = false;
        int exifInfoLength = 0;
        // Walk the JPEG markers until the APP1 Exif segment is found
        while (index + 3 < jpegData.length) {
            // A byte other than 0xff where a marker should start ends the walk. A second 0xff is
            // not consumed, so the next pass reads it as the marker's lead byte.
            int byteValue = jpegData[index++] & 0xff;
            if (byteValue == 0xff) {
                int tag = jpegData[index] & 0xff;
                if (tag != 0xff) {
                    index++;
                    if (tag == 0xd8 || tag == 0x01) {
                        // markers without a length field
                    } else if (tag == 0xd9 || tag == 0xda) {
                        break;
                    } else {
                        // The big-endian length counts its own two bytes but not the marker, so
                        // index + length reaches the next marker. Lengths under 2, or lengths that
                        // run past the array end, give 0.
                        int length = readBytesAsInt(jpegData, index, 2, false);
                        if (length < 2 || index + length > jpegData.length) {
                            Logger.logError("ExifUtils", "Invalid length");
                            return 0;
                        }
                        if (tag == 0xe1 && length >= 8
                                && readBytesAsInt(jpegData, index + 2, 4, false) == 0x45786966
                                && readBytesAsInt(jpegData, index + 6, 2, false) == 0) {
                            // Skips the two length bytes and the six identifier bytes to reach the
                            // byte-order field. exifInfoLength is the rest of the segment, so a
                            // length of 100 leaves 92.
                            index += 8;
                            exifInfoLength = length - 8;
                            exifFound = true;
                            break;
                        }
                        index += length;
                    }
                }
            } else {
                break;
            }
        }
        if (exifFound && exifInfoLength > 8) {
            int byteOrderIdentifier = readBytesAsInt(jpegData, index, 4, false);
            if (byteOrderIdentifier != 0x49492a00 && byteOrderIdentifier != 0x4d4d002a) {
                Logger.logError("ExifUtils", "Invalid byte order");
                return 0;
            }
            // The first accepted identifier means little-endian for every later read; the second
            // means big-endian.
            boolean littleEndian = byteOrderIdentifier == 0x49492a00;
            // The extra 2 steps past the tag count that opens the directory, which is why the
            // count is read at index - 2. A stored offset of 8 gives 10, the smallest value
            // accepted.
            int offsetToFirstIFD = readBytesAsInt(jpegData, index + 4, 4, littleEndian) + 2;
            if (offsetToFirstIFD < 10 || offsetToFirstIFD > exifInfoLength) {
                Logger.logError("ExifUtils", "Invalid offset");
                return 0;
            }
            index += offsetToFirstIFD;
            exifInfoLength -= offsetToFirstIFD;
            int numberOfTags = readBytesAsInt(jpegData, index - 2, 2, littleEndian);
            // Entries are 12 bytes, with the tag first and, for 0x0112, the value at bytes 8 and
            // 9. The scan stops when the count runs out or fewer than 12 bytes remain.
            while (numberOfTags-- > 0 && exifInfoLength >= 12) {
                int tag = readBytesAsInt(jpegData, index, 2, littleEndian);

                if (tag == 0x0112) {
                    int value = readBytesAsInt(jpegData, index + 8, 2, littleEndian);
                    if (value == 1) {
                        return 0;
                    }
                    if (value == 3) {
                        return 180;
                    }
                    if (value == 6) {
                        return 90;
                    }
                    if (value == 8) {
                        return 270;
                    }
                    Logger.logError("ExifUtils", "Unsupported orientation");
                    return 0;
                }
                index += 12;
                exifInfoLength -= 12;
            }
        }
        Logger.logFormatted("ExifUtils", "Orientation not found");
        return 0;
    }

    /**
     * Builds the value with the first-read byte most significant. Little-endian starts at the last
     * byte and walks back, so bytes 01 02 give 0x0102 big-endian and 0x0201 little-endian. offset
     * + length must not exceed data.length.
     */
    public static int readBytesAsInt(byte[] data, int offset, int length, boolean littleEndian) {
        int value = 0;
        int delta;
        if (littleEndian) {
            offset += length - 1;
            delta = -1;
        } else {
            delta = 1;
        }
        while (length-- > 0) {
            value = (value << 8) | (data[offset] & 0xff);
            offset += delta;
        }
        return value;
    }
}
