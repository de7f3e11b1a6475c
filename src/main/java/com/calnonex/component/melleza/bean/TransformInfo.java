package com.calnonex.component.melleza.bean;

/**
 * One step of a two-finger gesture: the move, scale and rotation since the last step, about the
 * pivot, and the scale limits.
 */
public class TransformInfo {
    public float deltaX;
    public float deltaY;
    public float deltaScale = 1f;
    public float deltaAngle;
    public float pivotX;
    public float pivotY;
    public float minimumScale = 0.1f;
    public float maximumScale = 10f;
}
