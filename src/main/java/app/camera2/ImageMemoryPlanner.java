package app.camera2;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

/**
 * Plans memory usage for image restoration.
 */
public final class ImageMemoryPlanner {

    /**
     * Eagerly created on class load, so mScreenWidth and mTargetWidth take whatever ScreenUtil
     * holds at that moment, 0 if the screen size was not updated yet.
     */
    public static final ImageMemoryPlanner INSTANCE = new ImageMemoryPlanner();
    public final Point mScaleSize = new Point();
    public float mAspect = 0.75F;
    public int mCameraOrientation = 90;
    public final int mScreenWidth = ScreenUtil.getScreenWidth();
    public int mTargetWidth = mScreenWidth;

    /**
     * Gets the singleton instance of ImageMemoryPlanner.
     */
    public static ImageMemoryPlanner getInstance() {
        return INSTANCE;
    }

    /**
     * Checks if the brand is Huawei or Motorola.
     */
    public static boolean isHuaweiOrMotorola() {
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            brand = brand.toLowerCase();
            if (brand.contains("huawei") || brand.contains("motorola")) {
                StringBuilder sb = new StringBuilder();
                sb.append("brand is ");
                sb.append(brand);
                sb.append(".");
                return true;
            }
        }
        return false;
    }

    /**
     * Calculates buffer bytes for the given size at the configured aspect ratio.
     */
    public final int calcBufferBytes(int width, int height) {
        float aspect = mAspect;
        StringBuilder sb = new StringBuilder();
        sb.append("aspect=");
        sb.append(aspect);
        // A float compared to 1.0D: only an aspect of exactly 1.0 takes the square branch, which
        // uses the shorter side, e.g. 600x800 gives 600*600*4 = 1,440,000 bytes.
        if (aspect == 1.0D) {
            if (height < width) {
                return height * height * 4;
            } else {
                return width * width * 4;
            }
        } else {
            // The longer side is kept and the shorter one is recomputed from mAspect, e.g.
            // 1000x500 at 0.75 becomes 1000x750, giving 3,000,000 bytes.
            if (height < width) {
                height = (int) ((float) width * aspect);
            } else {
                width = (int) ((float) height * aspect);
            }
            return width * height * 4;
        }
    }

    /**
     * Calculates memory required for image restoration.
     */
    public final int calcSampledMemory(int width, int height, Point mScaleSize, int orientation) {
        if (mCameraOrientation % 180 != 0) {
            // Swap dimensions when the camera is rotated by 90 or 270 degrees
            int tmp = width;
            width = height;
            height = tmp;
        }

        // Integer division, e.g. width 4000 with target 1080 gives scale 3; widths below the
        // target give 0, which is raised to 1 so the later divisions never divide by zero.
        int scale = width / orientation;
        if (scale < 1) {
            scale = 1;
        }

        // Bitmap memory for the downsampled resolution
        int memory = (width * height) * 4 / (scale * scale);
        int totalMemory = memory;

        StringBuilder sb = new StringBuilder();
        sb.append("camera orientation=");
        sb.append(mCameraOrientation);

        int newWidth = width / scale;
        int newHeight = height / scale;

        // Calculate bitmap size for rotated display (non-Huawei/Motorola devices)
        if (mCameraOrientation % 180 != 0 && !isHuaweiOrMotorola()) {
            totalMemory += memory;
            sb = new StringBuilder();
            sb.append("rotation calc. size=");
            sb.append(memory);
        }

        int targetWidth = Math.min(newWidth, orientation);
        if (newWidth <= targetWidth && newWidth % 2 == 0) {
            // Keep sampled dimensions
            mScaleSize.x = newWidth;
            mScaleSize.y = newHeight;
        } else {
            // Integer division by 2 and multiplication by 2 rounds odd widths down to even.
            newWidth = targetWidth / 2 * 2;
            // Height is scaled by the same ratio as the width, which keeps the aspect ratio of the
            // sampled image.
            newHeight = newHeight * targetWidth / (width / scale);
            totalMemory += newWidth * newHeight * 4;
            totalMemory += newWidth * newHeight * 4;
            mScaleSize.x = newWidth;
            mScaleSize.y = newHeight;
        }

        return totalMemory;
    }

    /**
     * Checks if the image can be restored in memory.
     */
    public boolean canRestoreImage(Context context, int width, int height) {
        int targetWidth = mTargetWidth;
        StringBuilder sb = new StringBuilder();
        sb.append("Restore image. width=");
        sb.append(width);
        sb.append(", height=");
        sb.append(height);
        sb.append(", mTargetWidth=");
        sb.append(targetWidth);

        // Clamps the target width to 480..1080, so a mTargetWidth of 0 still plans for 480.
        targetWidth = Math.max(480, Math.min(1080, targetWidth));

        // Calculate: sampled memory + small buffer + original image
        int sampledMem = calcSampledMemory(width, height, mScaleSize, targetWidth);
        int totalMem = sampledMem * 2 + 2097152;  // 2MB

        // Must run after calcSampledMemory, which fills mScaleSize.
        int bufferMem = calcBufferBytes(mScaleSize.x, mScaleSize.y);
        totalMem += bufferMem * 2;

        bufferMem = width * height * 4;  // Original image memory
        totalMem += bufferMem;

        long availMem = MemoryInfoProvider.getInstance().getAvailableMemory(context);

        sb = new StringBuilder();
        sb.append("Memory total=");
        sb.append(totalMem);
        sb.append(", available=");
        sb.append(availMem);

        return availMem > totalMem;
    }

    /**
     * Sets the camera orientation for rotation calculations.
     */
    public void setCameraOrientation(int orientation) {
        mCameraOrientation = orientation;
    }
}
