package com.calnonex.component.base.component.segment;

/**
 * The settings of a segmentation.
 */
public interface ISegmentConfig {
}
