/*
 * Builds the camera controller for a context, always the Camera1-based implementation.
 */
package camera.factory;

import android.content.Context;

import com.lanrovo.camerabase.base.AbsCameraController;
import com.lanrovo.camerabase.camera1.Camera1Controller;

public final class CameraControllerFactory {
    public static AbsCameraController create(Context context) {
        return new Camera1Controller(context);
    }
}
