// Stand-in data holder of the native tracker library (com.cydelor.rttracker): what the trackers fill.
package com.cydelor.rttracker;

/**
 * Hair tracking result: the mask (width x height bytes) and the hair rectangle.
 */
public class RtResultHair {
    public boolean valid;
    public byte[] mask;
    public float[] hairRect = new float[4];
    public int width;
    public int height;
    public int detectRotate;
    public int imageRotate;
    public boolean isMirror;

    public RtResultHair() {
    }
}
