/*
 * Holds the same face fields as SPFaceInfo, from timestamp to transAndScale, plus a params array
 * that SPFaceInfo lacks.
 */
package com.cydelor.render.param;

/** Face landmarks for the effect renderer. */
public class ParamFace {
    public long timestamp;
    public int count;
    public float[] faceRect;
    public float[] euler;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] marksIris20;
    public float[] transAndScale;
    public float[] params;

    public float[] getParams() {
        return params;
    }
}
