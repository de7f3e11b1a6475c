/*
 * Picks picture and preview sizes for the legacy Camera API from the sizes the parameters report.
 * Picture selection keeps sizes whose aspect matches the clip ratio in either orientation. It
 * first gives ImageMemoryPlanner the sensor orientation, then climbs from the smallest size toward
 * a minimum width, stopping at what the planner says it can restore. Preview selection compares
 * against the minimum side from ResolutionConfig, with one path for PICTURE sessions and another
 * for the rest. Both sort their lists in place, widest first, so list position encodes size.
 */
package camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import app.camera2.ImageMemoryPlanner;
import app.camera2.ResolutionConfig;

import com.lanrovo.camerabase.base.CamParam;
import com.cydalin.mid.base.Size;
import com.lanrovo.camerabase.options.SessionType;

import app.log2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeUtil {

    public static Camera.Size choosePictureSize(Context context, final boolean affectedByRearrangement, Camera.Parameters parameters, Size previewSize, Size ratioClip, int sensorOrientation) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        double ratio;
        ratio = ratioClip.mWidth * 1.0 / ratioClip.mHeight;
        if (sizeList == null) {
            return null;
        }

        // A match allows 0.001 error in either width/height or height/width, so 3:4 and 4:3 sizes
        // both pass for a 4:3 clip.
        List<Camera.Size> pictureSizes = new ArrayList<>();
        for (Camera.Size size : sizeList) {
            if (Math.abs(size.width * 1.0 / size.height - ratio) <= 0.001 || Math.abs(size.height * 1.0 / size.width - ratio) <= 0.001) {
                pictureSizes.add(size);
            }
        }
        if (pictureSizes.isEmpty()) {
            // The retry only changes anything when the clip is 4:3 or narrower, since that ratio
            // is replaced by 4:3; a wider clip is retried unchanged.
            if (ratio <= 4.0f / 3) {
                ratio = 4.0 / 3;
            }
            for (Camera.Size size : sizeList) {
                if (Math.abs(size.width * 1.0 / size.height - ratio) <= 0.001 || Math.abs(size.height * 1.0 / size.width - ratio) <= 0.001) {
                    pictureSizes.add(size);
                }
            }
        }

        // Widest first; the walk below starts at the end of the list, so it moves from the
        // smallest size upward.
        Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size left, Camera.Size right) {
                return right.width - left.width;
            }
        });

        int expectedMinLargeBoundary;
        // The target minimum width depends on the rearrangement flag and the preview width: 1024,
        // or 640 for preview width up to 480, when affected; otherwise 1600, 1080 for preview
        // width up to 480, or 1280 for 481 to 640.
        if (affectedByRearrangement) {
            expectedMinLargeBoundary = 1024;
            if (previewSize.mWidth <= 480) {
                expectedMinLargeBoundary = 640;
            }
        } else {
            expectedMinLargeBoundary = 1600;
            if (previewSize.mWidth <= 480) {
                expectedMinLargeBoundary = 1080;
            } else if (previewSize.mWidth > 480 && previewSize.mWidth<=640){
                expectedMinLargeBoundary = 1280;
            }
        }
        ImageMemoryPlanner.getInstance().setCameraOrientation(sensorOrientation);

        int selectSizeIndex = pictureSizes.size() - 1;

        // Holds the last size that passed the memory check; it starts as the smallest, so a
        // failure on the first step still returns that size.
        Camera.Size largerSize = null;
        if(selectSizeIndex >= 0){
            largerSize = pictureSizes.get(selectSizeIndex);
        }
        while (selectSizeIndex >= 0) {
            Camera.Size selectSize = pictureSizes.get(selectSizeIndex);
            // As soon as a size cannot be restored, the previous, next smaller size is returned.
            // Example: widths 1280 and 1920 with boundary 1600 return 1920 if it fits in memory,
            // else 1280.
            if (!ImageMemoryPlanner.getInstance().canRestoreImage(context, selectSize.width, selectSize.height)) {
                return largerSize;
            }

            if (selectSize.width >= expectedMinLargeBoundary) {
                return selectSize;
            }
            --selectSizeIndex;
            largerSize = selectSize;
        }

        // Reached when no filtered size hit the boundary or the filtered list is empty. The first
        // restorable entry then wins, which is the widest for the sorted filtered list, and the
        // raw list's first entry is the final fallback.
        if(pictureSizes.isEmpty()){
            pictureSizes = sizeList;
        }

        for(int i=0;i<pictureSizes.size();i++) {
            Camera.Size pictureSize = pictureSizes.get(i);
            if(ImageMemoryPlanner.getInstance().canRestoreImage(context, pictureSize.width, pictureSize.height)) {
                return pictureSize;
            }
        }
        return sizeList.get(0);
    }

    public static Camera.Size choosePreviewSize(CamParam camParam, Camera.Parameters parameters, float ratio) {
        List<Camera.Size> supportPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : supportPreviewSizes) {
            StringBuilder sb = new StringBuilder();
            sb.append(s.width).append("x").append(s.height);
        }
        List<Camera.Size> pictureSizes = new ArrayList<>();
        // The minimum side from ResolutionConfig is the target for the preview's shorter
        // dimension.
        int targetWidth = ResolutionConfig.getInstance().getMinSide();
        Point mPreviewRatio = camParam.getRatioClip();
        StringBuilder sb = new StringBuilder();
        sb.append("targetWidth = ").append(targetWidth).append(", mSessionType = ").append(camParam.getSessionType()).append(", mPreviewRatio =").append(mPreviewRatio.x).append(", ").append(mPreviewRatio.y);
        double ratio2 = mPreviewRatio.x * 1.0 / mPreviewRatio.y;
        // Sorted in place by width, then by height, both descending.
        Collections.sort(supportPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size left, Camera.Size right) {
                int width = right.width - left.width;
                if (width == 0) {
                    return right.height - left.height;
                } else {
                    return width;
                }
            }
        });
        Camera.Size mPreSize = null;
        if (camParam.getSessionType() == SessionType.PICTURE) {

            // The same 4:3 floor applies as for pictures. Among matches, the first with height
            // within the target is the largest such size; if none fits, the largest supported size
            // is used.
            if (ratio2 <= 4.0f / 3) {
                ratio2 = 4.0 / 3;
            }
            for (Camera.Size size : supportPreviewSizes) {
                if (Math.abs(size.width * 1.0 / size.height - ratio2) <= 0.001 || Math.abs(size.height * 1.0 / size.width - ratio2) <= 0.001) {
                    StringBuilder sb2= new StringBuilder();
                    sb2.append("接近可取分辨率 supportedPreviewSizes -width=").append(size.width).append("--height=").append(size.height);
                    pictureSizes.add(size);
                }
            }
            if (!pictureSizes.isEmpty()) {
                for (Camera.Size size : pictureSizes) {
                    if (size.height <= targetWidth) {
                        return size;
                    }
                }
                return supportPreviewSizes.get(0);
            } else {
                // Without a ratio match, heights above two thirds and up to one and a half times
                // the target qualify, with integer division: target 1080 admits heights 721 to
                // 1620.
                for (Camera.Size size : supportPreviewSizes) {
                    if (size.height > targetWidth * 2 / 3 && size.height <= targetWidth * 3 / 2) {
                        pictureSizes.add(size);
                    }
                }

                for (Camera.Size size : pictureSizes) {
                    if (mPreSize == null) {
                        mPreSize = size;
                        continue;
                    }
                    float aspect = 1.0f * size.width / size.height;
                    float aspectOldPre = 1.0f * mPreSize.width / mPreSize.height;
                    float ratioClipAspect = 1.0f * mPreviewRatio.x / mPreviewRatio.y;
                    // The aspect closest to the unadjusted clip ratio wins; the strict comparison
                    // keeps the earlier, wider size on a tie.
                    if (Math.abs(aspect - ratioClipAspect) < Math.abs(aspectOldPre - ratioClipAspect)) {
                        mPreSize = size;
                    }

                }
                if (mPreSize == null) {
                    if (!pictureSizes.isEmpty()) {
                        mPreSize = pictureSizes.get(0);
                    } else if (!supportPreviewSizes.isEmpty()) {
                        mPreSize = supportPreviewSizes.get(supportPreviewSizes.size() / 2);
                    }
                }
            }
        }
        else {

            Point ratio2P = new Point(mPreviewRatio.x, mPreviewRatio.y);
            // Square clips and targets under 720 are matched against 4:3 instead.
            if (ratio2P.x == ratio2P.y || targetWidth < 720) {
                ratio2P.x = 4;
                ratio2P.y = 3;
                Logger.e("Camera1SizeUtil", "1:1分辨率或者targetWidth < 720  用4:3的去裁切");
            }

            // Starts from the largest size, which is then replaced by each later size whose height
            // reaches the target and whose aspect is at least the clip ratio, so the smallest
            // qualifying size ends up chosen. Example: target 1080, 16:9 clip, sizes 1920x1080,
            // 1440x1080, 1280x720 keep 1920x1080.
            for (Camera.Size size : supportPreviewSizes) {
                if (mPreSize == null) {
                    mPreSize = size;
                } else if (size.height >= targetWidth &&
                        (1.0f * size.width / size.height >= 1.0f * ratio2P.x / ratio2P.y)) {
                    mPreSize = size;
                }

                Logger.debug("Camera1SizeUtil", "supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
            }

            // The chosen height is too large, so select again using the width as the criterion.
            if (mPreSize != null && mPreSize.height > targetWidth * 1.5) {
                Logger.e("Camera1SizeUtil", "选择的比例超出预计的太大了,那么就以Width 作为标准去选择");

                // The same last-qualifying rule, now on width and inverse aspect; if nothing
                // qualifies, the oversized choice stays.
                for (Camera.Size size : supportPreviewSizes) {
                    if (size.width >= targetWidth &&
                            (1.0f * size.height / size.width >= 1.0f * ratio2P.y / ratio2P.x)) {
                        mPreSize = size;
                    }

                    Logger.debug("Camera1SizeUtil", "supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                }
            }

            // Reached only when the list yielded nothing; this retry uses the float ratio argument
            // instead of the clip ratio.
            if (mPreSize == null) {
                Logger.e("Camera1SizeUtil", "null==mPreSize point.x=" + ratio2P.x + "--y=" + ratio2P.y + "--not support");
                for (Camera.Size size : supportPreviewSizes) {
                    if (mPreSize == null) {
                        mPreSize = size;
                    } else if (size.height >= targetWidth && size.width >= size.height * ratio) {
                        mPreSize = size;
                    }

                    Logger.e("Camera1SizeUtil", "supportedPreviewSizes -width=" + size.width + "--height=" + size.height);
                }
            }
            if (mPreSize == null) {
                Logger.e("Camera1SizeUtil", "choose mPreSizes error");
                // As a last resort the middle entry of the sorted list is taken.
                mPreSize = supportPreviewSizes.get(supportPreviewSizes.size() / 2);
            }
        }

        return mPreSize;
    }
}
