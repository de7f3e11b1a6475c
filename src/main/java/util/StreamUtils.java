package util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stream helpers that swallow IOException by printing it, so callers see null or partial results
 * instead of exceptions.
 */
public final class StreamUtils {

    /**
     * @param targetStream Stream to close.
     */
    public static void closeQuietly(final Closeable targetStream) {
        // Null is accepted and ignored; a failing close is only printed.
        try {
            if (targetStream != null) {
                targetStream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param is Stream to close.
     */
    public static void closeStream(final InputStream is) {
        closeQuietly(is);
    }

    /**
     * @param context            Context whose assets are used for relative names.
     * @param filenameOrPathname Absolute file path or asset name.
     * @param encodingId         1 if every byte of the content is inverted.
     * @return The opened stream, or null if it cannot be opened.
     */
    public static InputStream openAssetOrFile(final Context context, final String filenameOrPathname, final int encodingId) {
        // Null or empty names return null before any file or asset lookup.
        if (TextUtils.isEmpty(filenameOrPathname)) {
            return null;
        }

        InputStream inputStream = null;

        try {
            // Only a leading slash selects the file system; every other name is opened through the
            // context's assets, so context must be non-null then.
            if (filenameOrPathname.startsWith("/")) {
                final File file = new File(filenameOrPathname);
                // A missing file returns null instead of letting FileInputStream throw.
                if (!file.exists()) {
                    return null;
                }
                inputStream = new FileInputStream(filenameOrPathname);
            }
            // Relative names are assets.
            else {
                final AssetManager assetManager = context.getAssets();
                inputStream = assetManager.open(filenameOrPathname);
            }

            // With id 1 the whole content is read into memory, inverted, and replaced by an
            // in-memory stream; any other id returns the raw stream unchanged.
            if (1 == encodingId) {
                final ByteArrayOutputStream decryptedBytesStream = new ByteArrayOutputStream();

                final byte[] bytesCrypt = new byte[1024];
                int bytesRead = -1;

                while ((bytesRead = inputStream.read(bytesCrypt)) != -1) {
                    for (int xx = 0; xx < bytesRead; xx++) {
                        // Invert every byte.
                        bytesCrypt[xx] = (byte) (~bytesCrypt[xx]);
                    }

                    // Only the bytesRead bytes actually filled in this pass are written; the rest
                    // of the buffer holds stale data.
                    decryptedBytesStream.write(bytesCrypt, 0, bytesRead);
                }

                // The original file or asset stream is closed here after being fully read.
                closeStream(inputStream);
                inputStream = new ByteArrayInputStream(decryptedBytesStream.toByteArray());
                decryptedBytesStream.close();
            }
        } catch (IOException ex) {
            // After an IOException the stream may still be returned non-null, for example a file
            // stream whose read failed partway.
            ex.printStackTrace();
        }
        return inputStream;
    }

    /**
     * @param httpResponseBytes Bytes to read.
     * @param encodingId        1 if every byte is inverted.
     * @return A stream over the bytes, or null if there are none.
     */
    public static InputStream openBytesStream(
            final byte[] httpResponseBytes, final int encodingId) {
        InputStream inputStream = null;

        // Null and zero-length arrays both return null, never an empty stream.
        if (httpResponseBytes == null || httpResponseBytes.length == 0) {
            return null;
        }

        try {
            // The array is wrapped, not copied, so with id 0 later changes to it show through the
            // stream.
            inputStream = new ByteArrayInputStream(httpResponseBytes);

            if (1 == encodingId) {
                final ByteArrayOutputStream decryptedBytesStream = new ByteArrayOutputStream();

                final byte[] bytesEncrypted = new byte[1024];
                int bytesRead = -1;

                while ((bytesRead = inputStream.read(bytesEncrypted)) != -1) {
                    for (int xx = 0; xx < bytesRead; xx++) {
                        // Invert every byte.
                        bytesEncrypted[xx] = (byte) (~bytesEncrypted[xx]);
                    }

                    decryptedBytesStream.write(bytesEncrypted, 0, bytesRead);
                }

                inputStream = new ByteArrayInputStream(decryptedBytesStream.toByteArray());
                decryptedBytesStream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return inputStream;
    }

    /**
     * @param inputStream Stream to read; it is closed afterwards.
     * @return The text, or null on error.
     */
    public static String readText(final InputStream inputStream) {
        String propText = null;

        if (inputStream == null) {
            return null;
        }
        try {
            final StringBuilder sb = new StringBuilder();
            // Uses the platform default charset.
            final InputStreamReader isr = new InputStreamReader(inputStream);
            final int DEFAULT_BUFFER_SIZE = 1024;
            final char[] chars = new char[DEFAULT_BUFFER_SIZE];
            boolean accumulate = true;
            while (accumulate) {
                final int readFactor = isr.read(chars);
                // A read of 0 or -1 ends the loop.
                if (readFactor > 0) {
                    sb.append(chars, 0, readFactor);
                } else {
                    accumulate = false;
                }
            }
            propText = sb.toString();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } finally {
            // The stream is always closed, including after an error, so callers must not reuse it.
            closeStream(inputStream);
        }
        return propText;
    }
}
