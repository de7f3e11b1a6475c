package com.calnonex.component.base.component.segment;

/**
 * How strongly a cutout edge is smoothed.
 */
public enum KSizeLevel {
    LOW, MEDIUM, HIGH
}
