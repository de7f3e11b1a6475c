package com.lanrovo.camerabase;

/**
 * Which Android camera API a controller drives.
 */
public enum CameraType {
    cam1,
    cam2
}
