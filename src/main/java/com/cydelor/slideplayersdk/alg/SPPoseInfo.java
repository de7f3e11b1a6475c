package com.cydelor.slideplayersdk.alg;

/** Body key points of an image, as the pose tracker reports them. */
public class SPPoseInfo {
    public long timestamp;
    public int count;
    public float[] scores;
    public float[] coord;
}
