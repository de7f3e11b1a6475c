package com.calnonex.component.base.component.stroke;

/**
 * The outline drawn around a cut-out layer.
 */
public enum StrokeType {
    NONE,
    SOLID,
    DASH
}
