package eh;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picture helpers of the cloud filters: size, a content hash (the cache key of an upload) and
 * downloading a result.
 */
public final class ImageUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ImageUtils() {
    }

    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getByteCount();
    }

    /** MD5 of the size and pixels, in hex; the same picture gives the same hash. */
    public static String getBitmapHash(Bitmap bitmap) {
        if (bitmap == null) return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(ByteBuffer.allocate(8).putInt(bitmap.getWidth()).putInt(bitmap.getHeight()).array());
            int[] row = new int[bitmap.getWidth()];
            ByteBuffer buffer = ByteBuffer.allocate(row.length * 4);
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.getPixels(row, 0, row.length, 0, y, row.length, 1);
                buffer.clear();
                buffer.asIntBuffer().put(row);
                md.update(buffer.array());
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The body of a GET of this url, or null when it fails. */
    public static byte[] downloadBytes(String url) {
        if (url == null || url.isEmpty()) return null;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) return null;
            return body.bytes();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
