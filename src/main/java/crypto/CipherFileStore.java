/*
 * Reads files through the parent store and, when cipher is on, decodes each file's bytes with
 * CipherUtil.copyPlain before returning them. The two-argument constructor turns decoding on, and
 * passing false to the other constructor returns the parent's raw streams unchanged. Decoding
 * reads the whole file into memory and returns a new in-memory stream.
 */
package crypto;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CipherFileStore extends ChromaKeyGuide {

    /**
     * Null means pass-through, so openFileInputStream returns the parent's stream untouched.
     */
    private CipherUtil mCipherUtil = null;

    public CipherFileStore(Context context, String rootDir) {
        this(context, rootDir, true);
    }

    public CipherFileStore(Context context, String rootDir, boolean cipher) {
        super(context, rootDir);
        if (cipher) {
            mCipherUtil = new CipherUtil();
        }
    }

    @Override
    public InputStream openFileInputStream(String filePath) {
        InputStream inputStream = super.openFileInputStream(filePath);
        if (inputStream == null) {
            closeSilently(inputStream);
            return null;
        }

        if (mCipherUtil == null) {
            return inputStream;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            mCipherUtil.copyPlain(inputStream, out);
        } catch (IOException e) {
            // A read failure looks to the caller like a missing file: both streams are closed and
            // null is returned.
            e.printStackTrace();
            closeSilently(out);
            closeSilently(inputStream);
            return null;
        }
        closeSilently(out);
        closeSilently(inputStream);
        // Both source streams are already closed, and the returned stream holds a full copy of the
        // decoded bytes.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
