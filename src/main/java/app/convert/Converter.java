/*
 * Decides which picked photos need converting and queues each on a single background thread that
 * decodes it at reduced size, scales its longer side down to maxWidth and writes a JPEG. The
 * counters pending and total drive the listener: onStart for the first photo this converter is
 * ever given, onItemFinished after each photo, and onCancelled(false) when the queue drains.
 * release stops the thread and reports onCancelled(true) if photos were still waiting.
 */
package app.convert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.config.StoragePaths;
import app.util3.HashUtils;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Converts picked photos that the editor cannot take as they are (HEIF/WebP/BMP, or wider than
 * maxWidth) into JPEGs at StoragePaths.getConvertedFilePath(hash of the path + "_" + name), one at a
 * time in the background.
 */
public class Converter {
    public interface Listener {
        void onStart(int total, String path);

        void onItemFinished(int remaining, int total, boolean success, String srcPath, String outPath);

        void onCancelled(boolean isPendingCanceled);
    }

    /**
     * Limit in pixels for the longer side of a photo, not only its width.
     */
    public int maxWidth = 1920;
    public Listener listener;
    /**
     * One thread, so photos convert in the order convert was called.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public final AtomicInteger pending = new AtomicInteger();
    /**
     * Never reset, so onStart fires only once per converter and later batches add to the same
     * total.
     */
    public final AtomicInteger total = new AtomicInteger();
    public volatile boolean released;

    /**
     * Zero or negative keeps the current limit.
     */
    public void setMaxWidth(int maxWidth) {
        if (maxWidth > 0) {
            this.maxWidth = maxWidth;
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Whether a photo (type 1) needs converting: a format the editor does not decode, or wider than maxWidth.
     */
    public boolean canConvert(int type, String path) {
        if (type != 1 || TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".heic") || lower.endsWith(".heif") || lower.endsWith(".webp") || lower.endsWith(".bmp")) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; if the file can't be decoded, outWidth and outHeight are -1 and the
        // photo is not converted.
        BitmapFactory.decodeFile(path, options);
        return Math.max(options.outWidth, options.outHeight) > maxWidth;
    }

    public Future<?> convert(MediaResourceInfo info) {
        int count = total.incrementAndGet();
        pending.incrementAndGet();
        if (count == 1 && listener != null) {
            listener.onStart(count, info.path);
        }
        return executor.submit(() -> {
            if (released) {
                return;
            }
            // Prefixing the hash of the source path keeps two photos with the same name from
            // different folders from sharing an output file.
            String out = StoragePaths.getConvertedFilePath(HashUtils.hash(info.path) + "_" + info.name);
            boolean success = write(info.path, out);
            int remaining = pending.decrementAndGet();
            // After release the listener hears nothing more, even from a photo already being
            // written.
            if (listener != null && !released) {
                listener.onItemFinished(remaining, total.get(), success, info.path, out);
                // The last queued photo ends the queue: the listener hears it as a stop with no
                // pending photo dropped, and finishes the import.
                if (remaining == 0) {
                    listener.onCancelled(false);
                }
            }
        });
    }

    private boolean write(String src, String out) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, bounds);
        int sample = 1;
        // Largest power-of-two sample that still leaves the longer side at or above maxWidth: for
        // 8000 px and 1920, 8000/2=4000 and 8000/4=2000 pass, 8000/8=1000 fails, so sample is 4
        // and the decode is about 2000 px, which the exact scale below brings to 1920.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            return false;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxWidth) {
            float scale = maxWidth / (float) side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // createScaledBitmap can hand back the same bitmap, which must not be recycled while
            // still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        File file = new File(out);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            bitmap.recycle();
            return false;
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            // Drops the partly written file when the stream fails.
            file.delete();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Stops converting; the listener hears whether queued photos were dropped.
     */
    public void release() {
        released = true;
        // Read before shutdownNow, which interrupts the running photo and drops the queued ones,
        // so the count still reflects what was waiting.
        boolean hadPending = pending.get() > 0;
        executor.shutdownNow();
        if (hadPending && listener != null) {
            listener.onCancelled(true);
        }
    }
}
