package com.cydelor.slideplayersdk.alg;

/** Face landmarks of an image, as the face tracker reports them. */
public class SPFaceInfo {
    public long timestamp;
    public int count;
    public float[] faceRect;
    public float[] euler;
    public float[] marks106;
    public float[] marks66;
    public float[] marks3D;
    public float[] marksIris20;
    public float[] transAndScale;
}
