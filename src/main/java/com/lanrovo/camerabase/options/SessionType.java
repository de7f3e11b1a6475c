package com.lanrovo.camerabase.options;

/**
 * What the camera session is opened for: still pictures or video recording.
 */
public enum SessionType {
    PICTURE,
    VIDEO
}
