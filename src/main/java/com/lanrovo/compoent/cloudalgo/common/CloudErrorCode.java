package com.lanrovo.compoent.cloudalgo.common;

/**
 * Why a cloud algorithm call gave no result.
 */
public enum CloudErrorCode {
    CONTEXT_IS_NULL,
    INPUT_BITMAP_IS_NULL,
    FACE_DETECT_FAIL,
    BITMAP_COMPRESS_FAIL,
    IMAGE_UPLOAD_FAIL,
    NETWORK_IS_ERROR,
    SERVER_IS_ERROR
}
