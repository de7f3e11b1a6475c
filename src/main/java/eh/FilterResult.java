package eh;

import android.graphics.Bitmap;

import com.lanrovo.compoent.cloudalgo.common.CloudErrorCode;

/**
 * The outcome of a cloud picture filter: the result picture, or why there is none (then the
 * original picture can be kept for falling back to it).
 */
public class FilterResult {
    private final Bitmap bitmap;
    private final boolean success;
    private final CloudErrorCode errorCode;
    private Bitmap originalBitmap;

    public FilterResult(Bitmap bitmap, boolean success, CloudErrorCode errorCode) {
        this.bitmap = bitmap;
        this.success = success;
        this.errorCode = errorCode;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isSuccess() {
        return success;
    }

    public CloudErrorCode getErrorCode() {
        return errorCode;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
    }
}
