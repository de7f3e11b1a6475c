/*
 * Combines camera and preview rotation angles into a single angle in degrees; the static method
 * delegates to a shared Companion instance.
 */
package sysutil;

/**
 * 旋转工具类
 *
 * 功能说明：
 * - 旋转检测：检测屏幕旋转角度
 */
public final class RotationUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public Companion() {
        }

        public final int detectRotation(int cameraRotation, int previewRotation, boolean isLandscape) {
            int rot;
            if (isLandscape) {
                // Landscape subtracts, e.g. preview 90 and camera 270 give (90 - 270 + 360) % 360
                // = 180; portrait adds, so the same inputs give 0.
                rot = (previewRotation - cameraRotation + 360) % 360;
            } else {
                rot = (previewRotation + cameraRotation) % 360;
            }
            System.out.println("detectRot " + rot);
            return rot;
        }
    }

    public static final int detectRotation(int cameraRotation, int previewRotation, boolean isLandscape) {
        return Companion.detectRotation(cameraRotation,previewRotation, isLandscape );
    }


}
