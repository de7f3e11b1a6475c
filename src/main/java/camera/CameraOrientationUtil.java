/*
 * Converts between screen rotation, camera sensor orientation and device tilt for the legacy
 * Camera API. getDisplayOrientation reads the display rotation through getScreenRotation and
 * passes it, with a camera id, to computeDisplayOrientation, whose result fits preview display.
 * getCaptureRotation works from a Facing value and a sensor angle normalised by flipForFacing.
 * snapOrientation turns raw tilt degrees into a 0/90/180/270 step with hysteresis, so each call
 * must be given the previous result.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.lanrovo.camerabase.options.Facing;

/**
 * 摄像头方向的工具类
 */
public class CameraOrientationUtil {

    /**
     * Front cameras add the two angles and then negate the sum to undo mirroring; back cameras
     * subtract. Example: front, sensor 270, screen 90 gives (270+90)%360=0, then (360-0)%360=0;
     * back, sensor 90, screen 0 gives 90.
     */
    public static int computeDisplayOrientation(int screenOrientationDegrees, int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + screenOrientationDegrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (info.orientation - screenOrientationDegrees + 360) % 360;
        }
        return result;
    }

    public static int getDisplayOrientation(Context context, int cameraId) {
        int screenOrientationDegrees = getScreenRotation(context);
        return computeDisplayOrientation(screenOrientationDegrees, cameraId);
    }

    /**
     * 获得Camera的Id，如果只有一个Camera，那么返回值则为0，否则返回前置Camera的Id。
     */
    public static int getDefaultCameraId() {
        // With two or more cameras this returns the CAMERA_FACING_FRONT constant itself as the id;
        // with fewer it returns 0.
        int cameraId = 0;
        int cameraCount = Camera.getNumberOfCameras();
        if (cameraCount >= 2) {
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return cameraId;
    }

    public static int getCaptureRotation(Facing facing, int cameraSensorOrientation, int deviceOrientationDegrees) {
        // An unknown device angle yields no rotation. Example: back, sensor 90, device 90 gives
        // (90+90)%360=180; front, sensor 270, device 90 gives (270-90+360)%360=180.
        if (deviceOrientationDegrees == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;
        boolean mirrored = (facing == Facing.FRONT);
        int sensorOrientation = flipForFacing(mirrored, cameraSensorOrientation);
        int rotationDegrees;
        if (mirrored) {
            rotationDegrees = (sensorOrientation - deviceOrientationDegrees + 360) % 360;
        } else {  // back-facing
            rotationDegrees = (sensorOrientation + deviceOrientationDegrees) % 360;
        }
        return rotationDegrees;
    }

    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                // Any rotation value outside the four Surface constants is treated as 0.
                return 0;
        }
    }

    public static int snapOrientation(int orientationDegrees, int prevOrientation) {
        // An unknown previous value always snaps; otherwise the circular distance must reach 50
        // degrees. So 130 after 90 (distance 40) keeps 90, 140 snaps to (140+45)/90*90=180, and
        // 350 rounds to 360, which wraps to 0.
        boolean orientationChanged = (prevOrientation == OrientationEventListener.ORIENTATION_UNKNOWN);
        if (!orientationChanged) {
            int dist = Math.abs(orientationDegrees - prevOrientation);
            orientationChanged = (Math.min(dist, 360 - dist) >= 50);
        }
        if (orientationChanged) {
            return ((orientationDegrees + 45) / 90 * 90) % 360;
        }
        return prevOrientation;
    }

    /**
     * Only 90 and 270 are swapped to suit the facing: front turns 90 into 270, back turns 270 into
     * 90, and every other value passes through.
     */
    public static int flipForFacing(boolean lensFacingFront, int fallback) {
        if (lensFacingFront && fallback == 90) {
            return 270;
        } else if (!lensFacingFront && fallback == 270) {
            return 90;
        }
        return fallback;
    }
}
