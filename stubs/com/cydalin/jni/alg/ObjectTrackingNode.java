// Stand-in for the libNLE5x object-tracking result (com.cydalin.jni.alg.ObjectTrackingNode).
package com.cydalin.jni.alg;

public class ObjectTrackingNode {
    public long pts;
    public double x;
    public double y;
    public double width;
    public double height;
}
