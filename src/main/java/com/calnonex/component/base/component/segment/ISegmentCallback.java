package com.calnonex.component.base.component.segment;

/**
 * Hears the result of a segmentation.
 */
public interface ISegmentCallback {
}
